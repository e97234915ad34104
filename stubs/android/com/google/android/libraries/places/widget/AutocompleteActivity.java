// Stand-in for the Places SDK's AutocompleteActivity: a plain search screen that looks the typed text up with Android's Geocoder and returns the picked address as a Place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Views (no resources): the query is android.R.id.edit, the search button android.R.id.button1,
 * the found addresses the list android.R.id.list (rows: address lines), the "No result" text
 * android.R.id.empty.
 */
public class AutocompleteActivity extends Activity {
    static final String EXTRA_PLACE = "com.google.android.libraries.places.PLACE";
    static final String EXTRA_MODE = "com.google.android.libraries.places.MODE";
    static final String EXTRA_FIELDS = "com.google.android.libraries.places.FIELDS";
    static final String EXTRA_COUNTRY = "com.google.android.libraries.places.COUNTRY";
    static final String EXTRA_BOUNDS = "com.google.android.libraries.places.BOUNDS";

    private static final String TAG = "AutocompleteActivity";
    private static final int MAX_RESULTS = 5;

    private EditText mQuery;
    private ListView mList;
    private TextView mNoResult;
    private ArrayAdapter<String> mAdapter;
    private final List<Address> mAddresses = new ArrayList<>();
    /** Counts searches, so that only the answer to the last one is shown. */
    private int mSearchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout bar = new LinearLayout(this);
        mQuery = new EditText(this);
        mQuery.setId(android.R.id.edit);
        mQuery.setHint("Search");
        mQuery.setSingleLine(true);
        mQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A search runs only on the keyboard's search action or the button, unlike the SDK's
        // screen, which lists predictions while the text is typed.
        mQuery.setOnEditorActionListener((view, actionId, event) -> {
            search();
            return true;
        });
        bar.addView(mQuery, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button searchButton = new Button(this);
        searchButton.setId(android.R.id.button1);
        searchButton.setText("Search");
        searchButton.setOnClickListener(view -> search());
        bar.addView(searchButton);
        root.addView(bar);

        mNoResult = new TextView(this);
        mNoResult.setId(android.R.id.empty);
        mNoResult.setText("No result");
        mNoResult.setPadding(0, padding, 0, padding);
        mNoResult.setVisibility(View.GONE);
        root.addView(mNoResult);

        mList = new ListView(this);
        mList.setId(android.R.id.list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(mAddresses.get(position));
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /**
     * Hands the text to the Geocoder, inside the bounds when the caller gave some. Android 13 and
     * later answer through a listener; before that the blocking call runs on a worker thread.
     */
    private void search() {
        final String text = mQuery.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        final int search = ++mSearchCount;
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        final double[] bounds = getIntent().getDoubleArrayExtra(EXTRA_BOUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    showResults(search, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "Geocoder: " + errorMessage);
                    // A failed lookup only shows "No result" here, where the SDK's screen would
                    // finish with RESULT_ERROR and a Status.
                    showResults(search, Collections.<Address>emptyList());
                }
            };
            if (bounds != null) {
                geocoder.getFromLocationName(text, MAX_RESULTS, bounds[0], bounds[1], bounds[2], bounds[3], listener);
            } else {
                geocoder.getFromLocationName(text, MAX_RESULTS, listener);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = bounds != null
                                ? geocoder.getFromLocationName(text, MAX_RESULTS, bounds[0], bounds[1], bounds[2], bounds[3])
                                : geocoder.getFromLocationName(text, MAX_RESULTS);
                    } catch (IOException | IllegalArgumentException e) {
                        Log.e(TAG, "Geocoder: " + e);
                    }
                    showResults(search, addresses != null ? addresses : Collections.<Address>emptyList());
                }
            }).start();
        }
    }

    /** On the main thread: lists the addresses that have coordinates and are in the asked country. */
    private void showResults(final int search, final List<Address> addresses) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (search != mSearchCount || isFinishing()) {
                    return;
                }
                String country = getIntent().getStringExtra(EXTRA_COUNTRY);
                mAddresses.clear();
                List<String> rows = new ArrayList<>();
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    // An address of unknown country is kept.
                    if (country != null && address.getCountryCode() != null
                            && !country.equalsIgnoreCase(address.getCountryCode())) {
                        continue;
                    }
                    mAddresses.add(address);
                    rows.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : name(address));
                }
                mAdapter.clear();
                mAdapter.addAll(rows);
                mNoResult.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Finishes with the address as a Place: named by street and house number, a STREET_ADDRESS
     * when it has a house number, else a ROUTE. Only the fields asked for are filled.
     */
    private void pick(Address address) {
        String[] fieldNames = getIntent().getStringArrayExtra(EXTRA_FIELDS);
        List<String> fields = fieldNames != null ? Arrays.asList(fieldNames) : Collections.<String>emptyList();
        Place.Type type = address.getSubThoroughfare() != null ? Place.Type.STREET_ADDRESS : Place.Type.ROUTE;
        Place place = new Place(
                fields.contains(Place.Field.NAME.name()) ? name(address) : null,
                fields.contains(Place.Field.LAT_LNG.name())
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null,
                fields.contains(Place.Field.TYPES.name()) ? Collections.singletonList(type) : null);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place));
        finish();
    }

    private static String name(Address address) {
        if (address.getThoroughfare() != null) {
            return address.getSubThoroughfare() != null
                    ? address.getThoroughfare() + " " + address.getSubThoroughfare() : address.getThoroughfare();
        }
        if (address.getFeatureName() != null) {
            return address.getFeatureName();
        }
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
    }

    /** Leaving without a pick gives RESULT_CANCELED and an Intent without a place. */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }
}
