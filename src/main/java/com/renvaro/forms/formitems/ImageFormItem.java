package com.renvaro.forms.formitems;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.forms.formitems.formdataitems.ImageFormDataItem;
import com.renvaro.forms.formitems.formitemvalues.AttachmentFormItemValue;
import com.renvaro.forms.formitems.formitemvalues.ImageAttachmentFormItemValue;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.ImageValidator;
import com.renvaro.forms.structure.IFormItemContainer;

import org.joda.time.DateTime;

/**
 * Represents a form item whose value is an image attachment.
 */
public class ImageFormItem extends AttachmentFormItem {
	
	public static final String DisplayName = "Image";
	public static final String FormItemType = "Image";
	
	private ImageAttachmentFormItemValue _value;
	
	/**
	 * Constructs a new instance of a form item belonging to the specified
	 * container.
	 * @param name The form item's name as defined in the forms designer.
	 * @param container The form container which the form item belongs to.
	 */
	public ImageFormItem(final String name,
			final IFormItemContainer container) {
		super(name, container);
	}
	
	@Override
	AttachmentFormItemValue getValue() {
		return _value;
	}
	
	/**
	 * A non-null value must be an ImageAttachmentFormItemValue or the cast fails. Null clears the
	 * image. Either way a value-changed notification follows.
	 */
	@Override
	void setValue(final AttachmentFormItemValue value) {
		if (value == null) {
			this._value = null;
		} else {
			this._value = (ImageAttachmentFormItemValue) value;
		}
		
		this.onFormItemValueChanged();
	}
	
	/**
	 * Returns whether the image attachment for the form item is a new image
	 * set by the user on the client device. Returns false if the user has
	 * not yet set a new image.
	 * @return Whether the image is a new image taken/uploaded on the client
	 * device.
	 */
	public boolean isTaken() {
		// Without a value there is no image, so it counts as not taken.
		return _value != null ? _value.isTaken() : false;
	}
	
	/**
	 * Gets the date the image was taken on the client device. If the
	 * image has not been taken after the image was pulled down to the
	 * client device then this will return null.
	 * @return The taken date of the image or null if the image has yet to
	 * be taken by the user.
	 */
	public DateTime getTakenAt() {
		return _value != null ? _value.getTakenAt() : null;
	}
	
	/**
	 * Sets the date the image was taken on
	 * @param value The date the image was taken on.
	 */
	public void setTakenAt(final DateTime value) {
		// Without an image value the date is silently dropped.
		if (_value != null) {
			_value.setTakenAt(value);
		}
	}
	
	/**
	 * Loads the image value from the data item unless it is an update.
	 * @param item Form data item to set form items value with
	 */
	@Override
	public void setValue(final FormDataItem item) {
		// Update data items leave the current value as it is. This path assigns the field directly
		// and raises no value-changed notification.
		if (!item.isUpdate()) {
			final ImageFormDataItem formDataItem =
					getImageFormDataItem(item);
			
			// A data item without an attachment id clears the image.
			if (formDataItem.getAttachmentId() != null) {
				this._value = new ImageAttachmentFormItemValue(
						this.getDataContainer().getTask(),
						formDataItem.getAttachmentId(),
						formDataItem.getTakenAt());
			} else {
				this._value = null;
			}
		}
	}
	
	ImageFormDataItem getImageFormDataItem(final FormDataItem item) {
		if (!(item instanceof ImageFormDataItem)) {
			// A data item of another type is converted through its simple form, so any form data
			// item is accepted.
			return new ImageFormDataItem(this.getSimpleFormDataItem(item));
			
		} else {
			return (ImageFormDataItem) item;
		}
	}
	
	@Override
	protected void updateAttachmentValue(final Attachment attachment) {
		// Goes through setValue so the value-changed notification is raised.
		setValue(new ImageAttachmentFormItemValue(attachment));
	}
	
	/**
	 * 
	 * @return FormDataItem
	 */
	@Override
	public FormDataItem saveValue() {
		return new ImageFormDataItem(this.getName(), this._value);
	}

	@Override
	protected IFormItemValidator createValidator() {
		return new ImageValidator(this);
	}

	@Override
	public Object getValueObject() {
		return _value;
	}

	@Override
	public void setValueObject(final Object obj) {
		// Assigns directly with no notification. The object must be an
		// ImageAttachmentFormItemValue or null.
		this._value = (ImageAttachmentFormItemValue) obj;
	}

	@Override
	public Class getValueType() {
		return ImageAttachmentFormItemValue.class;
	}

	@Override
	public String getDisplayTypeName() {
		return DisplayName;
	}

	@Override
	public String getTypeName() {
		return FormItemType;
	}

	@Override
	public String getUnderlyingTypeName() {
		return "image";
	}

	@Override
	public String toString() {
		return "[Image]";
	}	
}
