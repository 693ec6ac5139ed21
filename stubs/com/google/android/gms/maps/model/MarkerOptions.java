// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// How to build a marker. The app only declares fields of this type, so it carries nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions() {
    }
}
