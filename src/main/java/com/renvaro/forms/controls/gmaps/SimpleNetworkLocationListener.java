/*
 * Fetches a single device location and hands it to a callback. beginListening first accepts a
 * cached GPS fix, then a cached network fix, if either is under 30 seconds old. Otherwise it
 * subscribes to updates from both providers. The first fix that reaches onLocationChanged
 * unsubscribes the listener and is passed on, and then the callback is cleared so later fixes are
 * ignored.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.Date;

/**
 * Instance of a location listener that can be used to fire off a request from the manager.
 */
public class SimpleNetworkLocationListener implements LocationListener {
    //The minimum time between updates in milliseconds
    private static final long MIN_TIME = 400;
    //The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE = 0;

    /**
     * Assigned only in beginListening, so stopListening needs beginListening to have run first.
     */
    private LocationManager locationManager;
    private Context context;
    private ILocationCallbackHandler callback;

    public SimpleNetworkLocationListener(Context context, ILocationCallbackHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Calling manager to begin listening to location updates from the framework.
     */
    public void beginListening() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // For example, a GPS fix taken 12000 ms ago is delivered at once, while one taken
            // 45000 ms ago falls through to the network check.
            if (gpsLocation != null && new Date().getTime() - gpsLocation.getTime() < 30000) {
                onLocationChanged(gpsLocation); // To fetch GPS location directly
            return;
            }
            Location networkLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (networkLocation != null && new Date().getTime() - networkLocation.getTime() < 30000) {
            onLocationChanged(networkLocation); // To fetch Network location directly
            return;
            }

            // A GPS subscription failure is logged separately so the network subscription below
            // still runs.
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (Exception ex) {
                EventLog.logException(LogSeverity.Warning, ex, "LOCATION_SERVICE error");
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

        } catch (Exception ex) {
            EventLog.logException(LogSeverity.Warning, ex, "LOCATION_SERVICE error");
        }
    }

    public void stopListening() {
        locationManager.removeUpdates(this);
    }

    /**
     * Synchronized so that checking and clearing callback happens as one step, whether the call
     * comes from beginListening or from the framework.
     */
    @Override
    public synchronized void onLocationChanged(Location location) {
        if (callback != null) {
            try {
                // Updates are removed before the callback runs, so no further fixes arrive while
                // the callback handles this one.
                locationManager.removeUpdates(this);
                callback.onLocationChanged(location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even if the callback throws, so delivery is one-shot; nothing restores
                // it, so a second beginListening delivers nothing.
                callback = null;
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
