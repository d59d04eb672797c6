/*
 * Callbacks for a location lookup: either a fix arrived or the lookup failed.
 */
package com.renvaro.forms.controls.gmaps;

import android.location.Location;

/**
 * Callbackhandler for listeners.
 */
public interface ILocationCallbackHandler {
    void onLocationChanged(Location location);
    void onLocationFetchFailed();
}
