// Stand-in for Google Maps LatLngBounds: a latitude/longitude rectangle, built from the points it must hold.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /** The west longitude may be greater than the east one when the bounds cross 180°. */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double mSouth = Double.NaN;
        private double mNorth;
        private double mWest;
        private double mEast;

        public Builder() {
        }

        /** Widens the bounds to hold the point, on the side of 180° that grows them least. */
        public Builder include(LatLng point) {
            if (Double.isNaN(mSouth)) {
                mSouth = mNorth = point.latitude;
                mWest = mEast = point.longitude;
                return this;
            }
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            double lng = point.longitude;
            boolean inside = mWest <= mEast ? (lng >= mWest && lng <= mEast) : (lng >= mWest || lng <= mEast);
            if (!inside) {
                double growWest = ((mWest - lng) % 360.0 + 360.0) % 360.0;
                double growEast = ((lng - mEast) % 360.0 + 360.0) % 360.0;
                if (growWest < growEast) {
                    mWest = lng;
                } else {
                    mEast = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(mSouth)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
