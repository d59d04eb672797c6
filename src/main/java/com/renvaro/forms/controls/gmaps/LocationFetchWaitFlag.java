package com.renvaro.forms.controls.gmaps;

import android.location.Location;

/**
 * Class that allows a thread to sleep whilst waiting for a location, or for a timeout to occur.
 */

public class LocationFetchWaitFlag {
    private volatile boolean locationFound;
    private volatile Location location;
    private volatile boolean failed;

    public LocationFetchWaitFlag() {
        locationFound = false;
        location = null;
        failed = false;
    }

    /**
     * Convenience function to wait until until a location is found.
     * @param timeoutMilliseconds milliseconds maximum the function will wait for.
     * @return True if location found, false if operation timed out.
     */
    public boolean waitUntilLocationFound(long timeoutMilliseconds) {
        long startTime = System.currentTimeMillis();
        // Polls every 200 ms, so the return can lag a result by up to 200 ms. A timeout of 0 or
        // less returns at once, and an interrupt is logged and the wait continues.
        while (!this.isLocationFound() && !this.isFailed() && System.currentTimeMillis() < startTime + timeoutMilliseconds) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // False covers both timeout and failure.
        return this.isLocationFound();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        // A null location is ignored, so locationFound being true implies getLocation() is
        // non-null.
        if (location == null) {
            return;
        } else {
            this.location = location;
            this.locationFound = true;
        }
    }

    public boolean isLocationFound() {
        return locationFound;
    }

    public void setFailed() {this.failed = true;}

    public boolean isFailed() {return failed;}
}
