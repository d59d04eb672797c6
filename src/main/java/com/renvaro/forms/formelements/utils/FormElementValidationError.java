package com.renvaro.forms.formelements.utils;

import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.structure.ValidationError;

/**
 * A representation of a {@link ValidationError} that has been associated with a
 * given <see cref="IFormElement"/>. It also provides a means of accessing other
 * details about the form element.
 */
public class FormElementValidationError extends ValidationError {
	private IFormElement _formElement;
	private String _displayName;

	/**
	 * Gets the form element this error pertains to.
	 *
	 * @return
	 */
	public IFormElement getFormElement() {
		return _formElement;
	}

	/**
	 * Gets the name used to display this element.
	 *
	 * @return
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * Initializes a new instance of the {@link FormElementValidationError}
	 * class.
	 *
	 * @param error
	 * @param formElement
	 */
	public FormElementValidationError(ValidationError error, String displayName,
			IFormElement formElement) {
		// Only the error text is carried over from the given error; nothing else on it is copied.
		this(error.getErrorText(), displayName, formElement);
	}

	/**
	 * Initializes a new instance of the {@link FormElementValidationError}
	 * class.
	 *
	 * @param errorText
	 *            error text.
	 * @param displayName
	 * @param formElement
	 */
	public FormElementValidationError(String errorText, String displayName,
			IFormElement formElement) {
		// Neither displayName nor formElement is checked for null; both are stored exactly as
		// given.
		super(errorText);
		_formElement = formElement;
		_displayName = displayName;
	}
}
