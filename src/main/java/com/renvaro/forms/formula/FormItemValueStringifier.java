/*
 * Turns a valued form item's value into text: null becomes the empty string, date, date-time and
 * time items are formatted with the pattern yyyy/MM/dd HH:mm:ss, and every other value uses its
 * toString.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.IValuedFormItem;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public final class FormItemValueStringifier {

	/**
	 * Private, so no instances can be made outside the class.
	 */
	private FormItemValueStringifier() {

	}

	public static String getValueFromFormItem(IValuedFormItem formItem) {
		String value;
		Object valueObject = formItem.getValueObject();
		if (valueObject != null) {
			if (formItem instanceof DateTimeFormItem || formItem instanceof DateFormItem
					|| formItem instanceof TimeFormItem) {
				value = ((DateTime) valueObject).toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));

			} else {
				value = valueObject.toString();
			}
		} else {
			value = "";
		}

		return value;
	}

}
