/*
 * Checks a call form item: a mandatory item whose call has not been made yields an error, and
 * every other case passes with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Call form item validator
 */
public class CallValidator implements IFormItemValidator {
    private CallFormItem _formItem;

    public CallValidator(CallFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException for any other form item type.
        _formItem = (CallFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        if (_formItem.isMandatory() && _formItem.hasCalled() == false) {
            return new ValidationError("Call has not been made.");
        }

        return null;
    }
}
