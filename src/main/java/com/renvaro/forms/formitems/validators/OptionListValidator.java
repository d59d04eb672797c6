/*
 * Checks an option list form item: a mandatory item whose value string is null or empty yields
 * "Value is required"; optional items always pass with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Option list form item validator 
 */
public class OptionListValidator implements IFormItemValidator {
    private OptionListFormItem _formItem;

    public OptionListValidator(OptionListFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException for any other form item type.
        _formItem = (OptionListFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        // The check reads getValueString, the text form of the value, so only that text's
        // emptiness decides the result.
        if (_formItem.isMandatory() && StringUtility.isNullOrEmpty(_formItem.getValueString())) {
            return new ValidationError("Value is required");
        }

        return null;
    }
}
