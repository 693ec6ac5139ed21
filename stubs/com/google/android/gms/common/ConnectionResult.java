// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// Result codes of a Play services check or connection; only the codes the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private ConnectionResult() {
    }
}
