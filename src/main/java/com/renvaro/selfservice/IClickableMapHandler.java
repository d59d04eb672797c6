package com.renvaro.selfservice;

/**
 * An interface for Activities that wish to respond to clicks on a map.
 */

public interface IClickableMapHandler {

    /**
     * A callback that the Activity can use when the map has been clicked on.
     */
    void onMapClicked();

}
