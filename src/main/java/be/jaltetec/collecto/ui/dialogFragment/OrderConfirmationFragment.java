/*
 * Shows a read-only summary of a placed order: the stop, destination, passenger count, pickup
 * hour, day and, when one is given, the payment method. newInstance packs the values into the
 * arguments bundle and onCreate unpacks them into fields. onCreateView replaces those fields from
 * the saved state when one exists, then renders each value as a bold coloured upper-case label
 * followed by the upper-case value. onSaveInstanceState writes the fields back under the same
 * keys. The close button swaps the host's frame container to a new map screen, while Back opens
 * the home activity instead.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.model.PaymentMethod;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderConfirmationFragment extends DialogFragment{
    /**
     * The same keys serve the arguments bundle and the saved state, so each value is read back the
     * same way on first creation and after recreation.
     */
    private static final String TAG_COLLECTO_STOP_ARGS = "TAG_COLLECTO_STOP_ARGS";
    private static final String TAG_DESTINATION_ARGS = "TAG_DESTINATION_ARGS";
    private static final String TAG_PASSENGER_NBR_ARGS = "TAG_PASSENGER_NBR_ARGS";
    private static final String TAG_DATE_ARGS = "TAG_DATE_ARGS";
    private static final String TAG_PAYMENT_METHOD = "TAG_PAYMENT_METHOD";

    private CollectoStop mCollectoStop;
    private Address mDestination;
    private int mPassengerNbr;
    private Date mDate;
    /**
     * Null when no payment method was passed; the payment line then keeps the text the layout was
     * inflated with.
     */
    @Nullable
    private PaymentMethod mPaymentMethod;

    /**
     * Values travel in the arguments bundle rather than through constructor parameters, because
     * the framework recreates fragments through the empty constructor and restores only their
     * arguments.
     */
    public static OrderConfirmationFragment newInstance(final CollectoStop collectoStop, final Address destination, final int passengerNbr, final Date date, final PaymentMethod paymentMethod) {
        final Bundle args = new Bundle();
        args.putParcelable(TAG_COLLECTO_STOP_ARGS, collectoStop);
        args.putParcelable(TAG_DESTINATION_ARGS, destination);
        args.putInt(TAG_PASSENGER_NBR_ARGS, passengerNbr);
        args.putSerializable(TAG_DATE_ARGS, date);
        args.putSerializable(TAG_PAYMENT_METHOD, paymentMethod);

        final OrderConfirmationFragment orderConfirmationFragment = new OrderConfirmationFragment();
        orderConfirmationFragment.setArguments(args);

        return orderConfirmationFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, since getArguments is filled only there and each
        // read here dereferences it.
        mCollectoStop = getArguments().getParcelable(TAG_COLLECTO_STOP_ARGS);
        mDestination = getArguments().getParcelable(TAG_DESTINATION_ARGS);
        mPassengerNbr = getArguments().getInt(TAG_PASSENGER_NBR_ARGS);
        mDate = (Date) getArguments().getSerializable(TAG_DATE_ARGS);
        mPaymentMethod = (PaymentMethod) getArguments().getSerializable(TAG_PAYMENT_METHOD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_order_confirmation, container, false);

        // The dialog's content view is attached only after onCreateView returns, so this no-title
        // request still comes before any content is set, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //keep the dialog open when touched outside
        getDialog().setCanceledOnTouchOutside(false);

        // Saved state, when present, takes precedence over the arguments already read in onCreate;
        // it holds the values written by onSaveInstanceState.
        if(savedInstanceState != null){
            mCollectoStop = savedInstanceState.getParcelable(TAG_COLLECTO_STOP_ARGS);
            mDestination = savedInstanceState.getParcelable(TAG_DESTINATION_ARGS);
            mPassengerNbr = savedInstanceState.getInt(TAG_PASSENGER_NBR_ARGS);
            mDate = (Date) savedInstanceState.getSerializable(TAG_DATE_ARGS);
            mPaymentMethod = (PaymentMethod)savedInstanceState.getSerializable(TAG_PAYMENT_METHOD);
        }


        String preStopLabelString = getString(R.string.popup_orderconfirmed_stop_label);
        // mCollectoStop and mDestination are dereferenced here without a check, so both must be
        // non-null by this point.
        String stopNumber = String.valueOf(mCollectoStop.getNumber());
        String stopAddress = mCollectoStop.getAddress();

        String preDestinationLabelString = getString(R.string.popup_orderconfirmed_destination_label);
        String destinationLabelString = mDestination.toString();

        String preNbPassengerString = getString(R.string.ongoingorder_passengers);
        String nbPassengerString = String.valueOf(mPassengerNbr);

        String preHourLabel = getString(R.string.order_hour_title);
        // Hour and day both come from the same Date, read in the device's default time zone
        // through Calendar.getInstance in the helpers below.
        String hourLabel = fromDateToHourMin(mDate);

        String preDayLabel = getString(R.string.popup_date_title);
        String dayLabel = fromDateToDay(mDate);

        TextView stopDetailTextView = view.findViewById(R.id.stopDetailTextView);
        TextView destinationDetailTextView = view.findViewById(R.id.destinationDetailTextView);
        TextView passengerTextView = view.findViewById(R.id.passengerTextView);
        TextView hourDetailTextView = view.findViewById(R.id.hourDetailTextView);
        TextView dayDetailTextView = view.findViewById(R.id.dayDetailTextView);
        TextView paymentMethodTextView = view.findViewById(R.id.paymentMethodTextView);

        // Each line is built as label, separator and value, then passed through setTextStyle and
        // Html.fromHtml so that only the label part renders bold and coloured; the stop line also
        // puts the stop number between its label and the colon.
        stopDetailTextView.setText(Html.fromHtml(setTextStyle(String.format("%s %s : ", preStopLabelString, stopNumber), stopAddress)));
        destinationDetailTextView.setText(Html.fromHtml(setTextStyle(String.format("%s : ", preDestinationLabelString), destinationLabelString)));
        passengerTextView.setText(Html.fromHtml(setTextStyle(String.format("%s : ", preNbPassengerString), nbPassengerString)));
        hourDetailTextView.setText(Html.fromHtml(setTextStyle(String.format("%s : ", preHourLabel), hourLabel)));
        dayDetailTextView.setText(Html.fromHtml(setTextStyle(String.format("%s : ", preDayLabel), dayLabel)));

        // Only CREDIT_CARD and CASH set text; they share the payment label and differ only in the
        // value string.
        if(mPaymentMethod != null){
            switch (mPaymentMethod){
                case CREDIT_CARD:
                    paymentMethodTextView.setText(Html.fromHtml(setTextStyle(String.format("%s : ",getString(R.string.common_paymentmethod)), getString(R.string.common_card))));
                    break;
                case CASH:
                    paymentMethodTextView.setText(Html.fromHtml(setTextStyle(String.format("%s : ",getString(R.string.common_paymentmethod)), getString(R.string.common_cash))));
                    break;
            }
        }

        Button closeButton = view.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss runs first, then a new map fragment replaces whatever is in
                // frame_container of this fragment's manager, so closing leads to a fresh map
                // screen rather than the previous content.
                final HomeMapFragment fragment = HomeMapFragment.newInstance();

                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .commit();
            }
        });

        // Back does not only close the dialog. On the key's release it starts HomeActivity and
        // closes the dialog; both press and release are consumed, so the default dismiss never runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)){
                    // Checking ACTION_UP keeps a single Back press, which sends a down event and
                    // then an up event, from starting the activity twice.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        final Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        dismiss();
                    }
                    return true;
                }
                // Other keys return false and get the dialog's default handling.
                return false;
            }
        });

        return view;
    }

    /**
     * Upper-cases both parts and wraps only the label in strong and font tags, with a space on
     * each side of the label and one before the value; for example, the label "Passengers : " and
     * the value "3" become a tagged "PASSENGERS : " followed by "3".
     */
    private String setTextStyle(String preLabel, String labelString){
        return String.format("<strong><font color='#26a599'> %s </strong></font> %s", preLabel.toUpperCase(), labelString.toUpperCase());
    }

    /**
     * Takes the hour in 24-hour form from HOUR_OF_DAY and pads both fields to two digits, so hour
     * 9 and minute 5 give "09:05".
     */
    private String fromDateToHourMin(final Date date){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    /**
     * Day and month are padded to two digits, but the year prints in full because %02d sets only a
     * minimum width; day 5 with month index 2 gives "05/03/" followed by the four-digit year.
     */
    private String fromDateToDay(final Date date){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1; //Calendar Month from [0-11]...
        int year = calendar.get(Calendar.YEAR);

        return String.format(Locale.getDefault(),"%02d/%02d/%02d", day, month, year);
    }

    //==============================================================================================
    // HANDLE BUNDLE
    //==============================================================================================

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys the arguments use, so the restore branch in onCreateView
        // reads them back; super is called only after the fields are stored.
        outState.putParcelable(TAG_COLLECTO_STOP_ARGS, mCollectoStop);
        outState.putParcelable(TAG_DESTINATION_ARGS, mDestination);
        outState.putInt(TAG_PASSENGER_NBR_ARGS, mPassengerNbr);
        outState.putSerializable(TAG_DATE_ARGS, mDate);
        outState.putSerializable(TAG_PAYMENT_METHOD, mPaymentMethod);

        super.onSaveInstanceState(outState);
    }
}
