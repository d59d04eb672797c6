// Stand-in for the map that Google Play services hands to getMapAsync (com.google.android.gms.maps.GoogleMap),
// which Robolectric cannot draw. It keeps what the app asks of the map: markers (ShadowMarker), the camera
// (moveCamera and animateCamera go straight to the new position), the UI settings (ShadowUiSettings) and the marker
// drag listener. For tests, in place of a finger: tap() taps the middle of the map's view, so the tap passes through
// the views around it as on a phone, and dragMarker() drags a marker the way a long press and drag does.
package com.renvaro.shadows;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(GoogleMap.class)
public class ShadowGoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private UiSettings uiSettings;
    private GoogleMap.OnMarkerDragListener markerDragListener;
    private View view;

    /** A map shown in the given view (the view a map fragment hands to the framework). */
    static GoogleMap newMap(View view) {
        GoogleMap map = Shadow.newInstanceOf(GoogleMap.class);
        ((ShadowGoogleMap) Shadow.extract(map)).view = view;
        return map;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = Shadow.newInstanceOf(Marker.class);
        ((ShadowMarker) Shadow.extract(marker)).place(markers, options);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        cameraPosition = ((ShadowCameraUpdate) Shadow.extract(update)).getPosition();
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    @Implementation
    protected UiSettings getUiSettings() {
        if (uiSettings == null) {
            uiSettings = Shadow.newInstanceOf(UiSettings.class);
        }
        return uiSettings;
    }

    @Implementation
    protected void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Taps the middle of the map's view: a touch down and up dispatched from the window's root view, which reach
     * the map only when its view is laid out on screen.
     */
    public void tap() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * Drags a marker to a new position, telling the drag listener at the start, during and at the end. As on a
     * phone, a marker that is not draggable, or no longer on the map, does not move.
     */
    public void dragMarker(Marker marker, LatLng to) {
        if (!markers.contains(marker) || !marker.isDraggable()) {
            return;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
    }
}
