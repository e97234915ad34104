/*
 * Shows a no-show notice with a single close button. Holder binds the button for the current view
 * and is cleared in onDestroyView. The close button and Back both just dismiss the dialog, and
 * touches outside it are ignored.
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

public class OrderNoShowFragment extends DialogFragment {

    /**
     * Rebuilt on every onCreateView from the newly inflated layout, and nulled when that view is
     * destroyed.
     */
    private static class Holder {
        private Button closeButton;

        public Holder(View view) {
            closeButton = view.findViewById(R.id.buttonClose);
        }
    }

    @Nullable
    private Holder mHolder;

    public static OrderNoShowFragment newInstance() {
        return new OrderNoShowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_no_show, container, false);

        mHolder = new Holder(view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //keep the dialog open when touched outside
        getDialog().setCanceledOnTouchOutside(false);

        // Back is consumed, so only this listener handles it, and it closes the dialog just as the
        // close button does; other keys fall through to the default handling.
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

        mHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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
