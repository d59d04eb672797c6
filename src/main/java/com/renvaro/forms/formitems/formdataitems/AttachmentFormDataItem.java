/*
 * Base for data items whose stored value is a small XML Value element carrying an attachment id.
 * An item is built either from a live form item value, taking the id from its attachment, or from
 * a generic SimpleFormDataItem, parsing the id back out of its XML value string. getValueXml
 * builds the Value element that both saveToXml and updateValue use, and subclasses extend it with
 * further attributes.
 */
package com.renvaro.forms.formitems.formdataitems;

import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.formitemvalues.AttachmentFormItemValue;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

abstract class AttachmentFormDataItem extends SimpleFormDataItem
{
	/**
	 * Null when no attachment is set; in that case no attachmentId attribute is written.
	 */
	private Integer _attachmentId;

	public Integer getAttachmentId()
	{
		return _attachmentId;
	}

	public void setAttachmentId(Integer value)
	{
		_attachmentId = value;
	}

	protected AttachmentFormDataItem(String name, AttachmentFormItemValue attachmentFormItemValue)
	{
		this.setName(name);
		// This runs while the base constructor is running, before any subclass field initialisers,
		// so the subclass's own state is not yet available here.
		this.setTypeName(getAttachmentFormDataItemTypeName());

		// A null value leaves the id null, which gives a Value element without attachmentId.
		if (attachmentFormItemValue != null)
		{
			_attachmentId = attachmentFormItemValue.getAttachment().getId();
		}
	}

	protected abstract String getAttachmentFormDataItemTypeName();

	protected AttachmentFormDataItem(SimpleFormDataItem imageDataItem)
	{
		this.setName(imageDataItem.getName());
		this.setTypeName(imageDataItem.getTypeName());
		// The raw XML string is kept as it is; the id below is only read from it, not rewritten.
		this.setValue(imageDataItem.getValue());

		if (StringUtility.isNullOrEmpty(getValue()) == false)
		{
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource xml = new InputSource(new StringReader(getValue()));
				Document valueDocument = builder.parse(xml);
				Element rootNode = valueDocument.getDocumentElement();
				// getAttribute returns an empty string when the attribute is absent, so a missing
				// id leaves the field null; a non-numeric id makes parseInt throw
				// NumberFormatException.
				String value = rootNode.getAttribute("attachmentId");
				if (!StringUtility.isNullOrEmpty(value))
				{
					_attachmentId = Integer.parseInt(value);
				}
			}
			catch (ParserConfigurationException e)
			{
				// Parser and I/O failures, including malformed XML, surface as unchecked
				// exceptions from the constructor.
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

	/**
	 * Subclasses override this, call it first and add their own attributes to the returned
	 * element.
	 */
	protected Element getValueXml(Document parentDocument)
	{
		Element parentElement = parentDocument.createElement("Value");

		if (_attachmentId != null)
		{
			parentElement.setAttribute("attachmentId", _attachmentId.toString());
		}

		return parentElement;
	}

	@Override
	public Element saveToXml(Document parentDocument)
	{
		Element parentElement = parentDocument.createElement("DataItem");
		parentElement.setAttribute("name", getName());
		parentElement.setAttribute("type", getTypeName());
		parentElement.appendChild(getValueXml(parentDocument));

		return parentElement;
	}

	/**
	 * setAttachmentId does not touch the stored value string; this re-serialises the current
	 * fields into it, using a throwaway document since only the text is kept.
	 */
	void updateValue()
	{
		try
		{
			Element rootElement = getValueXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			DOMSource source = new DOMSource(rootElement);
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(source, result);

			setValue(stringWriter.toString());
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
		catch (TransformerConfigurationException e)
		{
			throw new RuntimeException(e);
		}
		catch (TransformerException e)
		{
			throw new RuntimeException(e);
		}
	}
}
