// Stand-in for Google Play services FusedLocationProviderApi: the last location known to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    /** Fixes closer in time than this are compared by accuracy instead. */
    private static final long SAME_TIME_MS = 2 * 60 * 1000;

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known fix of the GPS, network and passive providers (the more accurate of
     * two fixes taken within two minutes), or null when there is none or no location permission.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for this provider, or the device lacks it.
                continue;
            }
            if (location != null && (best == null || isBetter(location, best))) {
                best = location;
            }
        }
        return best;
    }

    private static boolean isBetter(Location location, Location best) {
        long delta = location.getTime() - best.getTime();
        if (Math.abs(delta) > SAME_TIME_MS) {
            return delta > 0;
        }
        if (location.hasAccuracy() != best.hasAccuracy()) {
            return location.hasAccuracy();
        }
        return location.hasAccuracy() ? location.getAccuracy() < best.getAccuracy() : delta > 0;
    }
}
