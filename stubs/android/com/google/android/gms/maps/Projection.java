// Stand-in for Google Maps Projection: Web-Mercator conversion between LatLng and pixels of the MapView, for one camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    /** Size of the whole world at zoom 0, in dp (one 256 dp tile). */
    static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double mCenterX;
    private final double mCenterY;
    private final double mWorldSize;
    private final int mWidth;
    private final int mHeight;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        mCenterX = mercatorX(target.longitude);
        mCenterY = mercatorY(target.latitude);
        mWorldSize = worldSize(zoom, density);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - mCenterX;
        // Takes the copy of the world nearest to the camera.
        dx -= Math.floor(dx + 0.5);
        double dy = mercatorY(location.latitude) - mCenterY;
        return new Point((int) Math.round(mWidth / 2.0 + dx * mWorldSize),
                (int) Math.round(mHeight / 2.0 + dy * mWorldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mCenterX + (point.x - mWidth / 2.0) / mWorldSize;
        double y = mCenterY + (point.y - mHeight / 2.0) / mWorldSize;
        return new LatLng(latitude(Math.max(0.0, Math.min(1.0, y))), (x - 0.5) * 360.0);
    }

    static double worldSize(float zoom, float density) {
        return TILE_SIZE * density * Math.pow(2.0, zoom);
    }

    /** x in [0, 1) from west to east. */
    static double mercatorX(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    /** y in [0, 1] from north to south. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0)) / (2.0 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - mercatorY) * 2.0 * Math.PI)) - Math.PI / 2.0);
    }
}
