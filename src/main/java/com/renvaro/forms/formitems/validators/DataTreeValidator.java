/*
 * Checks a data tree form item: a mandatory item with a null or empty value yields "Value is
 * required"; optional items always pass with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.DataTreeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Data tree from item validator
 */
public class DataTreeValidator implements IFormItemValidator {
    private DataTreeFormItem _formItem;

    public DataTreeValidator(DataTreeFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException for any other form item type.
        _formItem = (DataTreeFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        // Only emptiness is tested; whether the value names a node of the tree is not checked
        // here.
        if (_formItem.isMandatory() && StringUtility.isNullOrEmpty(_formItem.getValue())) {
            return new ValidationError("Value is required");
        }

        return null;
    }
}
