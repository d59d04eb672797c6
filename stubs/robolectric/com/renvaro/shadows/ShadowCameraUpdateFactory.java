// Stand-in for com.google.android.gms.maps.CameraUpdateFactory, which needs Play services to be initialised:
// newLatLngZoom makes a ShadowCameraUpdate to that place and zoom.
package com.renvaro.shadows;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraUpdateFactory.class)
public class ShadowCameraUpdateFactory {
    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return ShadowCameraUpdate.to(CameraPosition.fromLatLngZoom(latLng, zoom));
    }
}
