// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// The fused location provider, handing on to Android's LocationManager: requestLocationUpdates
// listens to the GPS provider (no closer than the request's fastest interval) on the caller's
// looper and forwards each android.location.Location fix to the gms LocationListener.
// removeLocationUpdates, or disconnecting the client, stops it. Under Robolectric a test feeds
// fixes with ShadowLocationManager.simulateLocation.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    /** One listener's hand-on from LocationManager to the gms listener. */
    private final class Forwarder implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener target;

        Forwarder(LocationManager manager, LocationListener target) {
            this.manager = manager;
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }

        void stop() {
            manager.removeUpdates(this);
            if (forwarders.get(target) == this) {
                forwarders.remove(target);
            }
        }
    }

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** A listener already registered is moved to the new request, as the real API does. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        stopForwarding(listener);
        LocationManager manager = (LocationManager)
                client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final Forwarder forwarder = new Forwarder(manager, listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getFastestInterval(), 0f, forwarder, looper);
        forwarders.put(listener, forwarder);
        client.addDisconnectAction(forwarder::stop);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        stopForwarding(listener);
    }

    private void stopForwarding(LocationListener listener) {
        Forwarder old = forwarders.get(listener);
        if (old != null) {
            old.stop();
        }
    }
}
