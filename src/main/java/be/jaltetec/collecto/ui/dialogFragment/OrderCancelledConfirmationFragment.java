/*
 * Shows a dialog with one OK button. It closes only through that button or the back key, never by
 * a touch outside, and returns no result to the caller.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.content.DialogInterface;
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

public class OrderCancelledConfirmationFragment extends DialogFragment{

    private
    @Nullable
    Holder mHolder;

    public static OrderCancelledConfirmationFragment newInstance() {
        return new OrderCancelledConfirmationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_cancelled_confirmation, container, false);
        mHolder = new Holder(view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Handles the back key here: it dismisses and returns true to consume the event. Any other
        // key returns false, so the dialog's default handling applies.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
                    dismiss();
                    return true;
                } else
                {
                    return false;
                }
            }
        });

        mHolder.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        // Releases the button reference when the view is destroyed.
        mHolder = null;
        super.onDestroyView();
    }

    /**
     * Holds the OK button found in the inflated layout.
     */
    private static class Holder {

         private Button buttonOk;


        public Holder(View view) {
            buttonOk = view.findViewById(R.id.buttonOk);
        }
    }
}
