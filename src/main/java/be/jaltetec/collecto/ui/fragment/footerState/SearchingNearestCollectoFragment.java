package be.jaltetec.collecto.ui.fragment.footerState;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.jaltetec.collecto.R;

/** This class is responsible for displaying to the user that the collecto app is in the
 * process of searching for the closest collecto Stop
 */
public class SearchingNearestCollectoFragment extends Fragment {

    /**
     * Static layout only, with no arguments or state to restore.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searching_nearest_collecto, container, false);
    }
}
