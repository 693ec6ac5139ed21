// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// Told when a SupportMapFragment's GoogleMap is ready (see SupportMapFragment.getMapAsync).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
