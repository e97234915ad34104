/*
 * Shows the footer for an order waiting for a taxi: the ordered stop's number, name and address,
 * the day and month, the hour, the payment line and the user's distance to the stop. The order
 * comes in through newInstance and onCreate, and onCreateView fills every field once through
 * onPendingOrSearchingFooterInit. After that, two paths refresh parts of it. onLocationChanged
 * redraws the distance. For card orders, a local broadcast receiver registered in onResume and
 * removed in onPause redraws the payment amount from the order carried in the broadcast.
 */
package be.jaltetec.collecto.ui.fragment.footerState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.PaymentMethod;
import be.jaltetec.collecto.util.CollectoDistance;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.MonthAbbreviation;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Locale;

/**
 * A Fragment Which contain the ui and method to displaying when the user userLocation change
 */
public class PendingStateFooterFragment extends Fragment implements LocationListener {

    private static final String TAG_ORDER_ARGS = "TAG_ORDER_ARGS";
    /**
     * Set once in onCreate and never replaced; broadcast orders update only the amount text, not
     * this field.
     */
    private Order mOrder;

    /**
     * Holds the view references from onCreateView until onDestroyView sets it back to null.
     */
    @Nullable
    private Holder mHolder;

    @Override
    public void onLocationChanged(Location location) {
        // The new location is not stored here; the distance is recomputed from whatever
        // ManageUser.getUserLocation returns.
        updateUserLocationTextView();
    }

    public static PendingStateFooterFragment newInstance(Order order) {
        final Bundle args = new Bundle();
        args.putParcelable(TAG_ORDER_ARGS, order);
        final PendingStateFooterFragment fragment = new PendingStateFooterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the Bundle from newInstance; onResume and onPendingOrSearchingFooterInit
        // dereference this order directly.
        mOrder = getArguments().getParcelable(TAG_ORDER_ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pending_state_footer, container, false);

        mHolder = new Holder(view);

        onPendingOrSearchingFooterInit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //  If the payment with credit cart we add the broadcast manager on resume
        if (mOrder.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId())) {
            // The action string must match the one used by the sender of the order update; cash
            // orders never register, so they get no amount refresh.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("TAXI_INTENT_TAG"));
        }
    }

    private void onPendingOrSearchingFooterInit() {

        /** set the pending or searching stateInitViews */
        mHolder.footerTitleTV.setText(getString(R.string.homepage_ongoing_statusbar_pending_stop_label));
        // Zero-padded to three digits, so stop 7 shows "N°007".
        mHolder.collectoOrderedNumberTV.setText(String.format(Locale.getDefault(), "N°%03d", mOrder.getCollectoStop().getNumber()));
        mHolder.collectoOrderedNameTV.setText(mOrder.getCollectoStop().getName());
        mHolder.collectoOrderedAddressTV.setText(mOrder.getCollectoStop().getAddress());

        /** Setting a string value for the date, composed of a day number and a month */
        final Calendar calendar = Calendar.getInstance();
        // Calendar splits the order's Date into fields in the default time zone, and both the date
        // and the hour text below read them.
        calendar.setTime(mOrder.getDateTime());

        // The day is padded to two digits, then a line break, then the month text. Calendar.MONTH
        // is zero-based, so an order on 5 March gives "05" and asks MonthAbbreviation for index 2.
        final String date = String.format(
                Locale.getDefault(),
                "%02d\n%s",
                calendar.get(Calendar.DAY_OF_MONTH),
                MonthAbbreviation.getStringMonth(getActivity(), calendar.get(Calendar.MONTH))
        );

        mHolder.collectoOrderedDateTV.setText(date);

        // HOUR_OF_DAY is the 24-hour field, so 9:05 in the evening prints "21H05".
        final String hours = String.format(
                Locale.getDefault(),
                "%02dH%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        );

        mHolder.collectoOrderedHourTV.setText(hours);

        updateAmount(mOrder);

        // Shows a distance at once if ManageUser already has a location; otherwise the field waits
        // for onLocationChanged.
        updateUserLocationTextView();
    }

    private void updateUserLocationTextView() {
        if (mHolder != null && mHolder.distanceTV != null && mOrder != null && ManageUser.getUserLocation() != null) {

            final String distance = CollectoDistance.getMarkerDistance(
                    new LatLng(mOrder.getCollectoStop().getLatitude(), mOrder.getCollectoStop().getLongitude()),
                    new LatLng(ManageUser.getUserLocation().getLatitude(), ManageUser.getUserLocation().getLongitude())
            );

            mHolder.distanceTV.setText(distance + getString(R.string.homepage_statusbar_distance_km));
        }
    }

    /**
     * Called both by the first fill and by the broadcast receiver. Card orders show the card
     * label, " - €" and getAmountInEuro; cash shows only the cash label; a missing or unknown type
     * clears the text.
     */
    private void updateAmount(Order order) {
        String payment = "";
        if (!TextUtils.isEmpty(order.getPaymentType())) {
            if (order.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId())) {
                payment = String.format(Locale.getDefault(), "%s - €%s", getString(R.string.common_card), order.getAmountInEuro());
            } else if (order.getPaymentType().equals(PaymentMethod.CASH.getWebServiceId())) {
                payment = getString(R.string.common_cash);
            }
        }

        mHolder.paymentTV.setText(payment);
    }

    /**
     * Handler for receiving updated order information
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The sender must nest the order under "ORDER_DATA_ARGS" inside a Bundle stored as the
            // "TAXI_DATA_ARGS" extra.
            final Bundle bundle = intent.getBundleExtra("TAXI_DATA_ARGS");
            final Order order = bundle.getParcelable("ORDER_DATA_ARGS");

            // Only the payment text changes; stop, date and hour keep the values from the original
            // order.
            updateAmount(order);
        }
    };

    /**
     * Pairs with onResume, so the receiver listens only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        //  Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroyView() {
        // From here on, location callbacks find a null holder and skip the distance update.
        mHolder = null;
        super.onDestroyView();
    }

    private static class Holder {

        private TextView footerTitleTV;
        private TextView collectoOrderedNumberTV;
        private TextView collectoOrderedNameTV;
        private TextView collectoOrderedAddressTV;
        private TextView collectoOrderedDateTV;
        private TextView collectoOrderedHourTV;
        private TextView distanceTV;
        private TextView paymentTV;

        public Holder(View view) {
            footerTitleTV = view.findViewById(R.id.footer_on_order_stop_title);
            collectoOrderedNumberTV = view.findViewById(R.id.stop_collecto_number);
            collectoOrderedNameTV = view.findViewById(R.id.stop_collecto_name);
            collectoOrderedAddressTV = view.findViewById(R.id.stop_collecto_address);
            collectoOrderedDateTV = view.findViewById(R.id.footer_on_order_stop_date);
            collectoOrderedHourTV = view.findViewById(R.id.stop_collecto_hour);
            distanceTV = view.findViewById(R.id.distance);
            paymentTV = view.findViewById(R.id.payment);
        }
    }
}
