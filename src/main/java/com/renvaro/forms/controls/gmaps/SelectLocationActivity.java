/*
 * Lets the user pick a location by dragging a marker on a map and returns its coordinates to the
 * caller. When the map is ready, it centres a draggable marker on the location from the intent and
 * starts a one-shot location listener. A device fix is stored, moves the marker only when the
 * caller passed no location, and reveals a menu item that jumps to it. The select item returns the
 * marker position with RESULT_OK, and up navigation returns RESULT_CANCELED.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renvaro.formcontrols.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Activity Class descendant that overrides onCreate and onCreateOptionsMenu for the custom menu Bar
 * 
 * @see android.app.Activity#onCreateOptionsMenu(Menu menu)
 */
public class SelectLocationActivity extends AppCompatActivity implements ILocationCallbackHandler, GoogleMap.OnMarkerDragListener {
    /**
     * The latitude and longitude keys serve both ways: they are read from the starting intent and
     * written into the result intent.
     */
    public static final String INTENT_ITEM_LATITUDE = "Latitude";
    public static final String INTENT_ITEM_LONGITUDE = "Longitude";
    public static final String INTENT_ITEM_MARKER_TITLE = "TitleRef";
    public static final String INTENT_ITEM_TITLE_STRING_REF = "ActivityTitleRef";

    private static final String TAG = "SelectLocationActivity";

    private SimpleNetworkLocationListener locationListener;

    private boolean gpsCoordsLoaded;
    /**
     * Set only when both coordinate extras are present; while it is set, device fixes no longer
     * move the marker.
     */
    private LatLng existingLocation;
    private LatLng homeLocation;
    /**
     * Latest device fix; null until one arrives, and the current-location menu item stays hidden
     * while it is null.
     */
    private LatLng currentLocation;

    private Marker marker;

    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Falls back to the default title string when the caller passes no resource id.
        int titleId = getIntent().getIntExtra(INTENT_ITEM_TITLE_STRING_REF, R.string.select_location_map);
        String title = getResources().getString(titleId);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.select_location_map);

        // map, marker and locationListener are all first assigned in this callback, so before it
        // runs they are null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                if (getIntent().hasExtra(INTENT_ITEM_LATITUDE) && getIntent().hasExtra(INTENT_ITEM_LONGITUDE)) {
                    existingLocation = new LatLng(getIntent().getDoubleExtra(INTENT_ITEM_LATITUDE, 0),
                            getIntent().getDoubleExtra(INTENT_ITEM_LONGITUDE, 0));
                }
                // Uses the same keys as existingLocation with 0 defaults, so with no extras both
                // coordinates are 0.
                homeLocation = new LatLng(getIntent().getDoubleExtra(INTENT_ITEM_LATITUDE, 0),
                        getIntent().getDoubleExtra(INTENT_ITEM_LONGITUDE, 0));

                // Both values come from the same extras, so the centre is those coordinates, or
                // (0, 0) when none were passed.
                LatLng center = existingLocation != null ? existingLocation : homeLocation;
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(center, 15);
                map.animateCamera(cu);
                marker = map.addMarker(new MarkerOptions().position(center)
                        .title(getIntent().getStringExtra(INTENT_ITEM_MARKER_TITLE))
                        .snippet(getString(R.string.mapmarker_hold_and_drag))
                        .draggable(true));
                map.setOnMarkerDragListener(SelectLocationActivity.this);

                // The field is assigned before beginListening because a recent cached fix makes
                // beginListening call onLocationChanged directly, and that method calls
                // stopListening on this field.
                locationListener = new SimpleNetworkLocationListener(SelectLocationActivity.this, SelectLocationActivity.this);
                locationListener.beginListening();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_location_actions, menu);
        MenuItem currentLocationMenuItem = menu.findItem(R.id.menu_current_location);
        // Hidden on inflation; onPrepareOptionsMenu shows it after onLocationChanged sets
        // currentLocation and invalidates the menu.
        currentLocationMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentLocationMenuItem = menu.findItem(R.id.menu_current_location);
        currentLocationMenuItem.setVisible(currentLocation != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_current_location) {
            // Only reachable once currentLocation is set, since the item is invisible before that.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLocation, 15);
            map.animateCamera(cu);
            marker.setPosition(currentLocation);
            return true;
        }

        if (id == R.id.menu_home_location) {
            if (marker == null) {
                return true;
            }
            CameraUpdate cu2 = CameraUpdateFactory.newLatLngZoom(homeLocation, 15);
            map.animateCamera(cu2);
            marker.setPosition(homeLocation);
            return true;
        }

        if (id == R.id.menu_select) {
            if (marker == null) {
                return true;
            }
            // The result is the marker's current position, which may have been dragged, not any
            // stored field.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(INTENT_ITEM_LATITUDE, marker.getPosition().latitude);
            returnIntent.putExtra(INTENT_ITEM_LONGITUDE, marker.getPosition().longitude);
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }

        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (locationListener != null) {
            locationListener.stopListening();
        }
        super.onDestroy();
    }

    /**
     * The activity finishes instead of saving state, so it is closed rather than restored when the
     * system would recreate it.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        this.finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {

            this.gpsCoordsLoaded = true;
            this.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

            // A caller-supplied location takes priority; in that case the fix only enables the
            // current-location menu item.
            if (existingLocation == null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLocation, 15);
                map.animateCamera(cu);
                marker.setPosition(currentLocation);
            }

            // One fix is enough here; the listener also drops its callback after the first
            // delivery.
            this.locationListener.stopListening();
            // Triggers onPrepareOptionsMenu, which now shows the current-location item.
            ActivityCompat.invalidateOptionsMenu(this);

        } catch (Exception ex) {
            // Any exception is logged as a warning instead of propagating back into the location
            // listener.
            EventLog.logException(LogSeverity.Warning, ex, "LOCATION_SERVICE error");
        }
    }

    @Override
    public void onLocationFetchFailed() {
        // No fallback is tried; the marker stays where the caller's coordinates put it.
        this.locationListener.stopListening();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Log.v(TAG, "onMarkerDragEnd");

        // Copies the position only when the dragged marker is a different object; the stored
        // marker moves by itself when it is the one dragged.
        if (this.marker != marker) {
            this.marker.setPosition(marker.getPosition());
        }
    }
}
