/*
 * Shows a dialog with two buttons: one closes it and starts LoginDigitsActivity, the other only
 * closes it. No result is passed back to the caller.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.ui.activity.LoginDigitsActivity;

public class LogInRequirementFragment extends DialogFragment {


    private
    @Nullable
    Holder mHolder;


    public static LogInRequirementFragment newInstance() {
        return new LogInRequirementFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_in_requirement, container, false);
        mHolder = new Holder(view);

        // Removes the dialog's title bar so only the inflated layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mHolder.logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // An explicit intent for LoginDigitsActivity with no extras.
                startActivity(new Intent(getActivity(), LoginDigitsActivity.class));
            }
        });

        mHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Here super runs before the holder is cleared; nothing reads mHolder in between.
        mHolder = null;
    }

    /**
     * Holds the two buttons found in the inflated layout for onCreateView to wire up.
     */
    private static class Holder {
        private final Button logInButton;
        private final Button closeButton;

        public Holder(View view) {
            logInButton = view.findViewById(R.id.buttonLogin);
            closeButton = view.findViewById(R.id.buttonClose);

        }
    }
}
