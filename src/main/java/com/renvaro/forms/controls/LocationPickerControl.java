/*
 * Lets a form user set a latitude/longitude pair in one of three ways: from the device's current
 * position, from a location an ILocationProvider returns for the key "Predefined", or by picking a
 * point in SelectLocationActivity. The pair is shown as a marker on a small Google map that can't
 * be panned or zoomed. The button, picker and current-location paths all write
 * lastHeldLatitude/lastHeldLongitude, redraw the single marker through updateMapMarker and fire a
 * value-changed event. Current-location fetches need ACCESS_FINE_LOCATION. Without it, the control
 * asks its IFormRendererHost for the permission, records which method asked, and
 * onRequestPermissionsResult reruns that method once the permission is granted. The map exists
 * only after show() and onMapReady, so coordinates set earlier are held and drawn when the map
 * arrives.
 */
package com.renvaro.forms.controls;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvaro.formcontrols.R;
import com.renvaro.forms.controls.gmaps.ClickableMapFragment;
import com.renvaro.forms.controls.gmaps.IClickableMapHandler;
import com.renvaro.forms.controls.gmaps.ILocationCallbackHandler;
import com.renvaro.forms.controls.gmaps.ImmediateLocationSubscriptionThread;
import com.renvaro.forms.controls.gmaps.SelectLocationActivity;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.formelements.utils.ILocationProvider;
import com.renvaro.forms.rendering.IFormRendererHost;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * This control provides the facility to obtain latitude and longitude.
 * Options include using the current GPS location and choosing a predefined
 * location. A map is provided to make the user aware of what location is
 * being used.
 */
public class LocationPickerControl extends LabelControl implements IFormControlWithActivityResult, IClickableMapHandler,
        IFormControlWithPermissionRequest {
    private static final String TAG = LocationPickerControl.class.getSimpleName();
    private static final int TIME_TO_WAIT_FOR_LOCATION = 10 * 1000; // 10 seconds
    /**
     * Created in inflateView, so it is bound to the looper of the thread that inflates the view.
     * tryAndUpdateToCurrentLocation hands this field to the location fetch, so inflateView must
     * have run before that method is called.
     */
    private Handler handler;

    // This records the latest location that was settled on by the user (either
    // using the button to go to the map or retrieve their current location).
    private Double lastHeldLatitude = null;
    private Double lastHeldLongitude = null;
    /**
     * Used as the marker's title and sent to the picker activity as "TitleRef". setMarkerTitle
     * redraws the marker so a new title shows at once.
     */
    private String markerTitle = null;
    /**
     * Read when the current-location button is clicked. If true, a successful fetch goes on to
     * open the map picker, starting at the fetched point.
     */
    private boolean clickingCurrentLocationOpensMap = false;
    /**
     * If true, a successful predefined lookup goes on to open the map picker, starting at that
     * location.
     */
    private boolean clickingPredefLocationOpensMap = false;
    private Button currentLocationButton;
    private Button predefLocationButton;
    /**
     * Stays null until onMapReady runs. updateMapMarker does nothing while it is null, and show()
     * uses null to decide whether to create the map fragment.
     */
    private GoogleMap mapControl;
    /**
     * Holds the one marker currently on the map, so it can be removed before a new one is added.
     */
    private Marker mapMarker;
    private String elementId;

    private static final int SELECT_LOCATION_REQUEST = 1;
    private ILocationProvider provider;
    /**
     * Name of the method that triggered the permission request. onRequestPermissionsResult
     * switches on this string to resume that method, so the strings must match the case labels
     * there.
     */
    private String _callingMethod;

    public LocationPickerControl(Fragment fragment) {
        super(fragment);
    }

    public void setLocationProvider(ILocationProvider provider) {
        this.provider = provider;
    }

    public Geocoder getGeocoder() {
        return new Geocoder(getActivity());
    }

    @Override
    protected View inflateView(final Activity activity) {
        handler = new Handler();

        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_gps, null);
        setLabelView((TextView) layout.findViewById(R.id.element_label));

        this.currentLocationButton = (Button) layout.findViewById(R.id.button_here);
        this.predefLocationButton = (Button) layout.findViewById(R.id.button_home);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickCurrentLocation();
            }
        });
        predefLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickPredefLocation(v);
            }
        });

        return layout;
    }

    @Override
    public void onMapClicked() {
        Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }
        // The picker's answer comes back through the host to onActivityResult under
        // SELECT_LOCATION_REQUEST.
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        // The picker is given a starting position only when both coordinates are known. Otherwise
        // no coordinate extras are sent.
        if ((lastHeldLatitude != null) && (lastHeldLongitude != null)) {
            intent.putExtra("Latitude", lastHeldLatitude);
            intent.putExtra("Longitude", lastHeldLongitude);
        }

        intent.putExtra("TitleRef", this.markerTitle);

        ((IFormRendererHost) (getFragment())).startActivityForResult(this, intent, SELECT_LOCATION_REQUEST);
    }

    private void onClickPredefLocation(View src) {
        if (provider == null) {
            return;
        }
        // Index 0 is read as latitude and index 1 as longitude. A null result leaves the held
        // location, the map and listeners untouched.
        double[] val = provider.getLocation("Predefined");
        if (val != null) {
            lastHeldLatitude = Double.valueOf(val[0]);
            lastHeldLongitude = Double.valueOf(val[1]);
            updateMapMarker();
            // The event fires before the picker opens, so the form already holds the predefined
            // value even if the user then cancels the picker.
            fireValueChangedEvent();
            if (clickingPredefLocationOpensMap) {
                this.onMapClicked();
            }
        }
    }

    private void onClickCurrentLocation() {
        final Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }
        // When the permission is missing, no fetch happens now. The click is replayed through
        // onRequestPermissionsResult once the user grants access.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            _callingMethod = "onClickCurrentLocation";
            ((IFormRendererHost) (getFragment())).startPermissionRequest(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
        } else {
            // The dialog is passed to the callback, which dismisses it on both success and
            // failure.
            final ProgressDialog dl = DialogUtils.showProgressDialog(activity, "Please Wait", "Getting current location...");
            Log.v(TAG, "Created progress dialog");
            // The flag is copied at click time, so changing it while a fetch is running doesn't
            // change what that fetch does.
            LocationCallback cb = new LocationCallback(dl, this.clickingCurrentLocationOpensMap);
            // A fresh local handler for this call, which shadows the field of the same name.
            android.os.Handler handler = new android.os.Handler();
            Log.v(TAG, "Starting location fetch thread");
            ImmediateLocationSubscriptionThread.getLocationWaitForResult(activity, handler, cb, TIME_TO_WAIT_FOR_LOCATION);
            Log.v(TAG, "Started location fetch thread");
        }
    }

    @Override
    protected View getSignificantView() {
        return getRootView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case SELECT_LOCATION_REQUEST:
            if ((data != null) && (resultCode == Activity.RESULT_OK)) {
                // Double.MAX_VALUE is the default that marks a missing extra. For example, if only
                // "Latitude" comes back, lng is MAX_VALUE and the held location stays unchanged. A
                // cancelled or null result is ignored as well.
                double lat = data.getDoubleExtra("Latitude", Double.MAX_VALUE);
                double lng = data.getDoubleExtra("Longitude", Double.MAX_VALUE);
                if ((lat != Double.MAX_VALUE) && (lng != Double.MAX_VALUE)) {
                    this.lastHeldLongitude = lng;
                    this.lastHeldLatitude = lat;
                    this.updateMapMarker();
                    fireValueChangedEvent();
                }
            }
            break;
        }
    }

    public void setPredefLocationButtonVisible(boolean newValue) {
        this.predefLocationButton.setVisibility(newValue ? View.VISIBLE : View.GONE);
    }

    public void setCurrentLocationButtonVisible(boolean newValue) {
        this.currentLocationButton.setVisibility(newValue ? View.VISIBLE : View.GONE);
    }

    public void setPredefLocationButtonText(String newValue) {
        this.predefLocationButton.setText(newValue);
    }

    public void setCurrentLocationButtonText(String newValue) {
        this.currentLocationButton.setText(newValue);
    }

    public void setDescriptionCaption(String newValue) {
        // Not supported by this control.
    }

    public void setMarkerTitle(String newValue) {
        this.markerTitle = newValue;
        this.updateMapMarker();
    }

    public void setLatitude(Double newValue) {
        this.lastHeldLatitude = newValue;

        // The marker is redrawn only when the map is ready and both values are present. If an
        // older longitude is still held, setting the latitude alone draws the new latitude with
        // the old longitude until setLongitude follows. These setters fire no value-changed event.
        if ((null != mapControl) && (null != lastHeldLatitude) && (null != lastHeldLongitude)) {
            this.updateMapMarker();
        }
    }

    public void setLongitude(Double newValue) {
        this.lastHeldLongitude = newValue;

        if ((null != mapControl) && (null != lastHeldLatitude) && (null != lastHeldLongitude)) {
            this.updateMapMarker();
        }
    }

    public Double getLatitude() {
        return this.lastHeldLatitude;
    }

    public Double getLongitude() {
        return this.lastHeldLongitude;
    }

    private synchronized void updateMapMarker() {
        // Returns without drawing if either coordinate or the map is missing. Once the map is
        // ready, onMapReady calls this method again.
        if ((this.lastHeldLatitude == null) || (this.lastHeldLongitude == null) || (this.mapControl == null)) {
            return;
        }

        // Removing the previous marker keeps at most one marker on the map.
        if (this.mapMarker != null) {
            this.mapMarker.remove();
            this.mapMarker = null;
        }

        MarkerOptions markerOpts = new MarkerOptions();
        LatLng latLng = new LatLng(this.lastHeldLatitude, this.lastHeldLongitude);
        markerOpts.position(latLng);
        markerOpts.icon(BitmapDescriptorFactory.defaultMarker());
        if (this.markerTitle != null) {
            markerOpts.title(this.markerTitle);
        }

        // Add the marker:
        this.mapMarker = this.mapControl.addMarker(markerOpts);
        // Move the camera:
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        // moveCamera jumps straight to the point at zoom level 15, with no animation.
        this.mapControl.moveCamera(cu);
    }

    public String getElementId() {
        return this.elementId;
    }

    public void setElementId(String newValue) {
        this.elementId = newValue;
    }

    public void setClickingCurrentLocationOpensMap(boolean newValue) {
        this.clickingCurrentLocationOpensMap = newValue;
    }

    public void setClickingPredefLocationOpensMap(boolean newValue) {
        this.clickingPredefLocationOpensMap = newValue;
    }

    @Override
    public void show() {
        // The map fragment is created only while no map has been delivered yet. Once onMapReady
        // has run, show() only shows the control.
        if (this.mapControl == null) {
            final ClickableMapFragment clickableMapFragment = new ClickableMapFragment();
            getFragment().getChildFragmentManager().beginTransaction().replace(R.id.clickable_map_fragment, clickableMapFragment)
                    .commit();
            // Runs the replace at once, so the fragment is attached before its click handler is
            // set and before getMapAsync is called.
            getFragment().getChildFragmentManager().executePendingTransactions();

            // Hands this control to the fragment as its IClickableMapHandler, through which
            // onMapClicked is called and the picker opens.
            clickableMapFragment.setClickableMapHandler(this);

            clickableMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LocationPickerControl.this.mapControl = googleMap;

                    // With gestures and zoom controls off, the map is a fixed preview centred by
                    // updateMapMarker.
                    LocationPickerControl.this.mapControl.getUiSettings().setAllGesturesEnabled(false);
                    LocationPickerControl.this.mapControl.getUiSettings().setZoomControlsEnabled(false);

                    // Draws coordinates that were set before the map was ready.
                    if ((null != LocationPickerControl.this.lastHeldLatitude)
                            && (null != LocationPickerControl.this.lastHeldLongitude)) {
                        LocationPickerControl.this.updateMapMarker();
                    }
                }
            });
        }

        super.show();
    }

    /**
     * Unlike the button, this fetch shows no dialog and never opens the picker, because the
     * callback gets a null dialog and false. The fetch is started from a new thread using the
     * handler field.
     */
    public synchronized void tryAndUpdateToCurrentLocation() {
        final Activity activity = getActivity();
        if (FormControlUtils.isFragmentInvalid(activity)) {
            EventLog.addLogEntry(LogSeverity.Warning,
                    "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            _callingMethod = "tryAndUpdateToCurrentLocation";
            ((IFormRendererHost) (getFragment())).startPermissionRequest(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
        } else {
            Log.v(TAG, "Trying to update location");
            Thread t = new Thread() {
                public void run() {
                    LocationCallback cb = new LocationCallback(null, false);
                    ImmediateLocationSubscriptionThread.getLocationWaitForResult(activity, handler, cb, TIME_TO_WAIT_FOR_LOCATION);
                }
            };

            t.start();
        }
    }

    /**
     * Receives the outcome of a location fetch. dialog is null for background fetches, and
     * openMapWhenDone decides whether the picker opens after a success.
     */
    private class LocationCallback implements ILocationCallbackHandler {
        private ProgressDialog dialog;
        private boolean openMapWhenDone;

        LocationCallback(ProgressDialog dialog, boolean openMapWhenDone) {
            super();
            this.dialog = dialog;
            this.openMapWhenDone = openMapWhenDone;
        }

        @Override
        public void onLocationFetchFailed() {
            final Activity activity = getActivity();
            if (FormControlUtils.isFragmentInvalid(activity)) {
                EventLog.addLogEntry(LogSeverity.Warning,
                        "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                return;
            }

            Log.v(TAG, "Fetch failed");
            // With no dialog (the background path), a failed fetch shows no toast and changes
            // nothing.
            if (dialog != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "Couldn't find current location", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onLocationChanged(final Location location) {
            Activity activity = getActivity();
            if (FormControlUtils.isFragmentInvalid(activity)) {
                EventLog.addLogEntry(LogSeverity.Warning,
                        "No activity for fragment, so aborting operation on " + getClass().getSimpleName());
                return;
            }
            Log.v(TAG, "Fetch success");
            // The coordinates are written on the callback's thread. The marker redraw and dialog
            // dismissal are posted to the UI thread.
            LocationPickerControl.this.lastHeldLatitude = location.getLatitude();
            LocationPickerControl.this.lastHeldLongitude = location.getLongitude();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "Updating UI thread after location found");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LocationPickerControl.this.updateMapMarker();
                    if (openMapWhenDone) {
                        LocationPickerControl.this.onMapClicked();
                    }
                }
            });
            // This runs on the callback's thread, outside the posted runnable, so listeners may
            // see the new value before the marker moves.
            fireValueChangedEvent();
        }

    }

    public void onRequestPermissionsResult(int code, final String[] permissions, int[] grantResults) {
        // Only the first result is checked because a single permission is requested. A denial or
        // an empty result resumes nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (_callingMethod) {
            case "onClickCurrentLocation":
                onClickCurrentLocation();
                break;
            case "tryAndUpdateToCurrentLocation":
                tryAndUpdateToCurrentLocation();
                break;
            }
        }
    }
}
