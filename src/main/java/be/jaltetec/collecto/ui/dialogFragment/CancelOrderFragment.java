/*
 * Confirmation dialog for cancelling the order given in its arguments. Yes checks connectivity and
 * runs a cancel loader. A reply code of 0 then triggers a second loader that reloads the user
 * profile, and the cached orders are searched for this order in state "CUSTOMER CANCELLED". A
 * match returns the screen to the map, shows a confirmation dialog and clears the order
 * notification; otherwise an error toast appears. Both loader stages share one progress dialog,
 * and the UI changes are posted to a Handler so they run after the loader callback returns.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.network.loader.CancelOrderLoader;
import be.jaltetec.collecto.network.loader.FindUserLoader;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.network.retrofit.response.FindUserResponse;
import be.jaltetec.collecto.notification.NotificationOrderStart;
import be.jaltetec.collecto.ui.activity.BaseActivity;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;

public class CancelOrderFragment extends BaseDialogFragment {

    private static final String TAG_ORDER_ARGS = "TAG_ORDER_ARGS";
    private static final String TAG_ORDER_CANCELLED_CONFIRMATION = "TAG_ORDER_CANCELLED_CONFIRMATION";

    /**
     * Two ids from IdFactory, taken once when the class loads, key the two loaders in this
     * fragment's loader manager.
     */
    private static final int ID_LOADER_CANCEL_ORDER = IdFactory.createId();
    private static final int ID_LOADER_USER_FINDER = IdFactory.createId();

    private static class Holder {
        private final Button buttonYes;
        private final Button buttonNo;

        public Holder(View view) {
            buttonYes = view.findViewById(R.id.buttonYes);
            buttonNo = view.findViewById(R.id.buttonNo);
        }
    }

    private Order mOrder;
    /**
     * Created in makeCancelLoaderCall and dismissed by both loaders' result callbacks, so
     * checkOrderStatus relies on the cancel stage having created it.
     */
    private ProgressDialog mProgressDialog;

    @Nullable
    private Holder mHolder;

    public static CancelOrderFragment newInstance(Order order) {
        Bundle args = new Bundle();
        args.putParcelable(TAG_ORDER_ARGS, order);
        final CancelOrderFragment fragment = new CancelOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is read only from the arguments, so the fragment must be built through
        // newInstance.
        mOrder = getArguments().getParcelable(TAG_ORDER_ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_cancelled, container, false);
        mHolder = new Holder(view);
        // requestFeature must come before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // Back closes the dialog and is consumed. Other keys return false and keep their default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        mHolder.buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrderCall();
            }
        });

        mHolder.buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    private void cancelOrderCall() {
        // When offline, no loader starts; the host activity's alert is shown instead, which
        // requires the host to be a BaseActivity.
        if (NetworkChecking.isConnected(getActivity())) {
            makeCancelLoaderCall(mOrder.getId());
        } else {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).displayConnectionLostAlert();
            }
        }
    }

    private void makeCancelLoaderCall(final long orderId) {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setMessage(getString(R.string.wait));
        mProgressDialog.setIndeterminate(true);

        // initLoader reuses a loader already registered under this id. The loader is destroyed
        // after each result so that the next Yes tap creates a new one and shows the progress
        // dialog again.
        getLoaderManager().initLoader(ID_LOADER_CANCEL_ORDER, null, new LoaderManager.LoaderCallbacks<BaseResponse>() {

            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                mProgressDialog.show();
                return new CancelOrderLoader(getActivity(), orderId);
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse data) {
                // Destruction is posted through the base class Handler, so the loader is not torn
                // down while its own callback is still running.
                destroyLoader(ID_LOADER_CANCEL_ORDER);
                mProgressDialog.dismiss();
                if (data != null) {
                    manageResponseCase(data);
                } else {
                    dismissCurrentFragment();
                    Toast.makeText(getActivity(), getString(R.string.cancel_order_error),
                            Toast.LENGTH_SHORT).show();
                    Log.e(String.format("%s - %s", getClass().getSimpleName(), "Cancel order"), "Data not retrieved");
                }
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {
                // Nothing is done
            }
        });
    }

    private void manageResponseCase(BaseResponse baseResponse) {
        // Code 0 leads to the status check. Codes 7 and 5 show their own messages, and any other
        // code shows a generic error and is logged. For example, code 3 gives the generic toast
        // and a log entry of "3".
        switch (baseResponse.getCode()) {
            case 0:
                checkOrderStatus(mOrder.getId());
                break;
            case 7:
                Toast.makeText(getActivity(), getString(R.string.order_cannot_cancelled),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(getActivity(), getString(R.string.order_error_cannot_found),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.order_cancel_error),
                        Toast.LENGTH_SHORT).show();
                Log.e(String.format("%s - %s", getClass().getSimpleName(), "Cancel order"),
                        String.valueOf(baseResponse.getCode()));
                break;
        }
    }

    private void checkOrderStatus(final long idOrder) {
        // restartLoader discards any earlier loader under this id and always builds a new
        // FindUserLoader, so the profile is fetched again on every check.
        getLoaderManager().restartLoader(ID_LOADER_USER_FINDER, null, new LoaderManager.LoaderCallbacks<FindUserResponse>() {
            @Override
            public Loader<FindUserResponse> onCreateLoader(int id, Bundle args) {
                return new FindUserLoader(getContext());
            }

            @Override
            public void onLoadFinished(Loader<FindUserResponse> loader, FindUserResponse data) {
                destroyLoader(ID_LOADER_USER_FINDER);
                // The cached user, favourites and orders are replaced before the loop reads
                // ManageUser.getOrders(). Without a profile the cached orders are read as they are.
                if (data != null) {
                    ManageUser.updateUserInfo(data.getUser(), data.getFavoriteDestinationList(), data.getOrders());
                }
                boolean orderCancelledConfirmationIsDisplayed = false;
                // Example: cached orders with ids 4 and 9, idOrder 9, and order 9 in "CUSTOMER
                // CANCELLED" lead to the map, the confirmation and the cleared notification, with
                // the flag set. No match, or any other state, leaves the flag false.
                for (Order order : ManageUser.getOrders()) {
                    if (order.getId() == idOrder)
                        if (order.getOrderState().equals("CUSTOMER CANCELLED")) {
                            mProgressDialog.dismiss();
                            dismissCurrentFragment();
                            fragmentTransactionToMap();
                            showCancelledOrderConfirmationFragment();
                            NotificationOrderStart.cancelNotification(getContext());
                            orderCancelledConfirmationIsDisplayed = true;
                        }
                }
                // These run whether or not a match was found, so the progress dialog and this
                // fragment are closed in both outcomes.
                mProgressDialog.dismiss();
                dismissCurrentFragment();

                if (!orderCancelledConfirmationIsDisplayed) {
                    Toast.makeText(getActivity(), getString(R.string.order_cancel_error),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoaderReset(Loader<FindUserResponse> loader) {
                // Nothing is done
            }
        });
    }

    private void fragmentTransactionToMap() {
        // Posting moves the fragment transaction out of the loader callback, which is the context
        // in which it was called; the runnable runs on the next pass of this thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                HomeMapFragment mapFragment = HomeMapFragment.newInstance();
                // Replaces the contents of frame_container with a new map fragment, using the
                // manager that hosts this dialog. The back stack entry lets Back return to the
                // previous content.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, mapFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    private void showCancelledOrderConfirmationFragment() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posts run in order on the same looper, so when called after
                // fragmentTransactionToMap this shows the confirmation only after the map
                // transaction has been committed.
                OrderCancelledConfirmationFragment confirmationFragment = OrderCancelledConfirmationFragment.newInstance();
                confirmationFragment.show(getFragmentManager(), TAG_ORDER_CANCELLED_CONFIRMATION);
            }
        });
    }

    private void dismissCurrentFragment() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The holder is cleared before super so its view references do not outlive the destroyed
        // view.
        mHolder = null;
        super.onDestroyView();
    }
}
