// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// A source of fixes for the map's my-location layer. The app implements it but never hands one
// to the map, so the stand-in map never calls activate/deactivate.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
