/*
 * Holds a date-and-time answer for a form question, together with an optional default, minimum,
 * maximum and a mandatory flag. Values arrive from form data through setValue(FormDataItem), from
 * a saved definition through loadPropertyValue, or from setValueObject. Each typed setter stores a
 * new value and raises change notifications only when it differs from the current one.
 * getPropertiesXml writes the same five properties that loadPropertyValue reads back, using one
 * shared month-first text pattern. Form data and getValueString use a different, year-first
 * pattern, and checking is handed to the DateTimeValidator built in createValidator.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.DateTimeValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class DateTimeFormItem extends ValuedFormItem
{
    public static final String DefaultValuePropertyName = "DefaultValue";
    public static final String DisplayName = "Date Time";
    public static final String FormItemType = "Date Time";
    public static final String IsMandatoryPropertyName = "IsMandatory";
    public static final String MaxValuePropertyName = "MaxValue";
    public static final String MinValuePropertyName = "MinValue";

    /**
     * Month-first, 24-hour pattern used only by dateToXMLString and xmlStringToDate, so saved
     * properties must be read back with this same pattern; the year-first form-data pattern would
     * not parse them.
     */
    private static final String XML_DATETIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
        
    private DateTime _defaultValue;

    private boolean _isMandatory = false;

    private DateTime _maxValue;

    private DateTime _minValue;

    private DateTime _value;

    public DateTimeFormItem(String name,IFormItemContainer parent)        {
        super(name, parent);
    }

    public void initialiseValue()
    {
        // The default is copied only when one is set and no value formula is defined; the field is
        // assigned directly, so neither onPropertyChanged nor onFormItemValueChanged is raised
        // here.
        if ((_defaultValue != null) && (!this.isValueFormulaDefined()))
        {
            _value = _defaultValue;
        }
    }

    public void setValue(final FormDataItem value)        {
        // Input is ignored while a value formula is defined, and null or empty text leaves the
        // current value unchanged rather than clearing it.
        if (!this.isValueFormulaDefined())
        {
            SimpleFormDataItem item = this.getSimpleFormDataItem(value);
            if (!StringUtility.isNullOrEmpty(item.getValue()))
            {
                // Joda parses with the year-first pattern and throws IllegalArgumentException if
                // the text does not match it; the result goes through setValue(DateTime), so the
                // change notifications fire.
                this.setValue(DateTime.parse(item.getValue(), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            }
        }
    }

    protected String getValueString()
    {
        // Uses the same year-first pattern that setValue(FormDataItem) parses, so this string can
        // be fed back as form data; a missing value gives an empty string.
        return (_value != null) ? _value.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "";
    }
    
    public String toString()
    {
        // Display text uses the JVM default locale's short date and time style, so the same value
        // can print differently on different machines.
        if (_value != null)
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(_value.toDate());
        else            
            return "";
    }
    
    protected IFormItemValidator createValidator()
    {
        return new DateTimeValidator(this);
    }

    public Object getValueObject()        {
        return getValue();
    }

    public void setValueObject(Object value)        {
        // The cast throws ClassCastException for anything that is not a Joda DateTime; null passes
        // the cast and is handed on to setValue.
        setValue((DateTime)value);
    }
    
    /**
     * Gets the default value for this question
     */
    public DateTime getDefaultValue()
    {
        return _defaultValue;
    }

    /**
     * Sets the default value for this question
     */
    public void setDefaultValue(DateTime value)
    {
        if (!NullSafeComparison.isEqual(value, _defaultValue))
        {
            _defaultValue = value;
            this.onPropertyChanged(DefaultValuePropertyName);
        }
    }

    public DateTime getMinValue()
    {
        return _minValue;
    }

    public void setMinValue(DateTime value)
    {
        if (!NullSafeComparison.isEqual(value, _minValue))
        {
            _minValue = value;
            this.onPropertyChanged(MinValuePropertyName);
        }
    }

    public DateTime getMaxValue()
    {
        return _maxValue;
    }

    public void setMaxValue(DateTime value)
    {
        if (!NullSafeComparison.isEqual(value, _maxValue))
        {
            _maxValue = value;
            this.onPropertyChanged(MaxValuePropertyName);
        }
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

    public DateTime getValue()
    {
        return _value;
    }

    public void setValue(DateTime value)
    {
        // Both notifications, the generic property one and the form-item value one, are raised
        // only when NullSafeComparison reports a difference, so setting the same value twice fires
        // nothing.
        if (!NullSafeComparison.isEqual(value, _value))
        {
            _value = value;

            this.onPropertyChanged("Value");
            this.onFormItemValueChanged();
        }
    }
 
    public Class<?> getValueType()        {
        return DateTime.class;
    }
    
    protected void loadPropertyValue(String name, String value)        {
        super.loadPropertyValue(name, value);
        
        // Keys here are lower camel case, unlike the PropertyName constants; unmatched keys are
        // left to the superclass call above, and empty text sets the matched property to null.
        if (name.equals("defaultValue"))
        {
            setDefaultValue(xmlStringToDate(value));
        }
        else if (name.equals("minValue"))
        {
            setMinValue(xmlStringToDate(value));
        }
        else if (name.equals("maxValue"))
        {
            setMaxValue(xmlStringToDate(value));
        }
        else if (name.equals("isMandatory"))
        {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // including null, makes the question optional.
            setMandatory(Boolean.parseBoolean(value));
        }
        else if (name.equals("value"))
        {
            setValue(xmlStringToDate(value));
        }
    }

    protected Element getPropertiesXml()
    {
        Element properties = super.getPropertiesXml();

        // Null properties are written as empty strings, which xmlStringToDate turns back into null
        // when the definition is reloaded.
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "defaultValue", dateToXMLString(this.getDefaultValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "value", dateToXMLString(this.getValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "minValue", dateToXMLString(this.getMinValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "maxValue", dateToXMLString(this.getMaxValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(this.isMandatory())));

        return properties;
    }

    private static String dateToXMLString(DateTime value)
    {
        if (value == null)
        {
            return "";
        }        
        else
            return value.toString(DateTimeFormat.forPattern(XML_DATETIME_FORMAT));
    }

    private static DateTime xmlStringToDate(String value)
    {
        if (StringUtility.isNullOrEmpty(value))
        {
            return null;
        }
        else
            return DateTime.parse(value, DateTimeFormat.forPattern(XML_DATETIME_FORMAT));
    }

    public FormItem clone()
    {
    	// After the superclass copy, each property is set through its setter, which raises a
    	// notification on the copy only where the copied value differs from what the copy already
    	// holds.
    	DateTimeFormItem copy = (DateTimeFormItem)super.clone();
                
        copy.setDefaultValue(this.getDefaultValue());
        copy.setValue(this.getValue());
        copy.setMinValue(this.getMinValue());
        copy.setMaxValue(this.getMaxValue());
        copy.setMandatory(this.isMandatory());
        
        return copy;            	        
    }
    
	public String getDisplayTypeName()
	{
		return FormItemType;
	}

	public String getTypeName()
	{
		return FormItemType;
	}

	public String getUnderlyingTypeName()
	{
		return "dateTime";
	}

}
