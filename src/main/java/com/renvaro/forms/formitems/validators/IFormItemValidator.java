package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Form item validator
 */
public interface IFormItemValidator {
	/**
	 *	Gets the form item being validated
	 */
	FormItem getFormItem();
	
	/**
	 * Sets the form item 
	 * @param formItem The form item
	 */
	void setFormItem(FormItem formItem);

	/**
	 * Validates the form item
	 * @return Null if the form item is valid, otherwise the validation error 
	 */
    ValidationError validate();
}
