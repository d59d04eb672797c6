package com.renvaro.forms.formelements.utils.interfaces;

import com.renvaro.forms.formelements.IFormElement;

/**
 * A form element with support for Valiation against its underlying
 * {@link IFormItem}
 */
public interface IElementWithValidation extends IFormElement, IElementWithVisibility {
	/**
	 * Gets a value indicating whether this element is ready to participate in
	 * validation. In some scenarios this can be determined by whether a dialog
	 * is currently displayed over the form.
	 *
	 * @return
	 */
	boolean isReadyForValidation();

	/**
	 * Gets the caption associated with this element, if there is one.
	 *
	 * @return
	 */
	String getCaption();
}
