/*
 * Moves a map marker from its current position to a target over 500 ms. It does this by reposting
 * a Runnable on a Handler about every 16 ms. Each frame places the marker by linear interpolation
 * between start and target. Visibility is set only once, on the final frame.
 */
package be.jaltetec.collecto.util;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class AnimationMarker {

    /**
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one, normally the main thread.
     */
    public static void animateMarker(GoogleMap map, final Marker marker, final LatLng toPosition,
                                     final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The start position passes through the current map projection, to screen pixels and back.
        // The starting LatLng is therefore the projected one.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Progress is clamped to 1. For example, 250 ms elapsed gives t = 0.5, which puts
                // the marker halfway. Any frame at or after 500 ms gives exactly the target.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // hideMarker only affects visibility after the motion ends; the marker moves
                    // visibly either way.
                    if (hideMarker) {
                        marker.setVisible(false);

                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }
}
