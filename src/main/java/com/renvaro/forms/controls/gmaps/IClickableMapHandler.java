package com.renvaro.forms.controls.gmaps;

/**
 * Handler notified when the map is clicked.
 */
public interface IClickableMapHandler {
    /**
     * Called when a touch on the map ends, including after drags.
     */
    void onMapClicked();
}
