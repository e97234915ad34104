// Stand-in for Google Maps GoogleMap: keeps the markers, camera, listeners and info window of a MapView (no tiles are drawn).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = MIN_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mOnMapClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    Marker mInfoWindowMarker;

    private final Marker.Owner mMarkerOwner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(Marker marker) {
            mMapView.refresh();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (mMarkers.contains(marker) && marker.isVisible()) {
                showInfoWindowOf(marker);
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (mInfoWindowMarker == marker) {
                mInfoWindowMarker = null;
                mMapView.setInfoWindow(null);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return mInfoWindowMarker == marker;
        }
    };

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkerOwner, options);
        mMarkers.add(marker);
        mMapView.refresh();
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mMapView.setInfoWindow(null);
        mMapView.refresh();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Nothing is drawn, so the camera goes to its end at once. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public Projection getProjection() {
        return new Projection(mTarget, mZoom, mMapView.getWidth(), mMapView.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The type is only stored and changes nothing, since no tiles are drawn here; Google Maps
     * switches the style of the tiles it shows.
     */
    public void setMapType(int type) {
        mMapType = type;
    }

    /**
     * Only a flag is stored here: no location dot or button appears and no permission is checked,
     * whereas Google Maps throws SecurityException when this is enabled without a location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    private void apply(CameraUpdate update) {
        if (update.mBounds != null) {
            fitBounds(update.mBounds, update.mPadding);
        } else {
            mTarget = update.mTarget;
            if (!Float.isNaN(update.mZoom)) {
                mZoom = clampZoom(update.mZoom);
            }
        }
        mMapView.refresh();
    }

    /** Centres the bounds and takes the greatest zoom that shows them inside the padding. */
    private void fitBounds(LatLngBounds bounds, int padding) {
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size is 0: the map view has not been laid out yet");
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double tile = Projection.worldSize(0f, density());
        double zoomX = zoomToFit(Math.max(1, width - 2 * padding), (east - west) * tile);
        double zoomY = zoomToFit(Math.max(1, height - 2 * padding), (south - north) * tile);
        mZoom = clampZoom((float) Math.min(zoomX, zoomY));
        mTarget = new LatLng(Projection.latitude((north + south) / 2.0), ((west + east) / 2.0 - 0.5) * 360.0);
    }

    private static double zoomToFit(int pixels, double spanAtZoom0) {
        return spanAtZoom0 <= 0 ? MAX_ZOOM : Math.log(pixels / spanAtZoom0) / Math.log(2.0);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private float density() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    /** Moves the camera target by a drag of (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        Point center = new Point(Math.round(mMapView.getWidth() / 2f + dx),
                Math.round(mMapView.getHeight() / 2f + dy));
        mTarget = getProjection().fromScreenLocation(center);
        mMapView.refresh();
    }

    /**
     * A tap at (x, y) on the map view: a tap on a marker's image shows its info window and centres
     * the camera on it; a tap elsewhere hides the info window and reaches the map click listener.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker tapped = null;
        double best = Double.MAX_VALUE;
        for (Marker marker : mMarkers) {
            if (!marker.isVisible()) {
                continue;
            }
            Point anchor = projection.toScreenLocation(marker.getPosition());
            int[] size = iconSize(marker);
            // The image stands on its position: centred horizontally, above it vertically.
            if (x >= anchor.x - size[0] / 2f && x <= anchor.x + size[0] / 2f
                    && y >= anchor.y - size[1] && y <= anchor.y) {
                double distance = Math.hypot(x - anchor.x, y - anchor.y);
                if (distance <= best) {
                    best = distance;
                    tapped = marker;
                }
            }
        }
        if (tapped != null) {
            showInfoWindowOf(tapped);
            mTarget = tapped.getPosition();
            mMapView.refresh();
        } else {
            mMarkerOwner.hideInfoWindow(mInfoWindowMarker);
            if (mOnMapClickListener != null) {
                mOnMapClickListener.onMapClick(
                        projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
            }
        }
    }

    /** Width and height in pixels of the marker's image, or of a 24x40 dp pin when it has none. */
    int[] iconSize(Marker marker) {
        Bitmap bitmap = iconBitmap(marker);
        if (bitmap != null) {
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        }
        return new int[]{Math.round(24 * density()), Math.round(40 * density())};
    }

    Bitmap iconBitmap(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap(mMapView.getContext()) : null;
    }

    /**
     * Asks the adapter for the whole window, then for its contents (shown in a plain frame). With
     * neither, no window is shown.
     */
    private void showInfoWindowOf(final Marker marker) {
        // With no adapter, or one that returns null from both methods, Google Maps falls back to
        // its default window showing the marker's title and snippet; this stub shows no window at
        // all.
        View window = null;
        boolean framed = false;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
                framed = true;
            }
        }
        if (window == null) {
            mMarkerOwner.hideInfoWindow(mInfoWindowMarker);
            return;
        }
        mInfoWindowMarker = marker;
        mMapView.setInfoWindow(mMapView.new InfoWindowFrame(window, framed, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        }));
    }
}
