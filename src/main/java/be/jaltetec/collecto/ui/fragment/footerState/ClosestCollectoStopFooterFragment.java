/*
 * Shows the nearest stop in the footer: a title, the stop number and name, its address and a
 * distance. The stop arrives either as a newInstance argument or later through
 * onChangeNearestCollectoPosition, and both paths end in updateFooterInformation. That method
 * records in a flag whether the text actually reached the views, so a caller can query
 * isLocationInformationUpdate and push the stop again once a view exists.
 */
package be.jaltetec.collecto.ui.fragment.footerState;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.util.CollectoDistance;

/**
 * A fragment who contain all the view and method for handling the closest Collecto stop
 * inside the footerfragment.
 */
public class ClosestCollectoStopFooterFragment extends Fragment {


    private static final String TAG_CLOSEST_COLLECTO_STOP_ARGS = "TAG_CLOSEST_COLLECTO_STOP_ARGS";

    @Nullable
    private Holder mHolder;

    /**
     * True only after updateFooterInformation has written to live views. It is set false when that
     * method ran without a holder, and callers may also reset it through the public setter.
     */
    private boolean mIsLocationUpToDate;
    private CollectoStop mNearestCollectoStop;

    public static ClosestCollectoStopFooterFragment newInstance(CollectoStop collectoStop) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(TAG_CLOSEST_COLLECTO_STOP_ARGS, collectoStop);
        ClosestCollectoStopFooterFragment fragment = new ClosestCollectoStopFooterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNearestCollectoStop = getArguments().getParcelable(TAG_CLOSEST_COLLECTO_STOP_ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_closest_collecto_footer, container, false);

        mHolder = new Holder(view);

        // The holder looks its views up in this layout, so a stop set later through
        // onChangeNearestCollectoPosition is drawn too. Without a stop nothing is filled yet.
        if (mNearestCollectoStop != null) {
            updateFooterInformation();
        }

        return view;
    }

    private void updateFooterInformation() {

        // With no view yet, or after onDestroyView, the update is recorded as not shown while the
        // stop stays in its field, so onCreateView can draw it later.
        if (mHolder == null) {
            setIsLocationInformationUpdated(false);
            return;
        }

        final String collectoStopAddress = mNearestCollectoStop.getAddress();
        // The distance is not computed from this stop's coordinates here; it is whatever
        // CollectoDistance returns for its nearest marker.
        final String collectoStopDistance = CollectoDistance.getNearestMarkerDistance();

        mHolder.footerTitleTV.setText(getString(R.string.homepage_default_closeststop_label));
        // Unlike the other footers the number is not zero-padded: stop 7 named Gare shows "N°7
        // Gare".
        mHolder.collectoNameNumberTV.setText("N°" + mNearestCollectoStop.getNumber() + " " + mNearestCollectoStop.getName());
        mHolder.collectoAddressTV.setText(collectoStopAddress);
        mHolder.collectoDistanceTV.setText(collectoStopDistance + getString(R.string.homepage_statusbar_distance_km));

        setIsLocationInformationUpdated(true);
    }

    public void onChangeNearestCollectoPosition(CollectoStop stop) {
        // The stop is stored before the update so it is kept even when no view exists, and the
        // next onCreateView draws it.
        mNearestCollectoStop = stop;
        updateFooterInformation();
    }

    /**
     * @return a boolean showing if the new values have been updated or not to the ui
     */
    public boolean isLocationInformationUpdate() {
        return mIsLocationUpToDate;
    }

    public void setIsLocationInformationUpdated(boolean value) {
        mIsLocationUpToDate = value;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later calls to onChangeNearestCollectoPosition take the no-view branch and
        // mark the information as not updated.
        mHolder = null;
    }

    private static class Holder {

        private TextView footerTitleTV;
        private TextView collectoNameNumberTV;
        private TextView collectoAddressTV;
        private TextView collectoDistanceTV;

        public Holder(View view) {
            footerTitleTV = view.findViewById(R.id.footer_closest_collecto_title);
            collectoNameNumberTV = view.findViewById(R.id.nearest_collecto_Number);
            collectoAddressTV = view.findViewById(R.id.nearest_collecto_address);
            collectoDistanceTV = view.findViewById(R.id.nearsert_collecto_distance);
        }
    }
}
