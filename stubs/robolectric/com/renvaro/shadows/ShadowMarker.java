// Stand-in for a marker on the map of Google Play services (com.google.android.gms.maps.model.Marker), kept by
// ShadowGoogleMap: it holds the position, title, snippet and draggable flag of its MarkerOptions; remove() takes it
// off the map. A marker equals only itself.
package com.renvaro.shadows;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Marker.class)
public class ShadowMarker {
    @RealObject
    private Marker realMarker;
    private List<Marker> mapMarkers;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;

    void place(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected void setPosition(LatLng position) {
        this.position = position;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected String getSnippet() {
        return snippet;
    }

    @Implementation
    protected boolean isDraggable() {
        return draggable;
    }

    @Implementation
    protected void remove() {
        mapMarkers.remove(realMarker);
    }

    @Override
    @Implementation
    public boolean equals(Object other) {
        return other == realMarker;
    }

    @Override
    @Implementation
    public int hashCode() {
        return System.identityHashCode(realMarker);
    }
}
