/*
 * Adds a mandatory flag and a form-data entry point to MessageFormItem, storing the answer as the
 * item's sent-at time. Form data is parsed with a year-first pattern into setSentAt, and
 * getValueString formats the sent-at time back with that same pattern. The flag is loaded from and
 * saved to the XML properties after whatever the superclass handles. Checking is delegated to
 * EventValidator.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.EventValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class EventFormItem extends MessageFormItem
{
    public static final String DisplayName = "Event";
    public static final String FormItemType = "Event";
    public static final String IsMandatoryPropertyName = "IsMandatory";

    private boolean _isMandatory;

    public EventFormItem(String name,IFormItemContainer parent)        {
        super(name, parent);
    }

    /**
     * Gets whether or not this question is mandatory
     */
    public boolean isMandatory()
    {
        return _isMandatory;
    }

    /**
     * Sets whether or not this question is mandatory
     */
    public void setMandatory(boolean value)
    {
        if (value != _isMandatory)
        {
            _isMandatory = value;
            this.onPropertyChanged(IsMandatoryPropertyName);
        }
    }

    public void setValue(final FormDataItem value)        {
        // Data items flagged as updates are skipped, so only a non-update item can set the sent-at
        // time; a null item fails here with NullPointerException, and empty text leaves the time
        // unchanged.
        if (!value.isUpdate())
        {
            SimpleFormDataItem item = this.getSimpleFormDataItem(value);
            if (!StringUtility.isNullOrEmpty(item.getValue()))
            {
                // Joda throws IllegalArgumentException when the text does not match the year-first
                // pattern.
                this.setSentAt(DateTime.parse(item.getValue(), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            }
        }
    }

    protected String getValueString()
    {
        // A missing sent-at time gives an empty string; otherwise the output uses the same pattern
        // that setValue parses.
        return (getSentAt() != null) ? getSentAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "";
    }

    protected IFormItemValidator createValidator()
    {
        return new EventValidator(this);
    }

    protected void loadPropertyValue(String name, String value)        {
        super.loadPropertyValue(name, value);
        
        // Only the mandatory flag is read here; every other key is left to the superclass call
        // above, and any text but "true" in any letter case clears the flag.
        if (name.equals("isMandatory"))
        {
            setMandatory(Boolean.parseBoolean(value));
        }
    }

    protected Element getPropertiesXml()        {
        Element properties = super.getPropertiesXml();

        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(this.isMandatory())));

        return properties;
    }

    public FormItem clone()
    {
        // Only the mandatory flag is copied here; everything else comes from the superclass clone.
        EventFormItem copy = (EventFormItem)super.clone();
                
        copy.setMandatory(this.isMandatory());
        
        return copy;        	
        
    }
    
	public String getDisplayTypeName()
	{
		return "Event";
	}

	public String getTypeName()
	{
		return "Event";
	}

	public String getUnderlyingTypeName()
	{
		return "event";
	}

}
