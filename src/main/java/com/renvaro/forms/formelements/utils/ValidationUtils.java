package com.renvaro.forms.formelements.utils;

import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.IFormElementWithFormItem;
import com.renvaro.forms.formelements.IValuedFormElement;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.structure.ValidationError;

import java.util.Collection;

/**
 * Utility methods for interaction between {@link IElementWithValidation} and
 * {@link IValuedFormElement} elements.
 *
 * @param <T>
 *            {@link IFormElementWithFormItem}, {@link IValuedFormElement} and
 *            {@link IElementWithValidation}
 */
public class ValidationUtils<T extends IFormElementWithFormItem & IValuedFormElement
		& IElementWithValidation> {
	/**
	 * Performs validation on the item.
	 *
	 * @param element
	 *            the element being validated.
	 * @param formElementValidationErrors
	 *            a collection to receive the validation results.
	 */
	public final ValidationError validate(T element,
			Collection<FormElementValidationError> formElementValidationErrors) {
		// Hidden or not-ready elements are skipped entirely: they yield null and nothing is added
		// to the collection.
		IElementWithValidation withValidation = (IElementWithValidation) element;
		if (withValidation.isVisible() && withValidation.isReadyForValidation()) {
			ValidationError validationError = element.getItem().validate();
			if (validationError != null) {
				// The element's caption becomes the error's display name; the collection must be
				// non-null whenever validation fails.
				FormElementValidationError formElementValidationError = new FormElementValidationError(
						validationError, withValidation.getCaption(), (IFormElement) element);
				formElementValidationErrors.add(formElementValidationError);
			}

			// The item's error is returned as well as collected, so the caller can tell pass from
			// fail directly; null means it passed.
			return validationError;
		}
		return null;
	}
}
