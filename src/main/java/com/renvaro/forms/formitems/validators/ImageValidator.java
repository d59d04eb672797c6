/*
 * Checks an image form item: a mandatory item whose image has not been taken yields an error, and
 * every other case passes with null.
 */
package com.renvaro.forms.formitems.validators;

import com.renvaro.forms.formitems.ImageFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValidationError;

/**
 * Image form item validator
 */
public class ImageValidator implements IFormItemValidator {
	private ImageFormItem _formItem;
	
	public ImageValidator(ImageFormItem formItem) 
	{
		_formItem = formItem;		
	}
	
	@Override
	public FormItem getFormItem() {
		return _formItem;
	}

	@Override
	public void setFormItem(FormItem formItem) {
		// The cast throws ClassCastException for any other form item type.
		_formItem = (ImageFormItem)formItem;
	}

	@Override
	public ValidationError validate() {
		final ImageFormItem item = _formItem;
		
        if (item.isMandatory() && item.isTaken() == false)
        {
            return new ValidationError("Image has to be taken");
        }
        
        return null;
	}
}
