package com.renvaro.forms.formelements.utils.interfaces;

import com.renvaro.forms.formelements.IFormElement;

/**
 * A form element with visibility properties.
 */
public interface IElementWithVisibility extends IFormElement {
	/**
	 * Gets a value indicating whether this element is currently visible.
	 *
	 * @return
	 */
	boolean isVisible();

	/**
	 * Can be overridden to define the context in which an element is visible.
	 *
	 * @param value
	 */
	void setVisible(boolean value);
}
