/*
 * Shows the footer while the ride is under way: a title, the order's destination, the taxi number
 * and a payment line. The order and taxi are passed as Parcelable arguments by newInstance, read
 * back in onCreate and written into the views once in onCreateView; nothing in this class changes
 * them afterwards.
 */
package be.jaltetec.collecto.ui.fragment.footerState;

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

import java.util.Locale;

public class OnBoardStateFooterFragment extends Fragment {

    private static final String TAG_ORDER_ARGS = "TAG_ORDER_ARGS";
    private static final String TAG_TAXI_ARGS = "TAG_TAXI_ARGS";

    private Order mOrder;
    private Taxi mTaxi;

    @Nullable
    private Holder mHolder;

    /**
     * Both values go into the Bundle as Parcelables, so they survive the fragment being recreated
     * by the system and are read back in onCreate.
     */
    public static OnBoardStateFooterFragment newInstance(Order order, Taxi taxi) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(TAG_ORDER_ARGS, order);
        bundle.putParcelable(TAG_TAXI_ARGS, taxi);
        final OnBoardStateFooterFragment fragment = new OnBoardStateFooterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; if either value is null, onCreateView
        // inflates the layout but sets none of its text.
        mOrder = getArguments().getParcelable(TAG_ORDER_ARGS);
        mTaxi = getArguments().getParcelable(TAG_TAXI_ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_on_board_footer, container, false);

        mHolder = new Holder(view);

        if (mOrder != null && mTaxi != null) {

            mHolder.footerTitleTV.setText(getString(R.string.homepage_ongoing_statusbar_arrived_rideisongoing_label));
            // Uses the order's destination rather than the stop address that the assigned footer
            // shows.
            mHolder.collectoOrderedAddressTV.setText(String.format("%s : %s", getString(R.string.homepage_ongoing_statusbar_arrived_destination_label), mOrder.getDestination()));
            // Same width-five padding as the assigned footer: taxi 42 shows " N°   42".
            mHolder.taxiNumber.setText(String.format(Locale.getDefault(), " N°%5d", mTaxi.getNumber()));

            // Card payments show the card label with the euro amount and cash shows only the cash
            // label. A missing or unrecognised type leaves the text empty.
            String payment = "";
            if (!TextUtils.isEmpty(mOrder.getPaymentType())) {
                if (mOrder.getPaymentType().equals(PaymentMethod.CREDIT_CARD.getWebServiceId())) {
                    payment = String.format(Locale.getDefault(), "%s - €%s", getString(R.string.common_card), mOrder.getAmountInEuro());
                } else if (mOrder.getPaymentType().equals(PaymentMethod.CASH.getWebServiceId())) {
                    payment = getString(R.string.common_cash);
                }
            }

            mHolder.paymentTV.setText(payment);

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The holder is used only inside onCreateView, so clearing it here just releases the view
        // references.
        mHolder = null;
        super.onDestroyView();
    }

    private static class Holder {

        private TextView footerTitleTV;
        private TextView collectoOrderedAddressTV;
        private TextView taxiNumber;
        private TextView paymentTV;

        public Holder(View view) {
            footerTitleTV = view.findViewById(R.id.footer_on_order_stop_title);
            collectoOrderedAddressTV = view.findViewById(R.id.destination_address);
            taxiNumber = view.findViewById(R.id.taxi_number);
            paymentTV = view.findViewById(R.id.payment);
        }
    }
}
