/*
 * Reports a signature form item as invalid only when it is both mandatory and empty; every other
 * case returns null, meaning no error.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

public class SignatureValidator implements IFormItemValidator {

	private SignatureFormItem _formItem;

	public SignatureValidator(SignatureFormItem formItem) {
		_formItem = formItem;
	}

	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		_formItem = (SignatureFormItem) formItem;
	}

	@Override
	public ValidationError validate() {

		// An empty optional signature passes.
		if (_formItem.isMandatory() && _formItem.isEmpty())
			return new ValidationError("Value is required");

		return null;
	}

}
