/*
 * Lets the user pick one to four passengers from four image buttons that act as a single-choice
 * group, then reports the choice. mNbPassenger holds the current pick and starts at 1. Each
 * button's click first calls switchDrawable with the old and new counts to swap the images, then
 * stores the new count. The confirm button passes the count to mListener when one is set, then
 * dismisses. Nothing is saved across recreation, so a recreated dialog starts again at 1.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import be.jaltetec.collecto.R;

public class PassengerPickerFragment extends DialogFragment{

    /**
     * Lookups for one inflated layout; switchDrawable reaches the buttons through it, so it must
     * be non-null whenever a click arrives.
     */
    private static class Holder {
        private ImageButton onePassengerButton;
        private ImageButton twoPassengerButton;
        private ImageButton threePassengerButton;
        private ImageButton fourPassengerButton;
        private Button confirmButton;

        public Holder(View view) {
            onePassengerButton = view.findViewById(R.id.passenger1);
            twoPassengerButton = view.findViewById(R.id.passenger2);
            threePassengerButton = view.findViewById(R.id.passenger3);
            fourPassengerButton = view.findViewById(R.id.passenger4);
            confirmButton = view.findViewById(R.id.buttonConfirm);
        }
    }

    @Nullable
    private Holder mHolder;

    /**
     * This is also the value reported when confirm is pressed before any button is tapped.
     */
    private int mNbPassenger = 1;

    public static PassengerPickerFragment newInstance() {
        return new PassengerPickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passenger_picker, container, false);
        mHolder = new Holder(view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mHolder.onePassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchDrawable must see the previous count before the field is overwritten;
                // otherwise it could not unselect the old button.
                switchDrawable(mNbPassenger, 1);
                mNbPassenger = 1;
            }
        });

        mHolder.twoPassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawable(mNbPassenger, 2);
                mNbPassenger = 2;
            }
        });

        mHolder.threePassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawable(mNbPassenger, 3);
                mNbPassenger = 3;
            }
        });

        mHolder.fourPassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawable(mNbPassenger, 4);
                mNbPassenger = 4;
            }
        });

        mHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, the dialog still closes and the choice is
                // dropped.
                if(mListener != null){
                    mListener.onCompletePassenger(mNbPassenger);
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * Public so that the caller can assign it after newInstance; it is not saved, so a recreated
     * dialog has no listener until one is set again.
     */
    public OnCompletePassengerListener mListener;

    public interface OnCompletePassengerListener {
        void onCompletePassenger(int nbPassenger);
    }

    // Unselects the previously chosen button and selects the new one
    private void switchDrawable(int old, int recent){
        // Values outside 1 to 4 match no case and change no image; for example, moving from 2 to 4
        // sets two_unselected here and then four_selected below.
        switch (old){
            case 1:
                mHolder.onePassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.one_unselected));
                break;
            case 2:
                mHolder.twoPassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.two_unselected));
                break;
            case 3:
                mHolder.threePassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.three_unselected));
                break;
            case 4:
                mHolder.fourPassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.four_unselected));
                break;
        }

        // Runs after the unselect step, so tapping the button that is already chosen unselects it
        // and then selects it again, and it ends selected.
        switch (recent){
            case 1:
                mHolder.onePassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.one_selected));
                break;
            case 2:
                mHolder.twoPassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.two_selected));
                break;
            case 3:
                mHolder.threePassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.three_selected));
                break;
            case 4:
                mHolder.fourPassengerButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.four_selected));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the button references when the view goes away; the next onCreateView builds a new
        // Holder.
        mHolder = null;
        super.onDestroyView();
    }
}
