/*
 * Declares reading and replacing the form item an element is bound to.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.FormItem;

public interface IFormElementWithFormItem
{
	FormItem getItem();
	void setItem(FormItem formItem);
}
