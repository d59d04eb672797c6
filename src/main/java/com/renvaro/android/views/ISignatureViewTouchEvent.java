package com.renvaro.android.views;

import android.view.MotionEvent;

/**
 * A simple signature being hooked onto the touch event from the SignatureView.
 *
 */
public interface ISignatureViewTouchEvent {
    /**
     * On touch callback
     * @param motionEvent
     */
    public void onTouchEvent(MotionEvent motionEvent);
}
