/*
 * Collects three star ratings for an order and sends them to the server. The order arrives as an
 * intent extra and is shown as one formatted line. The three rating bars write integer values into
 * fields that the confirm button checks. When all three are non-zero and the device is connected,
 * a SetRatingLoader sends the rating behind a non-cancelable progress dialog. The response code
 * decides whether the rated state is saved in preferences and HomeActivity opens, and the fixed
 * loader id lets a request still running reattach after the activity is recreated.
 */
package be.jaltetec.collecto.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Rating;
import be.jaltetec.collecto.network.loader.SetRatingLoader;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.notification.NotificationRating;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;
import be.jaltetec.collecto.util.OrderManager;
import be.jaltetec.collecto.util.PreferenceUtils;

import java.util.Calendar;
import java.util.Locale;

public class RatingActivity extends BaseActivity {
    /**
     * Intent extra keys; LoginDigitsActivity fills both, but only the order extra is read here.
     */
    public static final String ORDER_INTENT_ARGS = "ORDER_INTENT_ARGS";
    public static final String TAXI_NUMBER_INTENT_ARGS = "TAXI_NUMBER_INTENT_ARGS";
    /**
     * Class-wide loader id used to start, look up and destroy the rating request.
     */
    private static final int ID_LOADER_SET_RATING = IdFactory.createId();
    @Nullable
    private Order mOrderToRate;
    private TextView mOrderInfoTextView;
    private RatingBar mRatingBarDriverQuality;
    private RatingBar mRatingBarReservationSystem;
    private RatingBar mRatingBarPunctuality;
    /**
     * Each value stays 0 until its bar changes; 0 counts as unrated and blocks confirmation.
     */
    private int mDriverQualityRating = 0;
    private int mReservationSystemRating = 0;
    private int mPunctualityRating = 0;
    @Nullable
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rating);

        mOrderInfoTextView = findViewById(R.id.orderInfoRating);
        mRatingBarDriverQuality = findViewById(R.id.ratingBarDriverQuality);
        mRatingBarReservationSystem = findViewById(R.id.ratingBarReservationSystem);
        mRatingBarPunctuality = findViewById(R.id.ratingBarPunctuality);
        Button confirmButton = findViewById(R.id.buttonConfirmRating);
        Button cancelButton = findViewById(R.id.buttonCancel);

        // Below API 23 the progress drawables of the three bars are tinted by hand to the primary
        // colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DrawableCompat.setTint(mRatingBarDriverQuality.getProgressDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(mRatingBarReservationSystem.getProgressDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
            DrawableCompat.setTint(mRatingBarPunctuality.getProgressDrawable(), ContextCompat.getColor(this, R.color.colorPrimary));
        }

        if (getIntent().getExtras() != null) {
            try {
                // A wrongly typed extra throws here, and a missing one yields a null order that
                // fails inside getOrderInfo; either RuntimeException is caught, and
                // manageException hides the info view instead of the activity failing.
                mOrderToRate = (Order) getIntent().getExtras().get(ORDER_INTENT_ARGS);
                String orderInfo = getOrderInfo(mOrderToRate);

                if (orderInfo != null && mOrderInfoTextView != null) {
                    mOrderInfoTextView.setText(orderInfo);
                }
            } catch (RuntimeException e) {
                manageException();
            }
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A press while any bar is still 0 does nothing and shows no message.
                    if (mDriverQualityRating != 0 && mReservationSystemRating != 0 && mPunctualityRating != 0) {
                        // getOrderId prefers the order from the intent, then the nearest order
                        // held in ManageUser, then 0.
                        Rating rating = new Rating(getOrderId(), mDriverQualityRating, mReservationSystemRating,
                                mPunctualityRating);
                        if (NetworkChecking.isConnected(RatingActivity.this)) {
                            makeLoaderRequest(rating);
                        } else {
                            displayConnectionLostAlert();
                        }
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in the
                    // task, so Back can't return here.
                    startActivity(new Intent(RatingActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            });
        }

        mRatingBarDriverQuality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated to an int; if the bar allows half steps, 3.5
                // becomes 3 and 0.5 becomes 0, which counts as unrated.
                mDriverQualityRating = (int) mRatingBarDriverQuality.getRating();
            }
        });

        mRatingBarReservationSystem.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mReservationSystemRating = (int) mRatingBarReservationSystem.getRating();
            }
        });

        mRatingBarPunctuality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mPunctualityRating = (int) mRatingBarPunctuality.getRating();
            }
        });

        // Any pending rating notification is removed as soon as this screen opens.
        NotificationRating.cancelNotification(this);

        // A rating still being sent when this screen was recreated reports to this instance.
        if (getSupportLoaderManager().getLoader(ID_LOADER_SET_RATING) != null) {
            // With a loader already present, initLoader reuses it without calling onCreateLoader,
            // so the null rating isn't passed to a new SetRatingLoader; the call only attaches
            // fresh callbacks to the running request.
            makeLoaderRequest(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog's window goes with this activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Hides the order info view when the order to rate could not be read from the intent.
     */
    private void manageException() {
        if (mOrderToRate == null && mOrderInfoTextView != null) {
            mOrderInfoTextView.setVisibility(View.GONE);
        }
    }

    private long getOrderId() {
        // The nearest order is looked up even when the order from the intent is the one returned.
        Order nearestOrder = OrderManager.getNearestOrder(ManageUser.getOrders());
        if (mOrderToRate != null) {
            return mOrderToRate.getId();
        } else if (nearestOrder != null) {
            return nearestOrder.getId();
        } else {
            return 0;
        }
    }

    private void makeLoaderRequest(final Rating rating) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Kept in a field so onDestroy can dismiss whichever dialog is current.
        mProgressDialog = progressDialog;
        progressDialog.setTitle(getString(R.string.rating_title));
        progressDialog.setMessage(getString(R.string.rating_thankyou_text));
        progressDialog.setCancelable(false);

        getSupportLoaderManager().initLoader(ID_LOADER_SET_RATING, null, new LoaderManager.LoaderCallbacks<BaseResponse>() {
            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                // The dialog is shown only when a new loader is created, not when a running one is
                // reattached.
                progressDialog.show();
                return new SetRatingLoader(RatingActivity.this, rating);
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse response) {
                progressDialog.dismiss();
                if (response != null) {
                    manageResponseCase(response);
                } else {
                    Toast.makeText(RatingActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
                }
                // Destroying the loader makes the next confirm press create a new request instead
                // of receiving the finished result again.
                destroyLoader(ID_LOADER_SET_RATING);
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {

            }
        });
    }

    private void manageResponseCase(BaseResponse response) {
        // Code 0 clears the notification, marks the last order as rated and resets the saved
        // last-order id to 0. Code 5 shows a toast, and any other code does nothing, leaving the
        // user on this screen.
        switch (response.getCode()) {
            case 0:
                NotificationRating.cancelNotification(this);
                PreferenceUtils.setIsLastOrderRated(this, true);
                PreferenceUtils.setLastOrderId(this, 0L);

                // HomeActivity gets true only when the session has no phone number and ManageUser
                // holds no user.
                HomeActivity.startActivity(this, UserAuthStrategyLocator.getUserAuthStrategy()
                        .getSession().getPhoneNumber() == null && ManageUser.getUser() == null);
                break;
            case 5:
                Toast.makeText(this, "Order can not be find", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Nullable
    private String getOrderInfo(Order order) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(order.getDateTime());
        String destination = order.getDestination().toString();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Day and month come first, then the time in 24-hour form; for example, an order to X on 7
        // March at 09:05 gives "X - 07/03", then the localised at-string, then "09:05".
        return String.format(Locale.getDefault(), "%s - %02d/%02d %s %02d:%02d", destination, day, month,
                getString(R.string.at), hour, minute);
    }
}
