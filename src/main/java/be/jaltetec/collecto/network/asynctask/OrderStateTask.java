package be.jaltetec.collecto.network.asynctask;

import android.os.AsyncTask;
import android.support.annotation.WorkerThread;

import be.jaltetec.collecto.network.DataProviderLocator;
import be.jaltetec.collecto.network.retrofit.response.OrderStateResponse;

/**
 * The response given to onPostExecute is null when the request fails or no body comes back.
 */
public abstract class OrderStateTask extends AsyncTask<Long, Void, OrderStateResponse> {
    /**
     * Perform a background operation
     *
     * @param params a list of long holding the id_order
     *               if multiple order id are given we query the first
     * @return the result of execution
     */
    @Override
    @WorkerThread
    protected OrderStateResponse doInBackground(Long... params) {
        // At least one non-null id must be passed. Extra ids are ignored, an empty array throws
        // ArrayIndexOutOfBoundsException, and a null id fails when unboxed.
        return DataProviderLocator.getInstance().getOrderStatus(params[0]);
    }

    /**
     * Perform some operation on the result of doInBackground
     *
     * @param response the result
     *                 Runs on the UI thread
     */
    @Override
    protected abstract void onPostExecute(OrderStateResponse response);
}
