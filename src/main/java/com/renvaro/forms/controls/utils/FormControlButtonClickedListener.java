package com.renvaro.forms.controls.utils;

import android.content.Context;

import com.renvaro.forms.controls.IButtonControl;

/**
 * Told when a button control is clicked; the context is the fragment's current activity.
 */
public interface FormControlButtonClickedListener {
    void onFormControlButtonClicked(IButtonControl sender, Context context);
}
