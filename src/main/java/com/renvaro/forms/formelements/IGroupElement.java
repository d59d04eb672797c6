/*
 * Joins the base element contract with form item access and an id.
 */
package com.renvaro.forms.formelements;

public interface IGroupElement extends IFormElement, IFormElementWithFormItem
{
	String getId();
}
