// Stand-in for Google Play services LocationServices: the location API, served by Android's own LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final GoogleApiClient.Api API = new GoogleApiClient.Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
