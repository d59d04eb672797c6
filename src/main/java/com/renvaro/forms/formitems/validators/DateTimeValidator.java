/*
 * Checks a date-time form item for presence when mandatory and for inclusive minimum and maximum
 * bounds. Each private check throws FormItemValidationException on failure, and validate turns the
 * first exception into a ValidationError, returning null when all checks pass.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * DateTime form item validator
 */
public class DateTimeValidator implements IFormItemValidator {
    private DateTimeFormItem _formItem;

    public DateTimeValidator(DateTimeFormItem formItem) {
        _formItem = formItem;
    }

    private void checkMandatory() {
        if (_formItem.isMandatory() && _formItem.getValue() == null) {
            throw new FormItemValidationException("Value is required");
        }
    }

    private void checkMaxValue() {
        // Assumes a non-null value, which validate guarantees before calling; bounds compare
        // millisecond instants, so a value equal to the maximum passes and one a millisecond later
        // fails.
        if (_formItem.getMaxValue() != null && _formItem.getValue().getMillis() > _formItem.getMaxValue().getMillis()) {
            throw new FormItemValidationException(String.format("Value must be less than or equal to %1$s",
                    _formItem.getMaxValue()));
        }
    }

    private void checkMinValue() {
        // A null minimum disables this check; a value one millisecond before the minimum fails,
        // one equal to it passes.
        if (_formItem.getMinValue() != null && _formItem.getValue().getMillis() < _formItem.getMinValue().getMillis()) {
            throw new FormItemValidationException(String.format("Value must be greater than or equal to the value %1$s",
                    _formItem.getMinValue()));
        }
    }

    @Override
    public FormItem getFormItem() {
        return _formItem;
    }

    @Override
    public void setFormItem(FormItem formItem) {
        _formItem = (DateTimeFormItem) formItem;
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
