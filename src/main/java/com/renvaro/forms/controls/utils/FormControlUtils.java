package com.renvaro.forms.controls.utils;

import android.app.Activity;

public class FormControlUtils {

    private FormControlUtils() {
    }

    /**
     * A fragment that has no activity, or whose activity is finishing or destroyed, can no longer
     * show anything, so callers abandon the operation.
     */
    public static boolean isFragmentInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
