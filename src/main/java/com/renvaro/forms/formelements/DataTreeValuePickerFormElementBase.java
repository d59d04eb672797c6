/*
 * Holds the picker title and caption-placement settings shared by data-tree picker elements,
 * filled from XML attributes through the annotated setters. Each setter calls
 * onElementPropertyChanged with its property name only when the value really changes, which a
 * subclass can use to update a live control.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class DataTreeValuePickerFormElementBase extends CaptionedFormElementBase {
	public static final String PickerTitlePropertyName = "PickerTitle";
	public static final String CaptionOnSeparateLinePropertyName = "CaptionOnSeparateLine";

	private String pickerTitle;
	private boolean captionOnSeparateLine;

	public DataTreeValuePickerFormElementBase(IFormItemContainer container) {
		super(container);
	}

	public String getPickerTitle() {
		return pickerTitle;
	}

	@ElementPropertySetter(xmlName = "pickerTitle")
	public void setPickerTitle(String pickerTitle) {
		// Null-safe comparison, so setting null over null raises no notification.
		if (!NullSafeComparison.isEqual(pickerTitle, this.pickerTitle)) {
			this.pickerTitle = pickerTitle;
			onElementPropertyChanged(PickerTitlePropertyName);
		}
	}

	public boolean isCaptionOnSeparateLine() {
		return captionOnSeparateLine;
	}

	@ElementPropertySetter(xmlName = "captionOnSeparateLine")
	public void setCaptionOnSeparateLine(boolean value) {
		if (value != this.captionOnSeparateLine) {
			this.captionOnSeparateLine = value;
			onElementPropertyChanged(CaptionOnSeparateLinePropertyName);
		}
	}
}
