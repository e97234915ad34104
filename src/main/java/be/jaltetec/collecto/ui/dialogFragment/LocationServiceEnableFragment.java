/*
 * Shows a dialog that does not close on a touch outside it; its only button closes it and opens
 * the system location settings screen.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import be.jaltetec.collecto.R;

public class LocationServiceEnableFragment extends DialogFragment {

    private
    @Nullable
    Holder mHolder;

    public static LocationServiceEnableFragment newInstance() {
        return new LocationServiceEnableFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_service_enable, container, false);
        mHolder = new Holder(view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside are ignored, while the back key still cancels the dialog as usual.
        getDialog().setCanceledOnTouchOutside(false);

        mHolder.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The intent uses the platform's location source settings action, so no app
                // component is named.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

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

    private static class Holder {
        private final Button activateButton;

        public Holder(View view) {
            activateButton = view.findViewById(R.id.buttonActivateGPS);
        }
    }
}
