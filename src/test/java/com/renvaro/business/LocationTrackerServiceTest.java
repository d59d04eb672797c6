package com.renvaro.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.renvaro.selfservice.SignedIn;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Location tracking for a user whose GPSEnabled property is on: sign-in starts the tracker, which
 * sends the device's fixes to the GPS service of the stand-in in batches.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerServiceTest {

    @Test
    public void signInStartsTrackingAndFixesAreSentInBatches() throws Exception {
        SignedIn.startServer();
        // The properties are set before signing in, because the sign-in reads them.
        StandInServer.getState().setUserProperty("alice", "GPSEnabled", "true");
        StandInServer.getState().setUserProperty("alice", "GPSPollFrequency", "5");
        StandInServer.getState().setUserProperty("alice", "GPSBatchSize", "2");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignedIn.signIn("alice", "Rainbow42");

        Intent started = null;
        // Started services are matched by class name; if the tracker was started more than once,
        // the last intent is kept.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            if (LocationTrackerService.class.getName().equals(service.getComponent().getClassName())) {
                started = service;
            }
        }
        assertNotNull(started);
        assertEquals("2", started.getStringExtra("GPSBatchSize"));
        // The host creates the service it was asked for, as the system would.
        Robolectric.buildService(LocationTrackerService.class, started).create().startCommand(0, 1);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fixes simulated before a listener is registered would reach no one, so the test waits
        // for the listener first.
        SignedIn.waitFor("the tracker to listen for fixes",
                () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(locations).simulateLocation(fix(51.5072, -0.1276, 0));
        shadowOf(locations).simulateLocation(fix(51.5080, -0.1281, 1));
        shadowOf(locations).simulateLocation(fix(51.5091, -0.1290, 2));

        SignedIn.waitFor("the batch at the GPS service", () -> StandInServer.getState().getGpsCoordinates().size() == 2);
        // The third fix waits for the next batch.
        Thread.sleep(500);
        List<ServerState.GpsCoordinate> sent = StandInServer.getState().getGpsCoordinates();
        // Still two after the pause, so the third fix was not sent on its own.
        assertEquals(2, sent.size());
        assertEquals("alice", sent.get(0).getOperativeName());
        // Coordinates arrive as strings; 51.5072 is the first fix's latitude and -0.1281 the
        // second fix's longitude, so the batch keeps the order the fixes came in.
        assertEquals(51.5072, Double.parseDouble(sent.get(0).getLatitude()), 1e-9);
        assertEquals(-0.1281, Double.parseDouble(sent.get(1).getLongitude()), 1e-9);
    }

    /** A fix a minute after the one before. */
    private static Location fix(double latitude, double longitude, int minute) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        // Wall time moves 60000 ms per minute and elapsed time 60000000000 ns per minute, both
        // computed as long values.
        location.setTime(System.currentTimeMillis() + minute * 60000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + minute * 60000000000L);
        return location;
    }
}
