/*
 * Checks a multi-option list form item: a mandatory item with a null or empty value yields an
 * error asking for at least one selection; optional items always pass with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Multi option list form item validator
 */
public class MultiOptionListValidator implements IFormItemValidator {
    private MultiOptionListFormItem _formItem;

    public MultiOptionListValidator(MultiOptionListFormItem formItem) {
        _formItem = formItem;
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        // The cast throws ClassCastException for any other form item type.
        _formItem = (MultiOptionListFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        // Only emptiness is tested; no minimum or maximum number of selected options is enforced
        // here.
        if (_formItem.isMandatory() && StringUtility.isNullOrEmpty(_formItem.getValue())) {
            return new ValidationError("At least one value must be selected");
        }

        return null;
    }
}
