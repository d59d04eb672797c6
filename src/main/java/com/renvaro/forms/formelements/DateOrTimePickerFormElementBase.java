/*
 * Stores the time increment read from the timeIncrement XML attribute for date and time picker
 * elements; it is zero until set, and its setter raises no property-change notification.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class DateOrTimePickerFormElementBase extends CaptionedFormElementBase {
	public static final String PROP_NAME_TIME_INCREMENT = "TimeIncrement";

	private int timeIncrement;

	public DateOrTimePickerFormElementBase(IFormItemContainer container) {
		super(container);
	}

	public int getTimeIncrement() {
		return timeIncrement;
	}

	@ElementPropertySetter(xmlName = "timeIncrement")
	public void setTimeIncrement(int value) {
		timeIncrement = value;
	}
}
