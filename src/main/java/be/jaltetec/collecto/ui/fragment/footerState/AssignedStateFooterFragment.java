/*
 * Shows the footer for an order whose taxi has been assigned: the stop's number, name and address,
 * the taxi number, a payment line and the distance between the user and the stop. The order and
 * taxi travel as Parcelable arguments from newInstance and are read back in onCreate. onCreateView
 * builds a ViewHolder over the inflated layout and fills it once. Later location updates arrive
 * through onLocationChanged, which refreshes only the distance text, and that refresh is skipped
 * when no view exists because onDestroyView clears the holder.
 */
package be.jaltetec.collecto.ui.fragment.footerState;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.PaymentMethod;
import be.jaltetec.collecto.model.Taxi;
import be.jaltetec.collecto.util.CollectoDistance;
import be.jaltetec.collecto.util.ManageUser;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A Fragment which contain the ui and showing the assigned state
 */
public class AssignedStateFooterFragment extends Fragment implements LocationListener {

    /**
     * Bundle keys used by newInstance when writing and by onCreate when reading, so both sides
     * always agree.
     */
    private static final String TAG_ORDER_ARGS = "TAG_ORDER_ARGS";
    private static final String TAG_TAXI_ARGS = "TAG_TAXI_ARGS";

    /**
     * Non-null only between onCreateView and onDestroyView, which is why
     * updateUserLocationTextView checks it before touching any view.
     */
    @Nullable
    private ViewHolder mViewHolder;

    private Order mOrder;
    private Taxi mTaxi;

    @Override
    public void onLocationChanged(Location location) {
        // The location is handed to ManageUser before the redraw, since updateUserLocationTextView
        // reads the user position back from ManageUser rather than from this parameter.
        ManageUser.updateUserLocation(location);
        updateUserLocationTextView();
    }

    public static AssignedStateFooterFragment newInstance(Order order, Taxi taxi) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(TAG_ORDER_ARGS, order);
        bundle.putParcelable(TAG_TAXI_ARGS, taxi);
        final AssignedStateFooterFragment fragment = new AssignedStateFooterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments Bundle built by newInstance; without it getArguments returns null.
        // Either value may still be null, in which case onCreateView leaves the text views
        // unfilled.
        mOrder = getArguments().getParcelable(TAG_ORDER_ARGS);
        mTaxi = getArguments().getParcelable(TAG_TAXI_ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_assigned_state_footer, container, false);

        mViewHolder = new ViewHolder(view);

        if (mOrder != null && mTaxi != null) {

            mViewHolder.footerTitleTV.setText(getString(R.string.homepage_ongoing_statusbar_assigned_taxiarrives_label));
            // The stop number is zero-padded to three digits, so stop 7 named Gare shows the stop
            // label followed by "N°007 Gare".
            mViewHolder.collectoNameNumberTV.setText(String.format(
                    Locale.getDefault(),
                    "%s N°%03d %s",
                    getString(R.string.popup_orderconfirmed_stop_label),
                    mOrder.getCollectoStop().getNumber(),
                    mOrder.getCollectoStop().getName()
            ));
            mViewHolder.collectoOrderedAddressTV.setText(String.format("%s : %s", getString(R.string.homepage_ongoing_statusbar_arrived_destination_label), mOrder.getCollectoStop().getAddress()));

            // %5d pads with spaces to width five, so taxi 42 becomes " N°   42".
            mViewHolder.taxiNumberTV.setText(String.format(Locale.getDefault(), " N°%5d", mTaxi.getNumber()));

            // Stays empty when the payment type is missing or matches neither card nor cash, which
            // leaves the payment text blank.
            String payment = "";
            if (!TextUtils.isEmpty(mOrder.getPaymentType())) {
                if (mOrder.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId())) {
                    payment = String.format(Locale.getDefault(), "%s - €%s", getString(R.string.common_card), mOrder.getAmountInEuro());
                } else if (mOrder.getPaymentType().equals(PaymentMethod.CASH.getWebServiceId())) {
                    payment = getString(R.string.common_cash);
                }
            }

            mViewHolder.paymentTV.setText(payment);

            // Draws a first distance right away so the field is not blank until the next location
            // callback; it stays untouched if ManageUser has no location yet.
            updateUserLocationTextView();
        }

        return view;
    }

    private void updateUserLocationTextView() {
        if (mViewHolder != null && mViewHolder.distanceTV != null && mOrder != null && ManageUser.getUserLocation() != null) {

            final String distance = CollectoDistance.getMarkerDistance(
                    new LatLng(mOrder.getCollectoStop().getLatitude(), mOrder.getCollectoStop().getLongitude()),
                    new LatLng(ManageUser.getUserLocation().getLatitude(), ManageUser.getUserLocation().getLongitude())
            );

            mViewHolder.distanceTV.setText(distance + getString(R.string.homepage_statusbar_distance_km));
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the holder makes a later location callback see null and skip the update instead
        // of writing to detached views.
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {

        private final TextView footerTitleTV;
        private final TextView collectoNameNumberTV;
        private final TextView collectoOrderedAddressTV;
        private final TextView taxiNumberTV;
        private final TextView distanceTV;
        private final TextView paymentTV;

        public ViewHolder(View view) {
            footerTitleTV = view.findViewById(R.id.footer_on_order_stop_title);
            collectoNameNumberTV = view.findViewById(R.id.destination_collectoStop);
            collectoOrderedAddressTV = view.findViewById(R.id.destination_address);
            taxiNumberTV = view.findViewById(R.id.taxi_number);
            distanceTV = view.findViewById(R.id.distance);
            paymentTV = view.findViewById(R.id.payment);
        }
    }
}
