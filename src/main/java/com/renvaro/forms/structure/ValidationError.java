package com.renvaro.forms.structure;

/**
 * Provides a container for validation errors that occur within the form
 */
public class ValidationError {
	/**
	 * Only the constructor sets this. There is no setter, so the text never changes after
	 * construction.
	 */
	private String _errorText;
	
	/**
	 * Instantiates a new validation error
	 * @param errorText The error text
	 */
	public ValidationError(String errorText) {
		_errorText = errorText;
	}
	
	/**
	 * Returns the error text
	 * @return The error text
	 */
	public String getErrorText() {
		return _errorText;
	}
}
