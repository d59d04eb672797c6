package com.renvaro.forms.controls.utils;

import com.renvaro.forms.controls.FormControl;

/**
 * Told when the user changes the value shown by a control. It is called on the thread that fired
 * the change.
 */
public interface FormControlValueChangedListener {
    void onFormControlValueChanged(FormControl sender);
}
