/*
 * Finds the stop nearest to a location and formats distances for display. The nearest-stop search
 * leaves its result distance in a static field, and getNearestMarkerDistance reads it back. The
 * search must therefore run before that formatter to give a meaningful value. The pairwise method
 * computes its distance on the spot and shares no state.
 */
package be.jaltetec.collecto.util;

import android.location.Location;

import be.jaltetec.collecto.model.CollectoStop;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

public class CollectoDistance {

    /**
     * Shared between the search and the formatter. It holds 0.0 until the first search with a
     * non-null location.
     */
    private static double sMinDistance;

    public static CollectoStop calculateClosestCollectoStop(Location location, List<CollectoStop> collectoStops) {
        CollectoStop nearestMarker = null;
        if (location != null) {

            // Reset only when a location is given. A null location returns null and leaves the
            // previous minimum in place.
            sMinDistance = Double.MAX_VALUE;

            for (CollectoStop collectoStop : collectoStops) {
                Location markerLocation = new Location("loc");
                markerLocation.setLatitude(collectoStop.getLatitude());
                markerLocation.setLongitude(collectoStop.getLongitude());
                // Ties keep the earlier stop, because the comparison is strict. An empty list
                // returns null and leaves the minimum at Double.MAX_VALUE.
                if (markerLocation.distanceTo(location) < sMinDistance) {
                    sMinDistance = markerLocation.distanceTo(location);
                    nearestMarker = collectoStop;
                }
            }
        }

        return nearestMarker;
    }

    public static String getNearestMarkerDistance() {
        // Metres are truncated to an int, and Double.MAX_VALUE becomes Integer.MAX_VALUE, which is
        // then shown as 2147483.
        int distance = (int) sMinDistance;
        // Below 1000 m the value is divided by 1000 and formatted with at most one decimal in the
        // default locale, so 750 m becomes 0.75 before rounding. From 1000 m up, integer division
        // truncates, so 2999 m gives "2".
        return distance < 1000 ? new DecimalFormat("##.#").format((double) distance / 1000)
                : String.valueOf(distance / 1000);
    }

    public static String getMarkerDistance(LatLng userPosition, LatLng collectoPosition) {
        Location userLastLocation = new Location("");
        userLastLocation.setLongitude(userPosition.longitude);
        userLastLocation.setLatitude(userPosition.latitude);

        Location markerLocation = new Location("");
        markerLocation.setLongitude(collectoPosition.longitude);
        markerLocation.setLatitude(collectoPosition.latitude);

        int distance = (int) userLastLocation.distanceTo(markerLocation);
        return distance < 1000 ? new DecimalFormat("##.#").format((double) distance / 1000)
                : String.valueOf(distance / 1000);
    }
}
