// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory, which needs Play services to be
// initialised: defaultMarker() hands back a descriptor naming the default marker image.
package com.renvaro.shadows;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BitmapDescriptorFactory.class)
public class ShadowBitmapDescriptorFactory {
    @Implementation
    protected static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(ObjectWrapper.wrap("defaultMarker"));
    }
}
