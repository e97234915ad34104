// Stand-in for Google Maps Marker: a point on a map, with its image, visibility and info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Implemented by the map that owns the marker (the stand-in's own link between packages). */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner mOwner;
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private boolean mVisible = true;

    /** Made by GoogleMap.addMarker. */
    public Marker(Owner owner, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOwner.onMarkerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** A hidden marker also loses its info window. */
    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            mOwner.hideInfoWindow(this);
        }
        mOwner.onMarkerChanged(this);
    }

    public void showInfoWindow() {
        mOwner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mOwner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mOwner.isInfoWindowShown(this);
    }
}
