/*
 * Checks an event form item: a mandatory item whose event has not been sent yields an error, and
 * every other case passes with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.EventFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Event form item validator
 */
public class EventValidator implements IFormItemValidator {

    private EventFormItem _formItem;

    public EventValidator(EventFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException for any other form item type.
        _formItem = (EventFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        if (_formItem.isMandatory() && _formItem.isSent() == false) {
            return new ValidationError("Event has not been sent");
        }

        return null;
    }
}
