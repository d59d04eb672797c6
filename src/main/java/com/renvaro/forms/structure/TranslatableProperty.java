package com.renvaro.forms.structure;

import com.renvaro.common.StringUtility;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Stores the original, translated and maybe orphaned values of a property. */
public class TranslatableProperty {
	/** The string used to identify this element in the translation file XML. */
	public static final String XmlElementName = "TranslatableProperty";

	private static final String _originalValueElementName = "Original";

	private static final String _orphanedAttributeName = "orphaned";

	private static final String _propertyNameAttributeName = "propertyName";

	private static final String _translatedValueElementName = "Translated";

	private boolean _orphaned;

	private String _translated;
	
	/**
	 * Gets the ID of this entity in the form being translated.
	 */
	public String getId() {
		return _id;
	}
	
	/**
	 * Gets the name of the property this represents.
	 */
	public String getProperty() {
		return _propertyName;
	}
	
	/**
	 * Gets the original value of the property.
	 */
	public String getOriginal() {
		return _originalValue;
	}
	
	
	/**
	 * Gets the translated value of the property.
	 */
	public String getTranslated() {
		return _translated;
	}
	
	/**
	 * Set the translated value for this entry.
	 */
	public void setTranslated(String value) {
		_translated = value;
	}
	
	/**
	 * Returns whether this item should be removed as it is an orphaned value or refers to an orphaned element.
	 */
	public boolean getOrphaned() {
		return _orphaned;
	}
	
	private String _id;
	
	private String _propertyName;
	
	private String _originalValue;

	/**
	 * Initializes a new instance of the TranslatableProperty class.
	 */
	public TranslatableProperty(String id, TranslatablePropertyValue value)
	{
		_id = id;
		_propertyName = value.getPropertyName();
		_originalValue = value.getPropertyValue();
	}

	/**
	 * Rebuilds a property from an element in the form written by saveToXml. Only the first
	 * Original and Translated children are read. If either is absent, item(0) returns null and
	 * getTextContent throws NullPointerException. The orphaned attribute is not read back, so a
	 * loaded property starts out not orphaned.
	 */
	public static TranslatableProperty loadFromXml(Element xml)
	{
		String id = xml.getAttribute("id");
		String propertyName = xml.getAttribute(_propertyNameAttributeName);
		String originalText = xml.getElementsByTagName(_originalValueElementName).item(0).getTextContent();
		TranslatablePropertyValue value = new TranslatablePropertyValue(propertyName, originalText);
		TranslatableProperty property = new TranslatableProperty(id, value);

		property.setTranslated(xml.getElementsByTagName(_translatedValueElementName).item(0).getTextContent());

		return property;
	}

	/**
	 * Returns whether this value can be discarded as it is orphaned or references to orphaned elements.
	 */
	public boolean canRemove()
	{
		// A property can also be removed when its id or original value is null or empty, even if
		// it was never marked as orphaned.
		return _orphaned || StringUtility.isNullOrEmpty(_id) || StringUtility.isNullOrEmpty(_originalValue);
	}

	/**
	 * The orphaned state only goes from false to true. Nothing in this class clears it.
	 */
	public void markAsOrphaned()
	{
		_orphaned = true;
	}

	public Element saveToXml()
	{
		try
		{
			// Each call builds a new document that owns the returned element. A caller must import
			// or adopt the element before adding it to a different document.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			Element element = (Element) document.createElement(XmlElementName);
			element.setAttribute("id", _id);
			element.setAttribute(_propertyNameAttributeName, _propertyName);
			element.setAttribute(_orphanedAttributeName, Boolean
					.toString(_orphaned));

			{
				Element originalText = document
						.createElement(_originalValueElementName);
				originalText.setTextContent(_originalValue);
				element.appendChild(originalText);
			}

			{
				Element translatedValue = document
						.createElement(_translatedValueElementName);
				translatedValue.setTextContent(_translated);
				element.appendChild(translatedValue);
			}

			return element;
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Determines whether the specified TranslatableProperty has the same Id and property name.
	 * @param other TranslatableProperty to compare with this instance.
	 * @return true if ids and property names match; otherwise false.
	 */
	public boolean isDuplicate(TranslatableProperty other)
	{
		// The original value and orphaned state are ignored here. A null id or property name on
		// other throws NullPointerException.
		return other.getId().equals(_id) &&
			other.getProperty().equals(_propertyName);
	}


	/**
	 * Determines whether the specified TranslatableProperty has the same id, property name,
	 * original value and orphaned state as this instance.
	 */
	public boolean equals(TranslatableProperty other)
	{
		// A null other gives false. A null id, property name or original value on other throws
		// NullPointerException.
		return other != null && 
			other.getId().equals(_id) &&
			other.getProperty().equals(_propertyName) &&
			other.getOriginal().equals(_originalValue) &&
			other.getOrphaned() == _orphaned;
	}


	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof TranslatableProperty && equals((TranslatableProperty) obj);
	}


	@Override
	public int hashCode()
	{
		// XORs the hashes of the same four fields that equals compares. It throws
		// NullPointerException if the id, original value or property name is null.
		return _id.hashCode() ^ _originalValue.hashCode() ^
			_propertyName.hashCode() ^ Boolean.valueOf(_orphaned).hashCode();
	}

}
