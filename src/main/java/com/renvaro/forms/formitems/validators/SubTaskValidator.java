/*
 * Meets the validator contract for sub-task form items without checking anything: validate always
 * returns null, so such an item never produces an error.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.SubTaskFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

public class SubTaskValidator implements IFormItemValidator {

	private SubTaskFormItem _formItem;

	public SubTaskValidator(SubTaskFormItem formItem) {
		_formItem = formItem;
	}

	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		// The item must be a SubTaskFormItem; any other type fails the cast with
		// ClassCastException.
		_formItem = (SubTaskFormItem) formItem;
	}

	@Override
	public ValidationError validate() {
		return null;
	}

}
