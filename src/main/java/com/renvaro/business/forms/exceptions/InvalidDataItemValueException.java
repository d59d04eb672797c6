package com.renvaro.business.forms.exceptions;

import com.renvaro.business.forms.dataitems.FormDataItem;

/**------------------------------------------------------------
 * Exception thrown if the user tries to save a value in a field
 * that has become invalid.  This is most likely to be due to the
 * form being upgraded with a new version of the form definition
 * whilst the user is in the middle of completing it.
 *==============================================================*/
public class InvalidDataItemValueException extends RuntimeException {
	private static final long serialVersionUID = 6184248466158799237L;

	/**
	 * Builds the standard message from the field's name. dataItem must not be null, because
	 * getName() is called while the arguments to this(...) are evaluated.
	 */
	public InvalidDataItemValueException(FormDataItem dataItem) {
		this(String.format("The form definition has changed since creation, the value in field %1$s has been cleared.", dataItem.getName()));
	}
	
	public InvalidDataItemValueException(String message) {
		super(message);
	}
	
	public InvalidDataItemValueException(String message, Exception innerException) {
		super(message, innerException);
	}
}
