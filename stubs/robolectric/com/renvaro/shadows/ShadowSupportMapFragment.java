// Stand-in for the AndroidX map fragment of Google Play services (com.google.android.gms.maps.SupportMapFragment),
// which needs Play services to make its map: see MapFragmentStandIn. getMap() gives tests its map.
package com.renvaro.shadows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {
    private final MapFragmentStandIn standIn = new MapFragmentStandIn();

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return standIn.createView(inflater);
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        standIn.getMapAsync(callback);
    }

    public GoogleMap getMap() {
        return standIn.getMap();
    }
}
