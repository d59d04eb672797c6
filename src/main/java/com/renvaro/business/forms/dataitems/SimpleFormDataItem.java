package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Encapsulates a simple data item from a form.
 *
 */
public class SimpleFormDataItem extends FormDataItem {
	private String _value;
	private String _displayValue;

	/**
	 * Gets the value of the data item.
	 *
	 * @return The value of the data item.
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * Sets the value of the data item.
	 *
	 * @param value The value of the data item.
	 */
	public void setValue(String value) {
		_value = value;
	}

	/**
	 * Gets the display value of the data item.
	 *
	 * @return The display value of the data item.
	 */
	public String getDisplayValue() {
		return _displayValue;
	}

	/**
	 * Sets the display value of the data item.
	 *
	 * @param displayValue The display value of the data item.
	 */
	public void setDisplayValue(String displayValue) {
		_displayValue = displayValue;
	}

	/*
	 * (non-Javadoc)
	 * See FormDataItem#saveToXml(Document)
	 */
	@Override
	public Element saveToXml(Document doc) {
		// Writes the name and type attributes, plus the value as the element's text.
		Element dataItem = doc.createElement("DataItem");
		dataItem.setAttribute("name", this.getName());
		dataItem.setAttribute("type", this.getTypeName());

		// The display value attribute is written only when non-empty. On load an absent attribute
		// gives "", so null comes back as "".
		if (!StringUtility.isNullOrEmpty(_displayValue)) {
			dataItem.setAttribute("displayValue", _displayValue);
		}

		// setTextContent replaces all children, and a null value leaves the element with no text.
		dataItem.setTextContent(_value);

		return dataItem;
	}

	@Override
	public void loadFromXml(Element dataItem) {
		this.setName(dataItem.getAttribute("name"));
		this.setTypeName(dataItem.getAttribute("type"));
		_displayValue = dataItem.getAttribute("displayValue");

		// "*" matches every descendant element, not only direct children; the first one in
		// document order is used.
		NodeList valueElements = dataItem.getElementsByTagName("*");
		if (valueElements.getLength() == 0)
		{
			// With no child elements, the value is the plain text of the item.
			this._value = dataItem.getTextContent();
		}
		else {
			// Serialise the first child element as the value
			DOMSource domSource = new DOMSource(dataItem
					.getElementsByTagName("*").item(0));
			StringWriter stringWriter = new StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);
			TransformerFactory tf = TransformerFactory.newInstance();

			Transformer transformer;
			try {
				transformer = tf.newTransformer();
				// The identity transform serialises the element with its own tags; the default
				// output may begin with an XML declaration. Siblings after the first element are
				// not kept.
				transformer.transform(domSource, streamResult);

				this.setValue(stringWriter.toString());
			} catch (TransformerConfigurationException exception) {
				// Wrapped as unchecked so loadFromXml keeps its exception-free signature.
				throw new RuntimeException(exception);
			}
			catch (TransformerException exception) {
				throw new RuntimeException(exception);
			}
		}
	}
}
