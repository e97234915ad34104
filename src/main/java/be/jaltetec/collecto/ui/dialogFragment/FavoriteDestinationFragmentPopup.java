/*
 * Dialog listing the user's favourite addresses and passing the chosen Address to mListener on
 * confirm. The list comes from ManageUser on first creation and from saved state after recreation.
 * Tapping an item records its position in the adapter and enables the confirm button. The button
 * reads that position back to pick the address, then closes the dialog.
 */
package be.jaltetec.collecto.ui.dialogFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.adapter.FavoriteDestinationsAdapter;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.util.ManageUser;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDestinationFragmentPopup extends DialogFragment {

    private static final String DESTINATION_LIST_TAG = "DESTINATION_LIST_TAG";

    private class Holder {
        TextView noDestinationTextView;
        ListView listView;
        Button confirmButton;
        Button closeButton;

        public Holder(View root) {
            noDestinationTextView = root.findViewById(R.id.noDestinationAddedTextView);
            listView = root.findViewById(R.id.favoriteDestinationListView);
            confirmButton = root.findViewById(R.id.buttonConfirm);
            closeButton = root.findViewById(R.id.buttonClose);
        }
    }

    @Nullable
    private Holder mHolder;
    private List<Address> mFavoriteDestinationList;
    /**
     * A public field set directly by the caller and not saved in the bundle. After recreation it
     * is null until reassigned, and confirming then only closes the dialog.
     */
    public OnCompleteAddressListener mListener;

    public interface OnCompleteAddressListener {
        void onCompleteAddress(Address address);
    }

    public static FavoriteDestinationFragmentPopup newInstance() {
        return new FavoriteDestinationFragmentPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavoriteDestinationList = new ArrayList<Address>();
        if (savedInstanceState != null) {
            // Restoring the saved list keeps the same items after recreation, even if ManageUser
            // has changed since.
            mFavoriteDestinationList = savedInstanceState.getParcelableArrayList(DESTINATION_LIST_TAG);
        } else {
            mFavoriteDestinationList = ManageUser.getFavoriteLocations();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_destination_popup, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mHolder = new Holder(view);
        // An empty list swaps the list view for the "no destination" text. A null list skips this
        // check and is handed to the adapter as is.
        if (mFavoriteDestinationList != null && mFavoriteDestinationList.isEmpty()) {
            mHolder.listView.setVisibility(View.GONE);
            mHolder.noDestinationTextView.setVisibility(View.VISIBLE);
        }

        final FavoriteDestinationsAdapter adapter = new FavoriteDestinationsAdapter(getContext(), mFavoriteDestinationList);
        mHolder.listView.setAdapter(adapter);
        mHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter keeps the selected position, and notifyDataSetChanged redraws the
                // rows so the selection shows.
                adapter.setSelectedItemPosition(position);
                adapter.notifyDataSetChanged();
                mHolder.confirmButton.setEnabled(true);
            }
        });

        mHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFavoriteDestinationList != null && !mFavoriteDestinationList.isEmpty()) {
                    // The index comes from the adapter's stored selection. The listener is called
                    // only when the list has items and a listener is set, and the dialog is
                    // dismissed in every case.
                    Address address = mFavoriteDestinationList.get(adapter.getSelectedItemPosition());
                    if (mListener != null) {
                        mListener.onCompleteAddress(address);
                    }
                }
                dismiss();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList takes an ArrayList, so the List field is cast to one before being
        // saved.
        outState.putParcelableArrayList(DESTINATION_LIST_TAG, (ArrayList) mFavoriteDestinationList);
    }
}
