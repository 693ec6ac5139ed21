// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// Names an API a GoogleApiClient is built with (e.g. LocationServices.API); it carries only its name.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
