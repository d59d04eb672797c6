/*
 * Holds whether a form may be used unscheduled, reads and writes it as the unscheduled attribute
 * of a Usage element, and notifies property-change listeners when the setter changes it.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.Guard;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormUsage implements INotifyPropertyChanged 
{
	public static final String XmlElementName = "Usage";

//#region "Fields"
	private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();
	private boolean _allowUnscheduled;
	private static final String _allowUnscheduledPropertyName = "AllowUnscheduled";
	private static final String _unscheduledXmlAttributeName = "unscheduled";
//#endregion "Fields"

//#region "Creation"

	/**Initialise a new instance of the {@link FormUsage} class.	*/
	public FormUsage()
	{
	}

	/**
	 * Sets the flag without notifying listeners.
	 */
	FormUsage(boolean allowUnscheduled)
	{
		_allowUnscheduled = allowUnscheduled;
	}
//#endregion "Creation"

//#region "Properties and Built-in Events"

	/**			Get or set whether unscheduled use is allowed.
			
	*/
	public boolean isAllowUnscheduled()
	{
		return this._allowUnscheduled;
	}
	public void setAllowUnscheduled(boolean value)
	{
		// Setting the same value again sends no event.
		if (value != this._allowUnscheduled)
		{
			this._allowUnscheduled = value;
			this.onPropertyChanged(_allowUnscheduledPropertyName);
		}
	}
//#endregion "Properties and Built-in Events"

//#region "Methods"

	/**			Load the form usage data from XML.
			
	*/
	public void loadFromXml(Element usageElement) 
	{
		Guard.argumentNotNull(usageElement, "usageElement");

		// The field is set directly, so no change event is fired; a missing attribute reads as an
		// empty string and gives false.
		this._allowUnscheduled = Boolean.parseBoolean(usageElement.getAttribute(_unscheduledXmlAttributeName));
	}

	/**			Save the form usage data to XML.
			
	*/
	public Element saveToXml() 
	{
		Document document;
		try
		{
			// Each call makes a new empty document that owns the returned element, so putting it
			// into another document needs importNode or adoptNode.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e)
		{
			// The checked configuration error is rethrown unchecked.
			throw new RuntimeException(e);
		} 

		Element element = document.createElement(FormUsage.XmlElementName);
		element.setAttribute(_unscheduledXmlAttributeName, Boolean.toString(this._allowUnscheduled));
		return element;
	}

	public FormUsage clone()
	{
		FormUsage clonedUsage = new FormUsage();
		// The clone starts with no listeners and copies only the flag.
		clonedUsage.setAllowUnscheduled(this._allowUnscheduled);
		return clonedUsage;
	}
//#endregion "Methods"

	private void onPropertyChanged(String propertyName)
	{
		if (this._propertyChangedSupport.hasListeners())
		{
			// Old and new values are passed as null, so listeners get only the property name.
			this._propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
		}
	}

	@Override
	public void registerPropertyChangedListener(PropertyChangedListener listener) 
	{
		this._propertyChangedSupport.registerListener(listener);
	}

	@Override
	public void unregisterPropertyChangedListener(PropertyChangedListener listener) 
	{
		this._propertyChangedSupport.unregisterListener(listener);
	}
}
