package com.renvaro.forms.formelements;

import com.renvaro.forms.formelements.utils.FormElementValidationError;
import com.renvaro.forms.structure.FormDataContainer;

import java.util.Collection;

/**
 * A base interface for all form elements which may hold values.
 */
public interface IValuedFormElement
{
	/**
	 * Sets the data container to source values from.
	 * @param dataContainer the data container to source values from.
	 */
	void setFormDataContainer(FormDataContainer dataContainer);

	/**
	 * Clears the data container when it is no longer required.
	 */
	void clearFormDataContainer();

	/**
	 * Saves the control value into the data item.
	 */
	void saveValue();

	/**
	 * Validates the element.
	 * @param validationErrors is used to return any errors that have been identified.
	 */
	void validate(Collection<FormElementValidationError> validationErrors);
}
