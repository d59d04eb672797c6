// Stand-in for Google Play services' ProviderInstaller (com.google.android.gms.security), which needs Play services
// on the phone and fails under Robolectric. installIfNeeded returns at once, as on a phone whose security provider
// is already current; the JVM's own providers stay in place.
package com.renvaro.shadows;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {
    @Implementation
    protected static void installIfNeeded(Context context) {
    }
}
