package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.IFormControl;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.utils.FontSize;

import org.w3c.dom.Element;

/**
 * A base interface for all form element types.
 * Each of the element types implements this base interface, but adds its own specific functionality.
 */
public interface IFormElement
{
	/**
	 * Returns the <code><A HREF="com.renvaro.forms.structure.IFormItemContainer.html">IFormItemContainer</A></code> to which this <code><A HREF="com.renvaro.forms.formelements.IFormElement.html">IFormElement</A></code> belongs.
	 * @return the container to which this form element belongs.
	 */
	IFormItemContainer getContainer();

	/**
	 * Load the configuration of this form element from the specified XML element.
	 * @param elementXML the XML element for this form element.
	 */
	void loadFromXml(Element elementXML);

	/**
	 * Returns the type of the wrapped control.
	 * @return the type of the wrapped control.
	 */
	Class<?> getControlType();

	/**
	 * Gets the wrapped control.
	 * @return the wrapped control.
	 */
	IFormControl getControl();

	/**
	 * Sets the wrapped control.
	 * @param control the control to be wrapped.
	 * @throws IllegalArgumentException indicates that the supplied control is not of the expected type.
	 */
	void setControl(IFormControl control, FontSize labelFontSize);

	/**
	 * Clear the wrapped control to release resources.
	 */
	void clearControl();

	/**
	 * The implementations here call checkControlExists first, so a control must be set before show
	 * or hide.
	 */
	void show();
	void hide();

	void focus();
	/**
	 * May be false even when visible, for example with no control attached or for elements that
	 * take no input.
	 */
	boolean canReceiveFocus();
	boolean isFocused();
}
