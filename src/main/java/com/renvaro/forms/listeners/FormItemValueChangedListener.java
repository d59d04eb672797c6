package com.renvaro.forms.listeners;

import com.renvaro.forms.structure.FormItem;

/**
 * Represents a class that listens to changes in value of form elements.
 */
public interface FormItemValueChangedListener {
    /**
     * Should be called when a form-element's value is changed.
     *
     * @param formItem The form element whose value has changed.
     * @param newValue The new value.
     */
    public void onFormItemValueChanged(FormItem formItem, Object newValue);
}
