/*
 * Validates a time form item: a mandatory item must have a value, and a present value must lie
 * within the optional minimum and maximum, compared by milliseconds of day. The first failing
 * check's message becomes the returned ValidationError, otherwise null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.business.forms.exceptions.FormItemValidationException;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

public class TimeValidator implements IFormItemValidator {

	private TimeFormItem _formItem;

	public TimeValidator(TimeFormItem formItem) {
		_formItem = formItem;
	}

	private void checkMandatory() {
		if (_formItem.isMandatory() && _formItem.getValue() == null)
			throw new FormItemValidationException("Value is required");
	}

	private void checkMaxValue() {
		// The bound is inclusive, so a value equal to the maximum passes.
		if (_formItem.getMaxValue() != null
				&& _formItem.getValue().getMillisOfDay() > _formItem.getMaxValue().getMillisOfDay()) {
			throw new FormItemValidationException(
					String.format("Value must be less than or equal to %1$s", _formItem.getMaxValue()));
		}
	}

	private void checkMinValue() {
		// Example: 08:30 is 30,600,000 ms of day, below a 09:00 minimum of 32,400,000, so this
		// throws.
		if (_formItem.getMinValue() != null
				&& _formItem.getValue().getMillisOfDay() < _formItem.getMinValue().getMillisOfDay()) {
			throw new FormItemValidationException(
					String.format("Value must be greater than or equal to the value %1$s", _formItem.getMinValue()));
		}
	}

	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		_formItem = (TimeFormItem) formItem;
	}

	@Override
	public ValidationError validate() {
		try {
			checkMandatory();

			// Both range checks dereference the value, so they run only when it is present; an
			// absent optional value passes.
			if (_formItem.getValue() != null) {
				checkMinValue();
				checkMaxValue();
			}
		} catch (FormItemValidationException ex) {
			return new ValidationError(ex.getMessage());
		}

		return null;
	}

}
