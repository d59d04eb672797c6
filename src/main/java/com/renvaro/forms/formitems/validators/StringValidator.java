/*
 * Validates a string form item with mandatory, minimum-length and maximum-length checks in that
 * order. Each check throws FormItemValidationException, and validate turns the first one thrown
 * into a ValidationError, returning null when none fail.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

public class StringValidator implements IFormItemValidator {

	private StringFormItem _formItem;

	public StringValidator(StringFormItem formItem) {
		_formItem = formItem;
	}

	private void checkMaxLength() {
		if (_formItem.getValue() != null && _formItem.getMaxLength() != null
				&& _formItem.getValue().length() > _formItem.getMaxLength()) {
			// Example: with a maximum of 10 and a 13-character value, the message asks to remove 3
			// character(s).
			throw new FormItemValidationException(
					String.format("Value must be no more than %1$s characters long, please remove %2$s character(s)",
							_formItem.getMaxLength(), _formItem.getValue().length() - _formItem.getMaxLength()));
		}
	}

	private void checkMinLength() {
		// A minimum of zero or less turns this check off, and a null value counts as too short.
		if (_formItem.getMinLength() > 0
				&& (_formItem.getValue() == null || _formItem.getValue().length() < _formItem.getMinLength()))
			throw new FormItemValidationException(
					String.format("Value must be at least %1$s characters", _formItem.getMinLength()));
	}

	private void checkMandatory() {
		if (_formItem.isMandatory() && StringUtility.isNullOrEmpty(_formItem.getValue()))
			throw new FormItemValidationException("A value is required");
	}

	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		_formItem = (StringFormItem) formItem;
	}

	@Override
	public ValidationError validate() {
		try {
			// Runs first, so an empty mandatory value reports the required message rather than a
			// length error.
			checkMandatory();

			// No point doing any of the following checks if it's null or empty
			if (!StringUtility.isNullOrEmpty(_formItem.getValue())) {
				// An empty optional value therefore passes even when a positive minimum length is
				// set.
				checkMinLength();
				checkMaxLength();
			}
		} catch (FormItemValidationException ex) {
			return new ValidationError(ex.getMessage());
		}

		return null;
	}

}
