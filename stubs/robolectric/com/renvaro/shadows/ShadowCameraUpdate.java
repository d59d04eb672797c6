// Stand-in for a camera move of Google Play services maps (com.google.android.gms.maps.CameraUpdate), which wraps
// an object of Play services: here it holds the camera position that ShadowCameraUpdateFactory made it for.
package com.renvaro.shadows;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CameraUpdate.class)
public class ShadowCameraUpdate {
    private CameraPosition position;

    static CameraUpdate to(CameraPosition position) {
        CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
        ((ShadowCameraUpdate) Shadow.extract(update)).position = position;
        return update;
    }

    CameraPosition getPosition() {
        return position;
    }
}
