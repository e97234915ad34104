/*
 * Shows a wheel of prefix strings in a dialog and, on confirm, passes the selected string to the
 * nearest OnCompleteListener before closing. The displayed strings come from the list built in
 * onCreateView and are copied into mPrefixList so the picker's value can index it. getListener
 * finds the receiver when confirm is clicked.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import be.jaltetec.collecto.R;

import java.util.ArrayList;
import java.util.List;

public class NumberPrefixPickerFragment extends DialogFragment {

    /**
     * Picker labels; the picker value is an index into this array.
     */
    private String[] mPrefixList;
    @Nullable
    private
    Holder mHolder;


    public interface OnCompleteListener {
        void onComplete(String result);
    }

    public static NumberPrefixPickerFragment newInstance() {
        return new NumberPrefixPickerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_number_prefix_picker, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mHolder = new Holder(view);

        List<String> prefixList = new ArrayList<>();

        // The array is presized so toArray fills it and returns it typed as String[].
        mPrefixList = new String[prefixList.size()];
        mPrefixList = prefixList.toArray(mPrefixList);

        // The range 0..length-1 matches the array indices used on confirm.
        mHolder.prefixPicker.setMinValue(0);
        mHolder.prefixPicker.setMaxValue(mPrefixList.length - 1);
        mHolder.prefixPicker.setDisplayedValues(mPrefixList);

        mHolder.buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read when confirm is clicked, so the wheel's final position is used.
                String selectedPrefix = mPrefixList[mHolder.prefixPicker.getValue()];

                OnCompleteListener listener = getListener();
                if (listener != null) {
                    listener.onComplete(selectedPrefix);
                }

                dismiss();
            }
        });

        return view;
    }

    /**
     * Checks the target fragment, then the parent fragment, then the activity. It returns null
     * when none implements OnCompleteListener, and confirm then only dismisses.
     */
    @Nullable
    private OnCompleteListener getListener() {
        if (getTargetFragment() instanceof OnCompleteListener) {
            return (OnCompleteListener) getTargetFragment();
        } else if (getParentFragment() instanceof OnCompleteListener) {
            return (OnCompleteListener) getParentFragment();
        } else if (getActivity() instanceof OnCompleteListener) {
            return (OnCompleteListener) getActivity();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the view references once the view is destroyed.
        mHolder = null;
        super.onDestroyView();
    }

    private static class Holder {
        NumberPicker prefixPicker;
        Button buttonConfirm;


        public Holder(View view) {
            prefixPicker = view.findViewById(R.id.prefix_picker);
            buttonConfirm = view.findViewById(R.id.buttonConfirm);
        }
    }
}
