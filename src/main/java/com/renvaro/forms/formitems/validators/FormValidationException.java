/*
 * Unchecked exception carrying a list of form element validation errors; no message is passed to
 * RuntimeException, so getMessage returns null and the errors are read through
 * getValidationErrors.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formelements.utils.FormElementValidationError;

import java.util.List;

public class FormValidationException extends RuntimeException {
    private static final long serialVersionUID = 6582834179074571679L;
    public List<FormElementValidationError> _validationErrors;

    public List<FormElementValidationError> getValidationErrors() {
        return _validationErrors;
    }

    public FormValidationException(List<FormElementValidationError> validationErrors) {
        // The list is stored as given, so later changes to it by the caller show through the
        // getter.
        _validationErrors = validationErrors;
    }
}
