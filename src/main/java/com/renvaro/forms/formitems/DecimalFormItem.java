/*
 * Holds a decimal answer for a form question as a Double, with an optional default, minimum and
 * maximum and a mandatory flag. Form data, saved XML properties and setValueObject all end in the
 * typed setters. Those setters store a value and raise change notifications only when it differs
 * from the current one. Saved properties are written with Double.toString and read back with
 * Double.parseDouble, with null stored as an empty string. Range and mandatory checks are
 * delegated to DecimalValidator.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.DecimalValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.w3c.dom.Element;

public class DecimalFormItem extends ValuedFormItem
{
    public static final String DefaultValuePropertyName = "DefaultValue";
    public static final String DisplayName = "Decimal";
    public static final String FormItemType = "Decimal";
    public static final String IsMandatoryPropertyName = "IsMandatory";
    public static final String MaxValuePropertyName = "MaxValue";
    public static final String MinValuePropertyName = "MinValue";
        
    private Double _defaultValue;

    private boolean _isMandatory = false;

    private Double _maxValue;

    private Double _minValue;

    private Double _value;

    public DecimalFormItem(String name,IFormItemContainer parent)        {
        super(name,parent);
    }

    public void initialiseValue()
    {
        // Copies the default only when one exists and no value formula is defined; assigning the
        // field directly skips the change notifications that setValue would raise.
        if ((_defaultValue != null) && (!this.isValueFormulaDefined()))
        {
            _value = _defaultValue;
        }
    }

    public String toString()
    {
        // Double.toString is used, so large values appear in exponent form; for example 10000000.0
        // prints as "1.0E7", while 0.5 prints as "0.5".
        return (_value != null) ? _value.toString() :  "";
    }
    
    public void setValue(final FormDataItem value)        {
        // Nothing is accepted while a value formula is defined, and null or empty text keeps the
        // current value.
        if (!this.isValueFormulaDefined())
        {
            SimpleFormDataItem item = this.getSimpleFormDataItem(value);
            if (!StringUtility.isNullOrEmpty(item.getValue()))
            {
                // Double.valueOf throws NumberFormatException for text that is not a number,
                // whereas parseDecimalValue wraps that failure in IllegalArgumentException; text
                // such as "NaN" or "Infinity" is accepted.
                Double decimalValue = Double.valueOf(item.getValue());
                this.setValue(decimalValue);
            }
        }
    }

    protected String getValueString()
    {
        return (_value != null) ? _value.toString(): "";
    }

    protected IFormItemValidator createValidator()
    {
        return new DecimalValidator(this);
    }
    
    public Object getValueObject()        {
        return getValue();
    }

    public void setValueObject(Object value)        {
        // A non-Double object such as an Integer fails the cast with ClassCastException rather
        // than being converted; null passes the cast and goes on to setValue.
        setValue((Double)value);
    }
       
	/**
     * Gets the default value for this question
     */
    public Double getDefaultValue()
    {
        return _defaultValue;
    }

    /**
     * Sets the default value for this question
     */
    public void setDefaultValue(Double value)
    {
        if (!NullSafeComparison.isEqual(value, _defaultValue))
        {
            _defaultValue = value;
            this.onPropertyChanged(DefaultValuePropertyName);
        }
    }

    public Double getMinValue()
    {
        return _minValue;
    }

    public void setMinValue(Double value)
    {
        if (!NullSafeComparison.isEqual(value, _minValue))
        {
            _minValue = value;
            this.onPropertyChanged(MinValuePropertyName);
        }
    }

    public Double getMaxValue()
    {
        return _maxValue;
    }

    public void setMaxValue(Double value)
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

    public Double getValue()
    {
        return _value;
    }

    public void setValue(Double value)
    {
        // Notifications fire only when NullSafeComparison reports a difference, so repeating the
        // current value, including null over null, raises nothing.
        if (!NullSafeComparison.isEqual(value, _value))
        {
            _value = value;

            this.onPropertyChanged("Value");
            this.onFormItemValueChanged();
        }
    }
      
    public Class<?> getValueType()        {
        return Double.class;
    }

    protected void loadPropertyValue(String name, String value)        {
        super.loadPropertyValue(name, value);
        
        // Each recognised key is parsed by parseDecimalValue, so empty text becomes null and
        // malformed text raises IllegalArgumentException; other keys are handled only by the
        // superclass call above.
        if (name.equals("defaultValue"))
        {
            setDefaultValue(parseDecimalValue(value));
        }
        else if (name.equals("minValue"))
        {
            setMinValue(parseDecimalValue(value));
        }
        else if (name.equals("maxValue"))
        {
            setMaxValue(parseDecimalValue(value));
        }
        else if (name.equals("isMandatory"))
        {
            // Only "true" in any letter case sets the flag; any other text, including null, clears
            // it.
            setMandatory(Boolean.parseBoolean(value));
        }
        else if (name.equals("value"))
        {
            setValue(parseDecimalValue(value));
        }
    }

    private static Double parseDecimalValue(String value)
    {
            if (StringUtility.isNullOrEmpty(value))
            {
                return null;
            }
            else
            {
                // Double.parseDouble trims surrounding whitespace and accepts exponent forms, so "
                // 1.5E2 " loads as 150.0; its NumberFormatException is rethrown as
                // IllegalArgumentException carrying the offending text.
                try {
					return Double.parseDouble(value);
				}
				catch (Exception e) {
					throw new IllegalArgumentException("Unparseable value " + value, e);
				}
            }
    }

    protected Element getPropertiesXml() {
        Element properties = super.getPropertiesXml();

        // A null property is written as an empty string, so that parseDecimalValue restores it as
        // null on reload.
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "defaultValue", doubleToString(this.getDefaultValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "value", doubleToString(this.getValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "minValue", doubleToString(this.getMinValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "maxValue", doubleToString(this.getMaxValue())));
        properties.appendChild(this.getPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(this.isMandatory())));

        return properties;
    }

    /**
     * Double.toString gives text that Double.parseDouble reads back to the identical double, so
     * saved values round-trip exactly.
     */
    private static String doubleToString(Double value) {
        if (value == null) {
            return "";
        }
        else
            return value.toString();
    }

    public FormItem clone()
    {
    	// Each setter on the copy raises a change notification only where the copied value differs
    	// from what the copy already holds after the superclass clone.
    	DecimalFormItem copy = (DecimalFormItem)super.clone();
                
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
		return "decimal";
	}

}
