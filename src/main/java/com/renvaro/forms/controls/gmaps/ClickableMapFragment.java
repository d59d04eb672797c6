/*
 * Map fragment that reports touches on the map to an optional handler. onCreateView wraps the
 * map's own view in a FrameLayout whose dispatchTouchEvent sees every touch before the map does.
 * It calls the handler when a finger lifts, then passes the event on unchanged so the map still
 * pans and zooms.
 */
package com.renvaro.forms.controls.gmaps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * Subclass of fragment that provides a new link on-clicked mechanism.
 */
public class ClickableMapFragment extends MapFragment {
    /**
     * While null, the wrapper skips notification.
     */
    private IClickableMapHandler clickableMapHandler;
    private TouchableWrapper mTouchView;
    private View mOriginalContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent,
                savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);

        return mTouchView;
    }

    /**
     * Returns the unwrapped map view, not the wrapper that onCreateView placed in the layout.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public void setClickableMapHandler(IClickableMapHandler handler) {
        this.clickableMapHandler = handler;
    }

    /**
     * Touch event override, so that we can fire the clicked event.
     */
    private class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // ACTION_UP ends every gesture, drags included, so the handler runs after those as
            // well as after taps.
            if (clickableMapHandler != null && event.getAction() == MotionEvent.ACTION_UP) {
                clickableMapHandler.onMapClicked();
            }
            // The event is always forwarded, so the map handles it whether or not the handler ran.
            return super.dispatchTouchEvent(event);
        }
    }
}
