package com.renvaro.forms.formelements.utils.interfaces;

import com.renvaro.forms.formelements.IFormElement;

/**
 * A form element with interactive capabilities.
 */
public interface IInteractiveElement extends IElementWithValidation, IFormElement {
	/**
	 * Gets or sets a value indicating whether this is read only.
	 *
	 * @return
	 */
	boolean isReadOnly();

	/**
	 * This setter is paired with isReadOnly; the doc comment above covers both.
	 */
	void setReadOnly(boolean value);

	boolean isControlReadOnly();

	boolean isItemValueFormulaDefined();
}
