// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// A polyline GoogleMap.addPolyline put on the map; it keeps the options it was made from. Nothing
// is drawn.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    /** Stand-in only: the real class is made by the map's renderer. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
