/*
 * Shows a finished-order dialog whose single action opens the rating screen for the order and taxi
 * number passed to newInstance. onCreateView inflates the layout, binds the button through Holder,
 * reads both values from the arguments and forwards them as intent extras under the same keys.
 * onDestroyView drops the Holder so that no view reference outlives the view. Touches outside the
 * dialog are ignored.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.ui.activity.RatingActivity;

public class OrderFinishedFragment extends DialogFragment {
    private static final String ORDER_INTENT_ARGS = "ORDER_INTENT_ARGS";
    private static final String TAXI_NUMBER_INTENT_ARGS = "TAXI_NUMBER_INTENT_ARGS";

    private Order mOrder;
    private int mTaxiNumber;

    /**
     * Holds the view lookups for one inflated layout; a new Holder is built on each onCreateView
     * and cleared in onDestroyView.
     */
    private static class Holder {
        private Button ratingButton;

        public Holder(View view) {
            ratingButton = view.findViewById(R.id.buttonRating);
        }
    }

    @Nullable
    private Holder mHolder;

    public static OrderFinishedFragment newInstance(final Order order, int taxiNumber) {
        OrderFinishedFragment orderFinishedFragment = new OrderFinishedFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ORDER_INTENT_ARGS, order);
        args.putInt(TAXI_NUMBER_INTENT_ARGS, taxiNumber);

        orderFinishedFragment.setArguments(args);
        return orderFinishedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_finished, container, false);

        mHolder = new Holder(view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //keep the dialog open when touched outside
        getDialog().setCanceledOnTouchOutside(false);

        // Back is consumed and dismisses the dialog; the event action is not checked, so dismiss
        // may run for both the press and the release.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)){
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        // These values come only from newInstance and stay in the arguments bundle, so recreation
        // restores them without any extra saved state.
        mOrder = getArguments().getParcelable(ORDER_INTENT_ARGS);
        mTaxiNumber = getArguments().getInt(TAXI_NUMBER_INTENT_ARGS);

        mHolder.ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras reuse this class's own key strings, so the receiving activity has to
                // read them under the same names; the dialog itself stays open.
                final Intent intent = new Intent(getContext(), RatingActivity.class);
                intent.putExtra(ORDER_INTENT_ARGS, mOrder);
                intent.putExtra(TAXI_NUMBER_INTENT_ARGS, mTaxiNumber);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        mHolder = null;
        super.onDestroyView();
    }
}
