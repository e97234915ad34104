/*
 * Reports whether either the GPS or the network location provider is enabled. One of them is
 * enough.
 */
package be.jaltetec.collecto.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationServiceChecking {

    public static boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
