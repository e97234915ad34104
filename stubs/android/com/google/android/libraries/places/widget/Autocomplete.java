// Stand-in for the Places SDK's Autocomplete: builds the Intent of the search screen and reads the chosen Place from its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    private Autocomplete() {
    }

    /** The chosen place, or null when the screen was left without one. */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent != null ? (Place) intent.getParcelableExtra(AutocompleteActivity.EXTRA_PLACE) : null;
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mMode;
        private final List<Place.Field> mFields;
        private String mCountry;
        private RectangularBounds mLocationBias;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            mMode = mode;
            mFields = fields;
        }

        /** Keeps only addresses in this country (ISO 3166 two-letter code). */
        public IntentBuilder setCountry(String country) {
            mCountry = country;
            return this;
        }

        /** Searches inside these bounds. */
        public IntentBuilder setLocationBias(RectangularBounds bounds) {
            // In the SDK a bias only favours results in the area, but here the bounds are handed
            // to the search screen's Geocoder call.
            mLocationBias = bounds;
            return this;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first");
            }
            String[] fields = new String[mFields.size()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = mFields.get(i).name();
            }
            // EXTRA_MODE is written, but AutocompleteActivity never reads it back.
            Intent intent = new Intent(context, AutocompleteActivity.class)
                    .putExtra(AutocompleteActivity.EXTRA_MODE, mMode.name())
                    .putExtra(AutocompleteActivity.EXTRA_FIELDS, fields)
                    .putExtra(AutocompleteActivity.EXTRA_COUNTRY, mCountry);
            if (mLocationBias != null) {
                intent.putExtra(AutocompleteActivity.EXTRA_BOUNDS, new double[]{
                        mLocationBias.getSouthwest().latitude, mLocationBias.getSouthwest().longitude,
                        mLocationBias.getNortheast().latitude, mLocationBias.getNortheast().longitude});
            }
            return intent;
        }
    }
}
