package com.renvaro.forms.controls.gmaps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Class that handles making a 'immediate' location request, and calling a callback function when it's finished.
 */
public class ImmediateLocationSubscriptionThread extends Thread implements ILocationCallbackHandler {
  private LocationFetchWaitFlag waitflag;
  private Looper mLooper;
  private SimpleNetworkLocationListener listener;
  private boolean finished = false;

  /**
   * Instances are created only through getLocationWaitForResult.
   */
  private ImmediateLocationSubscriptionThread(Context context, LocationFetchWaitFlag flag) {
    this.waitflag = flag;

    listener = new SimpleNetworkLocationListener(context, this);
  }

	/**
	 * Static method for finding a device location. This is done in a way which
     * is safe to call from any thread.
     *
     * @param parentApp the context used to access the location service
     * @param handler the (UI) handler to post the callback to when the location is ready.
	 * @param callback the callback containing the location which has been found 
	 * @param timeoutMilliseconds maximum time to wait for a location fix
	 */
	public static void getLocationWaitForResult(Context parentApp, final Handler handler, final ILocationCallbackHandler callback, long timeoutMilliseconds) {
        // We'll block here waiting for location fix to be found.
        final LocationFetchWaitFlag waitflag = new LocationFetchWaitFlag();

        // Kick off the location tracking.
        final ImmediateLocationSubscriptionThread subscriptionThread = new ImmediateLocationSubscriptionThread(parentApp, waitflag);
        // This thread runs its own Looper, so listener callbacks are delivered there rather than
        // on the caller's thread.
        subscriptionThread.start();

        final long timeout = timeoutMilliseconds;

        // Spawn a second thread to monitor that for that waitlocation to be returned, and
        // run the original callback on the UI later on.
        new Thread(){
            @Override
            public void run() {
                // Polls until a fix arrives, a failure is flagged, or the timeout passes; failure
                // and timeout both take the fallback below.
                waitflag.waitUntilLocationFound(timeout);

                // Stop listening for location updates.
                subscriptionThread.finish();

                if (waitflag.isLocationFound()) {
                    Location locationFound = waitflag.getLocation();
                    postCallback(handler, callback, locationFound);
                } else {
                    LocationManager locationManager = (LocationManager) parentApp.getSystemService(Context.LOCATION_SERVICE);
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Location location;
                    // Picks the newer last-known fix, e.g. GPS time 1000 and network 2000 gives
                    // network. If both are null, location is null and the callback gets
                    // onLocationFetchFailed.
                    if (gpsLocation == null || (netLocation != null && netLocation.getTime() > gpsLocation.getTime())) {
                        // Use the more recent of the last known locations.
                        location = netLocation;
                    } else {
                        location = gpsLocation;
                    }
                    postCallback(handler, callback, location);
                }
            }
        }.start();
	}

    /**
     * With a handler, this re-posts itself with a null handler so the callback runs on the
     * handler's thread. With no handler, it runs on the calling thread.
     */
    private static void postCallback(Handler handler, final ILocationCallbackHandler callback, final Location location) {
        if (handler != null) {
            handler.post(new java.lang.Runnable() {
                @Override
                public void run() {
                    postCallback(null, callback, location);
                }
            });
        } else if (location == null) {
            callback.onLocationFetchFailed();
        } else {
            callback.onLocationChanged(location);
        }
    }

    public LocationFetchWaitFlag getControlFlag() {
        return waitflag;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run() {
        // The Looper must exist before beginListening, because location updates are registered
        // against this thread's Looper. loop() blocks until finish quits it.
        Looper.prepare();
        mLooper = Looper.myLooper();
        listener.beginListening();
        Looper.loop();
    }

    /**
     * Both the listener and the monitor thread call this, so it is synchronized and stops only
     * once. mLooper stays null until run() has started.
     */
    public synchronized void finish() {
    	if (finished) {
    		return;
    	}
    	if (mLooper != null) {
    		mLooper.quit();
    	}
    	listener.stopListening();
        finished = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix wins and later ones are ignored.
        if (!waitflag.isLocationFound()) {
            waitflag.setLocation(location);
            finish();
        }
    }

    @Override
    public void onLocationFetchFailed() {
        // Flagging failure ends the monitor's wait early instead of running to the timeout.
        waitflag.setFailed();
        finish();
    }
}
