/*
 * Starts SelectLocationActivity in Robolectric twice and reads the marker from the map held by the
 * SupportMapFragment's shadow. The first test passes a place and a title in the intent, drags the
 * marker, picks the select menu item and reads the place back from the result intent. The second
 * test passes no place but grants fine location and sets a last known GPS fix before the activity
 * is built, so the activity finds the fix when it starts. Both idle the main looper after setup,
 * so map set-up posted to the main thread has run before the map is inspected.
 */
package com.renvaro.forms.controls.gmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvaro.formcontrols.R;
import com.renvaro.forms.PlainApplication;
import com.renvaro.shadows.ShadowGoogleMap;
import com.renvaro.shadows.ShadowSupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * Picking a location on the map screen, with the map that Play services would hand over played by
 * its stand-in (stubs/robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlainApplication.class)
public class SelectLocationActivityTest {

    @Test
    public void theMarkerStartsAtTheGivenPlaceAndWhereItIsDraggedIsReturned() {
        // Latitude and longitude go in as double extras; the result is read back with
        // getDoubleExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)
                .putExtra(SelectLocationActivity.INTENT_ITEM_LATITUDE, 51.5)
                .putExtra(SelectLocationActivity.INTENT_ITEM_LONGITUDE, -0.12)
                .putExtra(SelectLocationActivity.INTENT_ITEM_MARKER_TITLE, "Home");
        // The activity is built from this intent, so the extras are present when it creates the
        // map.
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.select_location_map);
        // The fragment's shadow hands out the GoogleMap it gave the activity. That map's own
        // shadow records its markers and can move them.
        GoogleMap map = ((ShadowSupportMapFragment) Shadow.extract(fragment)).getMap();
        ShadowGoogleMap shownMap = Shadow.extract(map);
        // The marker is taken at index 0: the first marker added to the map.
        Marker marker = shownMap.getMarkers().get(0);
        assertEquals(new LatLng(51.5, -0.12), marker.getPosition());
        assertEquals("Home", marker.getTitle());
        // The camera is centred on the same place as the marker.
        assertEquals(new LatLng(51.5, -0.12), map.getCameraPosition().target);

        // The drag goes through the shadow, so the activity learns the new position the way it
        // would from a real drag.
        shownMap.dragMarker(marker, new LatLng(51.52, -0.1));
        // Picking the select item ends the activity with a result instead of leaving it open.
        shadowOf(activity).clickMenuItem(R.id.menu_select);

        // The result code and intent are read from the activity's shadow after the menu pick.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned values are the dragged position (51.52, -0.1), not the starting one; a
        // delta of 0 demands exact equality.
        assertEquals(51.52, result.getDoubleExtra(SelectLocationActivity.INTENT_ITEM_LATITUDE, 0), 0);
        assertEquals(-0.1, result.getDoubleExtra(SelectLocationActivity.INTENT_ITEM_LONGITUDE, 0), 0);
    }

    // With no place given and the phone's position known, the marker moves to the phone's fix and My Location shows.
    @Test
    public void thePhonesFixMovesTheMarkerAndShowsMyLocation() {
        // The permission is granted before the activity is built, so the grant is already in place
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.48);
        fix.setLongitude(-2.24);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The fix is set on the LocationManager's shadow for the GPS provider, where the activity
        // can read it as the last known location.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // No extras, so no place is given and the marker follows the fix.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class);
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.select_location_map);
        ShadowGoogleMap shownMap = Shadow.extract(((ShadowSupportMapFragment) Shadow.extract(fragment)).getMap());
        // The marker sits at the fix's coordinates.
        assertEquals(new LatLng(53.48, -2.24), shownMap.getMarkers().get(0).getPosition());
        // The current-location menu item is visible in the options menu.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_current_location).isVisible());
    }
}
