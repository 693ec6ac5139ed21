// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// The older static availability check; answers as GoogleApiAvailability does (always SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
