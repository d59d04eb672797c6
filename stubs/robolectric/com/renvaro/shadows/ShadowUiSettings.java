// Stand-in for the UI settings of a Google Play services map (com.google.android.gms.maps.UiSettings), which hand
// each change to Play services: here they are kept, with a phone's defaults (gestures and zoom controls on).
package com.renvaro.shadows;

import com.google.android.gms.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UiSettings.class)
public class ShadowUiSettings {
    private boolean gesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    @Implementation
    protected void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    @Implementation
    protected void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    @Implementation
    protected boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }

    @Implementation
    protected boolean isZoomGesturesEnabled() {
        return gesturesEnabled;
    }

    @Implementation
    protected boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
