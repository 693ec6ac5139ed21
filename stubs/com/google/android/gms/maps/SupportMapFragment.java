// Stands in for Google Play services, which cannot run here (Robolectric has no Play services app).
// A map fragment with no tiles: its view is a plain solid-colour placeholder, and getMapAsync
// hands the fragment's one GoogleMap to the callback on the main looper (asynchronously, as the
// real fragment does) while the fragment is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private static final int PLACEHOLDER_COLOR = 0xffe8e4dc; // a plain land colour

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
        return placeholder;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) {
                    return; // detached before the map came up: there is no map to hand out
                }
                if (map == null) {
                    map = new GoogleMap(context.getApplicationContext());
                }
                callback.onMapReady(map);
            }
        });
    }
}
