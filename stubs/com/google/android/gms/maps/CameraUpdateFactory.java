// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// Makes CameraUpdates; only the "look at this point at this zoom" move the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
