// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// A marker on the map. The app only names the type (fields, click-listener parameters) and never
// adds one, so it carries nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private Marker() {
    }
}
