/*
 * Shows the user's favorite destinations in a swipeable list and lets the user add or replace one
 * through a Places autocomplete overlay biased to a fixed rectangle. Each add, replace or delete
 * sends the whole list, with the user and orders from ManageUser, to the server through a loader.
 * Changes go into the list returned by ManageUser.getFavoriteLocations(); mFavoriteDestinationList
 * is then reassigned to that list, and the adapter is notified by position. The edit icon stores
 * the chosen entry before launching the overlay, and onActivityResult reads it back when the
 * RESULT_TO_EDIT result arrives.
 */
package be.jaltetec.collecto.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.adapter.SwipeRecyclerViewAdapter;
import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.network.loader.UpdateUserLoader;
import be.jaltetec.collecto.network.retrofit.request.UserRequest;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.ui.activity.BaseActivity;
import be.jaltetec.collecto.util.AddressHelper;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteDestinationFragment extends BaseFragment {

    private static final String TAG = "FavoriteDestinations";

    /**
     * Corners of the rectangle passed to every autocomplete request as a location bias: south-west
     * at (50.65, 4.1228) and north-east at (51.0, 4.5928).
     */
    private static final double NORTH_BOUND = 51.0;
    private static final double EAST_BOUND = 4.5928;
    private static final double SOUTH_BOUND = 50.65;
    private static final double WEST_BOUND = 4.1228;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String DESTINATION_LIST_TAG = "DESTINATION_LIST_TAG";
    private static final String DESTINATION_TO_EDIT_TAG = "DESTINATION_TO_EDIT_TAG";

    /**
     * Request codes, not result codes: they are passed to startActivityForResult and matched in
     * onActivityResult to tell an add from an edit.
     */
    private static final int RESULT_TO_ADD = 1;
    private static final int RESULT_TO_EDIT = 2;

    // Loader id
    private static final int ID_UPDATE_USER_LOADER = 1;

    /**
     * Set when the edit icon of a row is pressed and saved across recreation; the edit branch of
     * onActivityResult removes this entry before adding the replacement.
     */
    private Address mDestinationToEdit;
    /**
     * Views of the current layout; set in onCreateView and cleared in onDestroyView, so no view is
     * held after it is torn down.
     */
    @Nullable
    private Holder mHolder;
    private SwipeRecyclerViewAdapter mAdapter;
    private List<Address> mFavoriteDestinationList;

    public static FavoriteDestinationFragment newInstance() {
        return new FavoriteDestinationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavoriteDestinationList = new ArrayList<>();

        // The empty list from the line above is replaced in both branches. After a restore, the
        // shown list comes from the bundle and becomes ManageUser's, so the adapter and the
        // updates share one list; the entry being edited comes back with it.
        if(savedInstanceState != null) {
            mFavoriteDestinationList = savedInstanceState.getParcelableArrayList(DESTINATION_LIST_TAG);
            ManageUser.setFavoriteLocations(mFavoriteDestinationList);
            mDestinationToEdit = savedInstanceState.getParcelable(DESTINATION_TO_EDIT_TAG);
        } else {
            mFavoriteDestinationList = ManageUser.getFavoriteLocations();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_favorite_destination, container, false);
        setHasOptionsMenu(true);
        mHolder = new Holder(rootView);

        // Must run after mHolder is set on the line above; it reads ManageUser's list directly, so
        // it does not need the adapter.
        shouldShowNoDestinationAddedTextView();

        // The title view is looked up in the host activity, not in rootView, so it is the
        // activity's toolbar whose text changes.
        mHolder.toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        mHolder.toolbarTitle.setText(R.string.favorites_title);

        mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built on the same list object this fragment later sorts and notifies
        // about.
        mAdapter = new SwipeRecyclerViewAdapter(getActivity(), mFavoriteDestinationList, new SwipeRecyclerViewAdapter.OnEditListener() {
            @Override
            public void onEditClickListener(Address address) {
                // Stored before launching, because the result comes back later in
                // onActivityResult, which needs to know which entry to replace.
                mDestinationToEdit = address;

                // Requests every Place field; the rectangle only biases suggestions toward that
                // area and does not restrict them to it.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, Arrays.asList(Place.Field.values()))
                .setLocationBias(RectangularBounds.newInstance(
                        new LatLng(SOUTH_BOUND, WEST_BOUND),
                        new LatLng(NORTH_BOUND, EAST_BOUND))).build(getActivity());
                startActivityForResult(intent, RESULT_TO_EDIT);
            }

            @Override
            public void onDeletedAddress(Address addressToDelete) {
                shouldShowNoDestinationAddedTextView();
                callUpdateUserLoader(ManageUser.getFavoriteLocations());
            }
        });
        // With the swipe library's Single mode, only one row can be swiped open at a time.
        mAdapter.setMode(Attributes.Mode.Single);
        // Sorted in place before setAdapter, so the first layout already shows rows in street
        // order.
        sortByAlphabetic(mFavoriteDestinationList);

        mHolder.recyclerView.setAdapter(mAdapter);

        mHolder.addDestinationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same overlay as the edit icon, but with RESULT_TO_ADD and no entry stored in
                // mDestinationToEdit.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, Arrays.asList(Place.Field.values()))
                .setLocationBias(RectangularBounds.newInstance(
                        new LatLng(SOUTH_BOUND, WEST_BOUND),
                        new LatLng(NORTH_BOUND, EAST_BOUND))).build(getActivity());
                startActivityForResult(intent, RESULT_TO_ADD);
            }
        });

        return rootView;
    }

    /**
     * Sorts in place by street with String.compareTo, which is case-sensitive: "Zebra" comes
     * before "apple" because 'Z' (90) is below 'a' (97). The sort is stable, so entries with the
     * same street keep their relative order.
     */
    private void sortByAlphabetic(List<Address> addressList) {
        Collections.sort(addressList, new Comparator<Address>() {
            @Override
            public int compare(Address o1, Address o2) {
                return o1.getStreet().compareTo(o2.getStreet());
            }
        });
    }

    /**
     * Decides from ManageUser's list, not mFavoriteDestinationList. An empty list hides the
     * RecyclerView and shows the placeholder text; otherwise the reverse.
     */
    private void shouldShowNoDestinationAddedTextView() {
        if(ManageUser.getFavoriteLocations().isEmpty()) {
            mHolder.recyclerView.setVisibility(View.GONE);
            mHolder.noDestinationTextView.setVisibility(View.VISIBLE);
        } else {
            mHolder.recyclerView.setVisibility(View.VISIBLE);
            mHolder.noDestinationTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_TO_ADD && resultCode == Activity.RESULT_OK) {
            // Add path. A result that is not RESULT_OK, such as a cancel, skips both branches and
            // only refreshes the empty-state views at the end.
            final Place place = Autocomplete.getPlaceFromIntent(data);
            if (place != null) {
                // A street-type place whose name has no house number is rejected with a dialog and
                // nothing is stored; other place types skip this check.
                if (AddressHelper.isStreet(place)) {
                    if (!AddressHelper.isHouseNumberExists(place.getName())) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.address_no_number_title))
                                .setMessage(getString(R.string.address_no_number_message))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                        // Leaves before the empty-state refresh at the end; the list was not
                        // changed.
                        return;
                    }
                }
                // The five details go to the Address constructor in order, and index 2 is parsed
                // below as the postcode. A null array stores nothing and shows nothing.
                final String[] address = AddressHelper.addressDetailsFromPlace(getActivity(), place);
                if (address != null) {
                    final Address newAddress = new Address(address[0], address[1], address[2], address[3], address[4]);
                    // Only the add path copies the place's coordinates into the stored address.
                    newAddress.setLatitude(place.getLatLng().latitude);
                    newAddress.setLongitude(place.getLatLng().longitude);

                    // A postcode is accepted only if it parses as an integer from 1000 to 1299
                    // inclusive. For example, "1050" passes, while "1300" and "B-1000" (which
                    // throws NumberFormatException) fail.
                    boolean isNumber = false;
                    int code = 0;
                    try {
                        code = Integer.valueOf(address[2]);
                        isNumber = true;
                    } catch (NumberFormatException e) {
                        // er zit een character in de postcode
                    }
                    if (!isNumber || code < 1000 || code > 1299) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.popup_register_title_badAddress))
                                .setMessage(getString(R.string.popup_register_message_badAddress))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else if (!ManageUser.getFavoriteLocations().contains(newAddress)) {
                        // Duplicates are found with contains, so they depend on Address.equals.
                        // The insert is reported at the position after sorting, and rows from that
                        // position on are marked changed. For example, adding B to [A, C] sorts to
                        // [A, B, C], so notifyItemInserted(1) is called.
                        ManageUser.getFavoriteLocations().add(newAddress);
                        mFavoriteDestinationList = ManageUser.getFavoriteLocations();
                        sortByAlphabetic(mFavoriteDestinationList);
                        mAdapter.notifyItemInserted(mFavoriteDestinationList.indexOf(newAddress));
                        mAdapter.notifyItemRangeChanged(mFavoriteDestinationList.indexOf(newAddress), mFavoriteDestinationList.size());
                        // The full sorted list is sent, not just the new entry.
                        callUpdateUserLoader(mFavoriteDestinationList);
                    } else {
                        // Reached when an equal Address is already stored; nothing changes.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.dialog_address_exists_title))
                                .setMessage(getString(R.string.dialog_address_exists_message))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                }).show();
                    }
                }
            }

        } else if (requestCode == RESULT_TO_EDIT && resultCode == Activity.RESULT_OK) {
            // Edit path. Unlike the add path, it makes no house-number check, and it needs a
            // network connection before changing anything.
            final Place place = Autocomplete.getPlaceFromIntent(data);
            if (place != null) {
                final String[] address = AddressHelper.addressDetailsFromPlace(getActivity(), place);
                if (address != null) {
                    // Unlike the add path, this Address gets no coordinates.
                    final Address newAddress = new Address(address[0], address[1], address[2], address[3], address[4]);
                    boolean isNumber = false;
                    int code = 0;
                    try {
                        code = Integer.valueOf(address[2]);
                        isNumber = true;
                    } catch (NumberFormatException e) {
                        // postcode is not numeric
                    }
                    if (!isNumber || code < 1000 || code > 1299) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.popup_register_title_badAddress))
                                .setMessage(getString(R.string.popup_register_message_badAddress))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else if (!ManageUser.getFavoriteLocations().contains(newAddress)) {
                        // When offline, the old entry stays and the host shows its connection-lost
                        // alert.
                        if (NetworkChecking.isConnected(getActivity())) {
                            // The index is read before removal, so notifyItemRemoved points at the
                            // row the old entry occupied.
                            int removedIndex = ManageUser.getFavoriteLocations().indexOf(mDestinationToEdit);
                            ManageUser.getFavoriteLocations().remove(mDestinationToEdit);
                            mFavoriteDestinationList = ManageUser.getFavoriteLocations();
                            mAdapter.notifyItemRemoved(removedIndex);
                            mAdapter.notifyItemRangeChanged(removedIndex, mFavoriteDestinationList.size());

                            // The remove and the add are reported separately. For example,
                            // replacing B with D in [A, B, C] gives notifyItemRemoved(1) on [A,
                            // C], then a sort to [A, C, D] and notifyItemInserted(2).
                            ManageUser.getFavoriteLocations().add(newAddress);
                            mFavoriteDestinationList = ManageUser.getFavoriteLocations();
                            sortByAlphabetic(mFavoriteDestinationList);
                            mAdapter.notifyItemInserted(mFavoriteDestinationList.indexOf(newAddress));
                            mAdapter.notifyItemRangeChanged(mFavoriteDestinationList.indexOf(newAddress), mFavoriteDestinationList.size());
                            callUpdateUserLoader(mFavoriteDestinationList);
                        } else {
                            // The host activity must be a BaseActivity, or this cast throws
                            // ClassCastException.
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).displayConnectionLostAlert();
                            }
                        }
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.dialog_address_exists_title))
                                .setMessage(getString(R.string.dialog_address_exists_message))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                } else {
                    // Only the edit path tells the user that the place gave no usable address.
                    Toast.makeText(getActivity(), getString(R.string.place_autocomplete_invalid_address), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs after any result that is not returned early, including cancels and unknown request
        // codes.
        shouldShowNoDestinationAddedTextView();
    }

    /**
     * restartLoader discards any earlier loader with this id and starts a new one. The callbacks
     * here then run on the main thread.
     */
    private void callUpdateUserLoader(final List<Address> destinations) {
        getLoaderManager().restartLoader(ID_UPDATE_USER_LOADER, null, new LoaderManager.LoaderCallbacks<BaseResponse>() {
            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                // The user and orders are read from ManageUser when the loader is created, while
                // the destinations are the list captured from the argument.
                return new UpdateUserLoader(getContext(), new UserRequest(
                        ManageUser.getUser(),
                        ManageUser.getOrders(),
                        destinations));
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse response) {
                // Destroyed as soon as a result arrives, so the same result is not delivered again
                // later.
                getLoaderManager().destroyLoader(ID_UPDATE_USER_LOADER);
                if (response != null) {
                    manageUpdateUserResponse(response);
                } else {
                    Log.e(TAG, "onLoadFinished: no response from WS");
                    Toast.makeText(getContext(), "onLoadFinished: no response from WS", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {
            }
        });
    }

    /**
     * A code of 0 counts as success. Any other code is only logged and toasted, and the local list
     * keeps the change.
     */
    private void manageUpdateUserResponse(BaseResponse response) {
        if (response.getCode() != 0) {
            Log.e(TAG, "Favorite Destinations update failed");
            Toast.makeText(getContext(), "Favorite Destinations update failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row, so changes made to ManageUser's list while the fragment was paused
        // show up.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copied into an ArrayList because putParcelableArrayList needs one, while the field is
        // only typed as List. mDestinationToEdit is null when no edit is pending.
        outState.putParcelableArrayList(DESTINATION_LIST_TAG, new ArrayList<>(mFavoriteDestinationList));
        outState.putParcelable(DESTINATION_TO_EDIT_TAG, mDestinationToEdit);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the fragment holds no view once the view hierarchy is destroyed.
        mHolder = null;
        super.onDestroyView();
    }

    /**
     * toolbarTitle is not set here; onCreateView fills it from the activity.
     */
    private static class Holder {
        TextView toolbarTitle;
        RecyclerView recyclerView;
        Button addDestinationBtn;
        TextView noDestinationTextView;

        public Holder(View rootView) {
            noDestinationTextView = rootView.findViewById(R.id.noDestinationAddedTextView);
            recyclerView = rootView.findViewById(R.id.favoriteDestinationRecyclerView);
            addDestinationBtn = rootView.findViewById(R.id.buttonAddDestination);
        }
    }
}
