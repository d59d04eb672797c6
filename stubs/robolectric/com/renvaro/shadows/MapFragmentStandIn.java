// Stand-in for what the map fragments of Google Play services (MapFragment, SupportMapFragment) need Play services
// for, held by the shadows of both. The fragment's view is a plain clickable FrameLayout in place of the drawn map,
// and getMapAsync hands the callback, on the main looper as on a phone, a ShadowGoogleMap shown in that view.
package com.renvaro.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapFragmentStandIn {
    private View mapView;
    private GoogleMap map;

    View createView(LayoutInflater inflater) {
        // It takes touches, as a drawn map does.
        mapView = new FrameLayout(inflater.getContext());
        mapView.setClickable(true);
        return mapView;
    }

    void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
    }

    GoogleMap getMap() {
        if (map == null) {
            map = ShadowGoogleMap.newMap(mapView);
        }
        return map;
    }
}
