/*
 * Checks a data list form item: a mandatory item with a null or empty value yields "Value is
 * required"; optional items always pass with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Data list form item validator
 */
public class DataListValidator implements IFormItemValidator {
    private DataListFormItem _formItem;

    public DataListValidator(DataListFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException for any other form item type.
        _formItem = (DataListFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        // Only emptiness is tested; whether the value matches an entry of the list is not checked
        // here.
        if (_formItem.isMandatory() && StringUtility.isNullOrEmpty(_formItem.getValue())) {
            return new ValidationError("Value is required");
        }

        return null;
    }
}
