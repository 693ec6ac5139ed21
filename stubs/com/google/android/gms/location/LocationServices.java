// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// Entry point of the location API: the Api to build a GoogleApiClient with, and the fused
// location provider, which here hands on to Android's LocationManager (see FusedLocationProviderApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
