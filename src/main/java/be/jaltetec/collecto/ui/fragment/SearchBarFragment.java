/*
 * Provides a search bar over the collecto stops from ManageCollectoStop, filtering a
 * CollectoStopAdapter as the user types and opening a CollectoStopDetailsDialog for the tapped
 * stop. The text watcher is built in onCreateView but is attached only between onResume and
 * onPause, and filter results come back through mFilterListener, which switches between the list
 * and a no-stop message. The list appears when the search bar gains focus and hides when focus
 * leaves, which the parent map triggers through onMapClickListener. While the keyboard is up, the
 * custom root layout reports it, so the list is enlarged and, inside HomeMapFragment, the map
 * footer and my-location button are hidden.
 */
package be.jaltetec.collecto.ui.fragment;

import android.app.Service;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.adapter.CollectoStopAdapter;
import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.ui.customLayout.LinearLayoutSearchBarCustom;
import be.jaltetec.collecto.ui.dialogFragment.CollectoStopDetailsDialog;
import be.jaltetec.collecto.util.ManageCollectoStop;

import java.util.ArrayList;

public class SearchBarFragment extends BaseFragment implements HomeMapFragment.OnMapTouchListener {

    /**
     * Owns both the full stop list and the filtered list that item positions refer to.
     */
    private CollectoStopAdapter mListAdapter;
    private TextWatcher mTextWatcher;
    private ArrayList<CollectoStop> mCollectoStopList;
    /**
     * Starts as the same list object as the full list and is replaced by the adapter's filtered
     * list on each item click.
     */
    private ArrayList<CollectoStop> mCollectoStopListFiltered;
    private static final String COLLECTO_DETAIL_DIALOG_TAG = "COLLECTO_DETAIL_DIALOG_TAG";
    private static final String COLLECTO_STOP_ARGS_TAG = "COLLECTO_STOP_ARGS_TAG";

    @Override
    public void onMapClickListener() {
        // Clearing focus fires the focus listener, which hides the result list before the keyboard
        // is dismissed.
        if (mHolder.searchBar != null)
            mHolder.searchBar.clearFocus();
        hideKeyboard(getView());
    }

    @Nullable
    private Holder mHolder;

    /** Shows the list or the no-stop text once the filter has published its result. */
    private final Filter.FilterListener mFilterListener = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            // Filtering runs off the main thread, so a result can be published after onDestroyView
            // has cleared the holder; it is then ignored.
            if (mHolder == null) {
                return;
            }
            // The check uses the adapter's filtered list rather than the count argument, so the
            // direct call with getCount() for one-letter input gets the same treatment.
            if (mListAdapter.getCollectoStopListFiltered().isEmpty()) {
                mHolder.noCollectoFoundTextView.setVisibility(View.VISIBLE);
                mHolder.searchListView.setVisibility(View.GONE);
            } else {
                mHolder.noCollectoFoundTextView.setVisibility(View.GONE);
                mHolder.searchListView.setVisibility(View.VISIBLE);
            }
        }
    };

    private class Holder {
        private EditText searchBar;
        private ImageButton searchButton;
        private ListView searchListView;
        private TextView noCollectoFoundTextView;

        public Holder(final View v) {
            searchBar = v.findViewById(R.id.searchBar);
            searchButton = v.findViewById(R.id.searchButton);
            searchListView = v.findViewById(R.id.searchListView);
            noCollectoFoundTextView = v.findViewById(R.id.noCollectoFoundTextView);
        }
    }

    public static SearchBarFragment newInstance() {
        return new SearchBarFragment();
    }

    public SearchBarFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view hierarchy comes from the custom layout instead of the inflater, so it can
        // report keyboard show and hide events.
        final LinearLayoutSearchBarCustom mainLayout = new LinearLayoutSearchBarCustom(getActivity(), null);
        final View rootView = mainLayout.getRootView();

        mHolder = new Holder(rootView);

        mTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCollectoStopList != null) {
                    // Two or more characters filter, and an empty field filters with an empty
                    // query. A single character leaves the last result in place and only refreshes
                    // visibility, so typing "a" after "ab" keeps the "ab" matches. Nothing happens
                    // when the stop list is null.
                    if (s.length() >= 2)
                        mListAdapter.getFilter().filter(s, mFilterListener);
                    else if (s.length() == 0)
                        mListAdapter.getFilter().filter(s, mFilterListener);
                    else
                        mFilterListener.onFilterComplete(mListAdapter.getCount());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mainLayout.setKeyboardStateChangeInterface(new LinearLayoutSearchBarCustom.KeyboardStateChange() {
            @Override
            public void onKeyboardShow(boolean isShown, int availableHeight) {
                FrameLayout footer = null;
                ImageButton myLocationBtn = null;

                // Outside HomeMapFragment both stay null, so only the list height is adjusted.
                if(getParentFragment() instanceof HomeMapFragment) {
                    footer = ((HomeMapFragment) getParentFragment()).getFooter();
                    myLocationBtn = ((HomeMapFragment) getParentFragment()).getMyLocationBtn();
                }

                if(isShown) {
                    if(footer != null && myLocationBtn != null) {
                        footer.setVisibility(View.GONE);
                        myLocationBtn.setVisibility(View.GONE);
                    }
                    final LinearLayout.LayoutParams searchListViewLayoutParams = (LinearLayout.LayoutParams) mHolder.searchListView.getLayoutParams();
                    // The height is in pixels: the reported available height plus a fixed 650, so
                    // 800 available gives a 1450 px list.
                    searchListViewLayoutParams.height = availableHeight + 650;

                    mHolder.searchListView.setLayoutParams(searchListViewLayoutParams);
                }
                else {
                    if(footer != null && myLocationBtn != null) {
                        footer.setVisibility(View.VISIBLE);
                        myLocationBtn.setVisibility(View.VISIBLE);
                    }
                    final LinearLayout.LayoutParams searchListViewLayoutParams = (LinearLayout.LayoutParams) mHolder.searchListView.getLayoutParams();
                    // Returns the list to wrap-content height once the keyboard is hidden.
                    searchListViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                    mHolder.searchListView.setLayoutParams(searchListViewLayoutParams);
                }
            }
        });

        mCollectoStopList = ManageCollectoStop.getInstance();
        mCollectoStopListFiltered = mCollectoStopList;
        // The adapter filters its own copy of the filtered state, which is why the filter listener
        // and click handler read it back from the adapter.
        mListAdapter = new CollectoStopAdapter(getActivity(), mCollectoStopList);
        mHolder.searchListView.setAdapter(mListAdapter);

        if (mHolder.searchBar != null) {
            mHolder.searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (mHolder != null && mHolder.searchListView != null) {
                        // Gaining focus while the list is hidden shows it; every other case,
                        // including losing focus or gaining it while already visible, hides it.
                        if (hasFocus && mHolder.searchListView.getVisibility() == View.GONE) {
                            mHolder.searchListView.setVisibility(View.VISIBLE);
                        } else {
                            mHolder.searchListView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            mHolder.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyboard(rootView);
                }
            });

            mHolder.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes the adapter's filtered list, not the full list. The stop
                    // is therefore taken from the filtered list as it is at click time.
                    mCollectoStopListFiltered = mListAdapter.getCollectoStopListFiltered();
                    final CollectoStopDetailsDialog collectoStopDetailFragment = CollectoStopDetailsDialog.newInstance(mCollectoStopListFiltered.get(position));
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // fragment.
                    collectoStopDetailFragment.show(getChildFragmentManager(), COLLECTO_DETAIL_DIALOG_TAG);
                }
            });
        }

        return rootView;
    }

    private void hideKeyboard(final View v) {
        // The token of the given view's window identifies which window's soft keyboard to hide.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching here means text set before the fragment resumes, such as restored input, does
        // not start a filter.
        mHolder.searchBar.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onPause() {
        // Detached before pausing so text changes while the fragment is not in the foreground do
        // not start a filter.
        mHolder.searchBar.removeTextChangedListener(mTextWatcher);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view so the filter and focus callbacks see null and stop touching
        // released views.
        mHolder = null;
        super.onDestroyView();
    }

}
