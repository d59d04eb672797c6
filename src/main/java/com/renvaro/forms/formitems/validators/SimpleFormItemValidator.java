/*
 * Wraps any form item and hands validation to the item itself, turning a false isValid result into
 * a ValidationError that carries the item's own invalid text.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

public class SimpleFormItemValidator implements IFormItemValidator {

	private FormItem _formItem;

	public SimpleFormItemValidator(FormItem formItem) {
		_formItem = formItem;
	}

	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		_formItem = formItem;
	}

	@Override
	public ValidationError validate() {
		return _formItem.isValid() ? null : new ValidationError(_formItem.getInvalidText());
	}

}
