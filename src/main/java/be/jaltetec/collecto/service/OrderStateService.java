/*
 * Bound service that, while bound, polls the server every 7 seconds for the state of the nearest
 * running order. It stores the returned taxi in ManageUser, updates the order and broadcasts both
 * locally. Timer ticks run on their own thread and are posted to the Handler created with the
 * service, so polling and the task callbacks run on the main thread and share mCurrentOrder
 * without locking. A final order state clears mCurrentOrder, so the next poll picks the nearest
 * running order again. FINISHED also raises the rating notification.
 */
package be.jaltetec.collecto.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Taxi;
import be.jaltetec.collecto.network.asynctask.OrderStateTask;
import be.jaltetec.collecto.network.retrofit.response.OrderStateResponse;
import be.jaltetec.collecto.notification.NotificationRating;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;
import be.jaltetec.collecto.util.OrderManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderStateService extends AbstractBoundService {
    private final String TAG = getClass().getName();

    /**
     * Cached between polls; null means the next poll looks up the nearest running order.
     */
    private Order mCurrentOrder;
    /**
     * The service itself until a client hands its own context in getService, so the first poll
     * already has one.
     */
    private Context mContext = this;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    private IBinder myBinder = new MyBinder();

    @Override
    protected IBinder getBinder() {
        return myBinder;
    }

    /**
     * onBind and onUnbind here replace the base versions without calling super, so the client
     * count and its foreground and background hooks are not run.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind done");
        //Restart timer
        resetTimer();
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind done");
        // mTimer was created in onBind, so all polling stops once clients have unbound.
        mTimer.cancel();
        // Returning false means onRebind is not called for clients that bind later.
        return false;
    }

    public void resetTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot take new tasks, so a new one is created each reset.
            mTimer.cancel();
        }
        mTimer = new Timer();
        // No initial delay, so the first poll happens at once; later polls come every 7000 ms.
        mTimer.scheduleAtFixedRate(new OrderStatePollTask(), 0, 7*1000);

    }

    @Nullable
    private Order getOrderComing() {
        List<Order> orders = OrderManager.getRunningOrders();
        // Also stores the result in mCurrentOrder; null when there is no running order.
        mCurrentOrder = OrderManager.getNearestOrder(orders);
        return mCurrentOrder;
    }

    private void updateOrderState() {
        if (mCurrentOrder == null) {
            mCurrentOrder = getOrderComing();
        }
        if (mCurrentOrder != null) {
            makeOrderStateTask(mCurrentOrder, mCurrentOrder.getId());
        }
    }

    private void makeOrderStateTask(final Order order, Long idOrder) {
        OrderStateTask orderStateTask = new OrderStateTask() {
            @Override
            protected void onPostExecute(OrderStateResponse response) {
                if (response != null) {
                    manageResponseCase(response, order);
                    Log.d("order", order.getOrderState());
                } else {
                    // With no response this toast repeats on every 7-second poll until data
                    // arrives.
                    Toast.makeText(mContext, getString(R.string.order_error_cannot_found), Toast.LENGTH_SHORT).show();
                    Log.e(String.format("%s - %s", getClass().getSimpleName(), "Order state"), "Data not retrieved");
                }
            }
        };
        if (NetworkChecking.isConnected(mContext)) {
            // The thread pool lets a poll run without waiting behind other AsyncTasks on the
            // default serial executor. When offline, the poll is skipped.
            orderStateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, idOrder);
        }
    }

    private void manageResponseCase(OrderStateResponse response, Order order) {
        // Only codes 0 and 5 are handled; any other code leaves the order and the cached state
        // untouched.
        switch (response.getCode()) {
            case 0:

                Log.i(TAG, order.getOrderState());

                if (response.getTaxi() != null) {
                    ManageUser.setTaxi(response.getTaxi());
                    // The taxi number is filled in once and kept on later polls.
                    if (order.getIdTaxi() == null) {
                        order.setIdTaxi(ManageUser.getTaxi().getNumber());
                    }
                    order.setOrderState(ManageUser.getTaxi().getOrderState());
                    order.setAmount(response.getTaxi().getAmount());

                    List<Order> orders = ManageUser.getOrders();
                    if (orders != null) {
                        for (Order o : orders) {
                            if (o.getId() == order.getId()) {
                                o.setAmount(response.getTaxi().getAmount());
                            }
                        }
                        // Written back so the stored orders keep the updated amount.
                        ManageUser.setOrders(orders);
                    }

                    sendTaxiData(ManageUser.getTaxi(), order);


                    // FINISHED raises the rating notification and clears the cache, so the next
                    // tick chooses a new order.
                    if (ManageUser.getTaxi().getOrderState().equals("FINISHED")) {
                        NotificationRating.makeNotification(mContext, order, response.getTaxi().getNumber());
                        mCurrentOrder = null;
                    } else if (ManageUser.getTaxi().getOrderState().equals("CUSTOMER CANCELLED")
                            || ManageUser.getTaxi().getOrderState().equals("NOT SERVED")
                            || ManageUser.getTaxi().getOrderState().equals("NO SHOW")) {
                        // These states end polling of this order without a notification.
                        mCurrentOrder = null;
                    }
                }
                break;
            case 5:
                Toast.makeText(mContext, getString(R.string.order_error_cannot_found), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void sendTaxiData(Taxi taxi, Order order) {
        // Receivers listen for "TAXI_INTENT_TAG" on LocalBroadcastManager and find taxi and order
        // inside the Bundle stored under "TAXI_DATA_ARGS".
        Intent resultIntent = new Intent("TAXI_INTENT_TAG");
        Bundle bundle = new Bundle();
        bundle.putParcelable("TAXI_DATA_ARGS", taxi);
        bundle.putParcelable("ORDER_DATA_ARGS", order);
        resultIntent.putExtra("TAXI_DATA_ARGS", bundle);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(resultIntent);
    }

    /**
     * Java entity started by activity which need to use this service
     */
    public class MyBinder extends Binder {
        /**
         * Polling and toasts use the client's context from here on.
         */
        public OrderStateService getService(Context context) {
            mContext = context;
            return OrderStateService.this;
        }
    }

    private class OrderStatePollTask extends TimerTask {

        @Override
        public void run() {
            // run executes on the Timer thread, and posting moves the work to the main thread,
            // where mCurrentOrder is used and the AsyncTask is started.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (NetworkChecking.isConnected(mContext)) {
                        updateOrderState();
                    }
                }
            });
        }

    }
}
