// Stand-in for the Places SDK's Places: keeps the API key; place search itself goes to Android's Geocoder (see widget.AutocompleteActivity).
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String sApiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static boolean isInitialized() {
        return sApiKey != null;
    }

    /** The app keeps no client: this only checks that initialize came first. */
    public static void createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first");
        }
    }
}
