// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// The map's UI settings (controls, gestures). The app only fetches it and sets nothing, so it
// carries nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }
}
