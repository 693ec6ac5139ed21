// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// Receives the fixes requested through LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
