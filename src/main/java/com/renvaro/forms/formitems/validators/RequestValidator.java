/*
 * Checks a request form item against its required-success and required-attempt flags, returning a
 * ValidationError with a fixed message on failure and null when the item passes.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.RequestFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

public class RequestValidator implements IFormItemValidator {

	private RequestFormItem _formItem;

	public RequestValidator(RequestFormItem formItem) {
		_formItem = formItem;
	}

	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		_formItem = (RequestFormItem) formItem;
	}

	@Override
	public ValidationError validate() {
		boolean isValid = true;
		String errorMessage = null;

		// A null success flag counts as not succeeded, and the sent check runs only when this
		// first check passes, so at most one message is returned.
		if (_formItem.isMustSucceed() && !(_formItem.isSucceeded() != null && _formItem.isSucceeded())) {
			isValid = false;
			errorMessage = "Request has not been successfully sent";
		} else if (_formItem.isMustBeAttempted() && !_formItem.isSent()) {
			isValid = false;
			errorMessage = "Request has not been sent";
		}

		return isValid ? null : new ValidationError(errorMessage);
	}

}
