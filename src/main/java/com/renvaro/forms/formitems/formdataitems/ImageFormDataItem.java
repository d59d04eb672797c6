/*
 * Image attachment data item that adds an optional capture time to the attachment id in the XML
 * value. The capture time is copied from an image form item value only when that value reports the
 * image as taken, or it is parsed from the takenAt attribute of a stored value. getValueXml writes
 * it back in the same yyyy/MM/dd HH:mm:ss form, so saved values read back unchanged.
 */
package com.renvaro.forms.formitems.formdataitems;

import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.formitemvalues.ImageAttachmentFormItemValue;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImageFormDataItem extends AttachmentFormDataItem
{
	private static final String _takenAtAttributeName = "takenAt";

	private DateTime _takenAt;

	public DateTime getTakenAt()
	{
		return _takenAt;
	}

	public void setTakenAt(DateTime value)
	{
		_takenAt = value;
	}

	public ImageFormDataItem(String name, ImageAttachmentFormItemValue imageAttachmentFormItemValue)
	{
		super(name, imageAttachmentFormItemValue);

		// An image not yet taken leaves takenAt null, so no takenAt attribute is written.
		if (imageAttachmentFormItemValue != null && imageAttachmentFormItemValue.isTaken())
		{
			setTakenAt(imageAttachmentFormItemValue.getTakenAt());
		}
	}

	@Override
	protected String getAttachmentFormDataItemTypeName() {
		return "image";
	}

	public ImageFormDataItem(SimpleFormDataItem imageDataItem)
	{
		super(imageDataItem);

		// The base constructor has already parsed the value for the id; this second parse reads
		// only takenAt.
		if (StringUtility.isNullOrEmpty(getValue()) == false)
		{
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource xml = new InputSource(new StringReader(getValue()));
				Document valueDocument = builder.parse(xml);
				Element rootNode = valueDocument.getDocumentElement();
				String value = rootNode.getAttribute(_takenAtAttributeName);
				if (value != null && StringUtility.isNullOrEmpty(value) == false)
				{
					// The pattern has no zone, so the text is read in the JVM's default time zone;
					// text that does not match the pattern throws IllegalArgumentException.
					setTakenAt(DateTime.parse(value, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
				}
			}
			catch (ParserConfigurationException e)
			{
				throw new RuntimeException(e);
			}
			catch (SAXException e)
			{
				throw new RuntimeException(e);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected Element getValueXml(Document parentDocument)
	{
		Element parentElement = super.getValueXml(parentDocument);

		if (getTakenAt() != null)
		{
			 parentElement.setAttribute(_takenAtAttributeName, getTakenAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
		}

		return parentElement;
	}
}
