package com.renvaro.forms.formitems;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.Attachment;
import com.renvaro.forms.formitems.formitemvalues.AttachmentFormItemValue;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.w3c.dom.Element;

/**
 * An abstract form item for attachments.
 */
public abstract class AttachmentFormItem extends ValuedFormItem {
	private boolean _isMandatory;

	/**
	 * Attachment FormItems can be mandatory. Attempting to navigate to the next
	 * form while a mandatory attachment has not been added will result in the
	 * user being unable to navigate to the next form.
	 * <p/>
	 * If the attachment is not mandatory then navigation to the next form will
	 * be allowed regardless of whether or not the attachment has been provided.
	 *
	 */
	public boolean isMandatory() {
		return _isMandatory;
	}

	/**
	 * Attachment FormItems can be mandatory. Attempting to navigate to the next
	 * form while a mandatory attachment has not been added will result in the
	 * user being unable to navigate to the next form.
	 * <p/>
	 * If the attachment is not mandatory then navigation to the next form will
	 * be allowed regardless of whether or not the attachment has been provided.
	 *
	 */
	public void setMandatory(boolean value) {
		// Only a real change raises the property-changed notification.
		if (value != _isMandatory) {
			_isMandatory = value;
			onPropertyChanged(IsMandatoryPropertyName);
		}
	}

	/**
	 * The IsMandatory property name.
	 */
	public static final String IsMandatoryPropertyName = "IsMandatory";

	public AttachmentFormItem(String name, IFormItemContainer container) {
		super(name, container);
	}

	/**
	 * These abstract accessors are package-private, so subclasses must live in this package.
	 */
	abstract AttachmentFormItemValue getValue();

	abstract void setValue(AttachmentFormItemValue value);

	@Override
	protected String getValueString() {
		// The attachment is never written as a value string; this item always reports an empty
		// one.
		return "";
	}

	/**
	 * Updates the value of this form item with the given attachment.
	 *
	 * @param attachment
	 *            the attachment to hold.
	 */
	protected abstract void updateAttachmentValue(Attachment attachment);

	/**
	 * Get the contents of the attachment.
	 * 
	 * @return The binary content.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @throws AuthenticationException
	 */
	public byte[] getContent() throws IOException, GeneralSecurityException, AuthenticationException {
		// hasContent may delete stale attachment metadata as a side effect before this throws.
		if (!hasContent()) {
			// This is an unchecked exception, so callers are expected to check hasContent first.
			throw new UnsupportedOperationException(String.format(
					"%1$s form item %2$s does not have any content", getTypeName(), getName()));
		}

		return getValue().getAttachment().getContent();
	}

	/**
	 * Save the contents of the attachment.
	 * 
	 * @param content
	 *            The binary content.
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public void saveContent(byte[] content)
			throws FileNotFoundException, IOException, GeneralSecurityException {
		// With no value yet, the content becomes a new task attachment and is linked to this item;
		// otherwise the existing attachment is overwritten in place.
		if (getValue() == null) {
			FormDataContainer container = getDataContainer();
			Attachment attachment = container.getTask().addAttachment(content);
			updateAttachmentValue(attachment);
		} else {
			getValue().getAttachment().setContent(content);
		}
	}

	/**
	 * Clear the contents of the attachment.
	 */
	public void clearContent() {
		// The attachment is deleted from the task before the reference is dropped; the cast
		// selects the AttachmentFormItemValue overload of setValue.
		if (getValue() != null) {
			FormDataContainer container = getDataContainer();
			container.getTask().deleteAttachment(getValue().getAttachment().getId());
			setValue((AttachmentFormItemValue) null);
		}
	}

	/**
	 * Gets a value indicating whether the form item has content.
	 * 
	 * @return
	 */
	public boolean hasContent() {
		// This query has a side effect: a value whose attachment lacks content is removed from the
		// task and cleared.
		if ((getValue() != null) && (getValue().getAttachment() != null)) {
			if (getValue().getAttachment().hasContent()) {
				return true;
			}

			// Delete attachment metadata whose content is missing
			FormDataContainer container = getDataContainer();
			container.getTask().deleteAttachment(getValue().getAttachment().getId());
			setValue((AttachmentFormItemValue) null);
		}
		return false;
	}

	@Override
	protected void loadPropertyValue(String propertyName, String value) {
		super.loadPropertyValue(propertyName, value);

		// The key is lower-case "isMandatory", not IsMandatoryPropertyName, matching the key
		// written by getPropertiesXml.
		if (propertyName.equals("isMandatory")) {
			setMandatory(Boolean.parseBoolean(value));
		}
	}

	@Override
	protected Element getPropertiesXml() {
		Element properties = super.getPropertiesXml();

		// This writes the same "isMandatory" key that loadPropertyValue reads, so the flag
		// round-trips.
		properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "isMandatory",
				Boolean.toString(isMandatory())));

		return properties;
	}

	@Override
	public FormItem clone() {
		AttachmentFormItem called = (AttachmentFormItem) super.clone();

		// The mandatory flag is set on the clone explicitly after super.clone().
		called.setMandatory(isMandatory());

		return called;
	}
}
