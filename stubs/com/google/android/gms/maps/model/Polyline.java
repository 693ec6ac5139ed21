// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// A polyline GoogleMap.addPolyline put on the map; it keeps the points, width and colour it was
// given so they can be read back. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Stand-in only: the real class is made by the map's renderer. */
    public Polyline(PolylineOptions options) {
        points = options.getPoints();
        width = options.getWidth();
        color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
