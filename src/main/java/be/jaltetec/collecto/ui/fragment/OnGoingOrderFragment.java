/*
 * Shows the user's current ride order, which is passed in through the fragment arguments:
 * newInstance parcels the Order, onCreate reads it back, and onCreateView fills a Holder of cached
 * views with the stop picture, stop number and name, destination, status, passenger count,
 * departure time and payment. When no order was given, the order panel is hidden and a no-order
 * text is shown instead. The cancel button opens CancelOrderFragment only for the states accepted
 * by isCancellationAllowed, and otherwise shows an information dialog. On each resume the panel is
 * hidden again if ManageUser's order list no longer contains the order.
 */
package be.jaltetec.collecto.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.PaymentMethod;
import be.jaltetec.collecto.ui.dialogFragment.CancelOrderFragment;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.UrlProvider;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnGoingOrderFragment extends BaseFragment {

    private static final String TAG_ORDER_ARGS = "TAG_ORDER_ARGS";

    private static final String TAG_ON_ORDER_CANCELLED = "TAG_ON_ORDER_CANCELLED";

    @Nullable
    private Order mOrder;

    @Nullable
    private Holder mHolder;

    public OnGoingOrderFragment() {

    }

    /**
     * The order goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated by the framework.
     */
    public static OnGoingOrderFragment newInstance(Order order) {
        Bundle args = new Bundle();
        args.putParcelable(TAG_ORDER_ARGS, order);

        OnGoingOrderFragment fragment = new OnGoingOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the Parcelable stored by newInstance under TAG_ORDER_ARGS.
        mOrder = getArguments().getParcelable(TAG_ORDER_ARGS);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_incoming_order, container, false);
        mHolder = new Holder(rootView);

        // The title view is looked up in the host activity, replacing the one Holder found in this
        // fragment's own layout, so the activity's toolbar is the one retitled.
        mHolder.toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        mHolder.toolbarTitle.setText(R.string.ongoingorder_title);

        if (mOrder != null) {
            mHolder.orderContainer.setVisibility(View.VISIBLE);
            mHolder.noOrder.setVisibility(View.GONE);

            // The picture URL is derived from the stop number alone; Picasso loads it
            // asynchronously into the image view.
            final String imgUrl = UrlProvider.getCollectoStopPicture(mOrder.getCollectoStop().getNumber());
            final Picasso picasso = Picasso.with(getContext());
            picasso.load(imgUrl).into(mHolder.collectoImg);

            footerInit();

            mHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The decision is made at click time from mOrder's state as it is then, not
                    // when the listener was set.
                    if (isCancellationAllowed())
                        CancelOrderFragment.newInstance(mOrder).show(getFragmentManager(), TAG_ON_ORDER_CANCELLED);
                    else
                        showCancellationNotAllowedDialog();
                }
            });
        } else {
            mHolder.orderContainer.setVisibility(View.GONE);
            mHolder.noOrder.setVisibility(View.VISIBLE);
        }


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Nothing changes when the order list is null; otherwise the panel is hidden when there is
        // no order or the list does not contain it, which depends on Order's equals.
        if(ManageUser.getOrders() != null){
            if(!(mOrder != null && ManageUser.getOrders().contains(mOrder))){
                mHolder.orderContainer.setVisibility(View.GONE);
                mHolder.noOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    private void footerInit(){
        if (mOrder != null) {
            // %03d pads the stop number to three digits, so stop 7 named "Gare" gives "<label> :
            // N°007 Gare".
            mHolder.stopNumberName.setText(String.format(Locale.getDefault(), "%s : N°%03d %s", getString(R.string.homepage_course_stop), mOrder.getCollectoStop().getNumber(), mOrder.getCollectoStop().getName()));
            mHolder.destination.setText(String.format("%s : %s", getString(R.string.homepage_ongoing_statusbar_arrived_destination_label), mOrder.getDestination()));
            // Only the exact state "ON BOARD" counts as started; every other state, including ones
            // such as "ARRIVED", shows the not-started text.
            if (mOrder.getOrderState().equals("ON BOARD")) {
                mHolder.orderStatus.setText(getString(R.string.ongoingorder_status_begin));
            } else {
                mHolder.orderStatus.setText(getString(R.string.ongoingorder_status_notbegin));
            }
            mHolder.passenger.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.ongoingorder_passengers), mOrder.getPassengerNumber()));
            mHolder.departure.setText(String.format(Locale.getDefault(), "%s %s", getString(R.string.ongoing_order_departure), getHour(mOrder)));
            // Stays empty, clearing the payment line, when the payment type is empty or matches
            // neither the card nor the cash web service id.
            String payment = "";
            if (!TextUtils.isEmpty(mOrder.getPaymentType())) {
                // A card payment also shows the amount after the euro sign, for example "<card
                // label> - €12.50" if getAmountInEuro gives "12.50"; a cash payment shows only its
                // label.
                if (mOrder.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId()))
                    payment = String.format(Locale.getDefault(), "%s - €%s", getString(R.string.common_card), mOrder.getAmountInEuro());
                else if (mOrder.getPaymentType().equals(PaymentMethod.CASH.getWebServiceId()))
                    payment = getString(R.string.common_cash);
            }
            mHolder.payment.setText(payment);
        }
    }

    /**
     * Formats the order time as 24-hour "HH:mm" in the device's default time zone, so 9:05 in the
     * evening becomes "21:05".
     */
    private String getHour(final Order order) {
        final Date d = order.getDateTime();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        return String.format(Locale.getDefault(), "%02d:%02d", hour, minutes);
    }

    private boolean isCancellationAllowed() {
        // Cancellation is allowed only in these five states; any other state, such as "ON BOARD",
        // leads to the not-allowed dialog.
        return mOrder.getOrderState().equals("PENDING")
                || mOrder.getOrderState().equals("ASSIGNED")
                || mOrder.getOrderState().equals("SEARCHING")
                || mOrder.getOrderState().equals("APPROACHING")
                || mOrder.getOrderState().equals("ARRIVED");
    }

    private void showCancellationNotAllowedDialog() {
        // The dialog only informs: its single button has an empty listener and just closes the
        // dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.order_cancellation_notallowed_title))
                .setMessage(getString(R.string.order_cancellation_notallowed_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    @Override
    public void onDestroy() {
        // Drops the view references once the fragment is destroyed.
        mHolder = null;
        super.onDestroy();
    }

    /**
     * Caches the view lookups from the inflated layout so each view is found only once per
     * onCreateView.
     */
    private static class Holder {

        private TextView toolbarTitle;
        private RelativeLayout orderContainer;
        private TextView orderStatus;
        private ImageView collectoImg;
        private Button cancelButton;
        private TextView stopNumberName;
        private TextView departure;
        private TextView passenger;
        private TextView destination;
        private TextView payment;
        private TextView noOrder;

        public Holder(final View v) {
            toolbarTitle = v.findViewById(R.id.toolbar_title);
            orderContainer = v.findViewById(R.id.orderContainer);
            orderStatus = v.findViewById(R.id.order_status);
            collectoImg = v.findViewById(R.id.collectoImage);
            cancelButton = v.findViewById(R.id.buttonCancelOrder);
            stopNumberName = v.findViewById(R.id.stop_collecto_number_name);
            departure = v.findViewById(R.id.hour_departure);
            passenger = v.findViewById(R.id.passengers);
            destination = v.findViewById(R.id.destination);
            payment = v.findViewById(R.id.payment);
            noOrder =  v.findViewById(R.id.noOrderTextView);
        }
    }
}
