/*
 * Checks an integer form item for presence when mandatory and for inclusive minimum and maximum
 * bounds. Each private check throws FormItemValidationException on failure, and validate turns the
 * first exception into a ValidationError, returning null when all checks pass.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Integer form item validator
 */
public class IntegerValidator implements IFormItemValidator {

    private IntegerFormItem _formItem;

    public IntegerValidator(IntegerFormItem formItem) {
        _formItem = formItem;
    }

    private void checkMaxValue() {
        // The value and bound are object types, tested against null and unboxed for the
        // comparison, so this runs only after validate has seen a non-null value; with maximum 10,
        // value 10 passes and 11 fails.
        if (_formItem.getMaxValue() != null && _formItem.getValue() > _formItem.getMaxValue()) {
            throw new FormItemValidationException(String.format("Value must be less than or equal to %1$s",
                    _formItem.getMaxValue()));
        }
    }

    private void checkMinValue() {
        // With minimum 1, value 1 passes and 0 fails; a null minimum disables the check.
        if (_formItem.getMinValue() != null && _formItem.getValue() < _formItem.getMinValue()) {
            throw new FormItemValidationException(String.format("Value must be greater than or equal to %1$s",
                    _formItem.getMinValue()));
        }
    }

    private void checkMandatory() {
        if (_formItem.isMandatory() && _formItem.getValue() == null) {
            throw new FormItemValidationException("A value is required");
        }
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        _formItem = (IntegerFormItem) formItem;
    }

    @Override
    public ValidationError validate() {
        try {
            checkMandatory();

            // An empty optional value skips the bound checks; min runs before max, so if both
            // bounds are violated the minimum message is reported.
            if (_formItem.getValue() != null) {
                checkMinValue();
                checkMaxValue();
            }

            return null;
        } catch (FormItemValidationException e) {
            // The exception message becomes the error text, so the first failing check decides the
            // reported error.
            return new ValidationError(e.getMessage());
        }
    }
}
