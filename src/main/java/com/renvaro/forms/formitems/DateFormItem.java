/*
 * Backs a date field that holds a Joda DateTime, with optional default, minimum and maximum dates
 * and a mandatory flag. Form data arrives and leaves as yyyy/MM/dd text, while the stored XML
 * properties use a separate month-first date-and-time pattern. A pair of helpers converts the XML
 * form and maps null to empty text and back. initialiseValue copies the default into the value
 * only when no value formula exists, and validation is delegated to a DateValidator created for
 * this item.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.DateValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.text.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class DateFormItem extends ValuedFormItem {
    
    
    // The form item type name.
    public final static String FormItemType = "Date";
        
    // The form item display name.
    public final static String DisplayName = FormItemType;
    
    // Constants - Property Names
    
    // The default value property name.
    public final static String DefaultValuePropertyName = "DefaultValue";
    // The min value property name.
    public final static String MinValuePropertyName = "MinValue";
    // The max value property name.
    public final static String MaxValuePropertyName = "MaxValue";
    
    // The isMandatory property name.
    public final static String IsMandatoryPropertyName = "IsMandatory";
    
     // XML Date Time format
    private static final String XML_DATETIME_FORMAT = "MM/dd/yyyy HH:mm:ss";

    
    

// Instance Variables
    private DateTime _defaultValue;
    /**
     * Null means no date; getValueString and toString then return empty text.
     */
    private DateTime _value;
    private DateTime _minValue;
    private DateTime _maxValue;
    private boolean _isMandatory;
    
    
    // Constructor
    public DateFormItem(String id, IFormItemContainer container) {
        super(id, container);
        _isMandatory = false;
        
    }

    @Override
    public void initialiseValue() {
        // Assigns the field directly, so no property-changed or value-changed event is raised; a
        // null default leaves the value as it was.
        if (_defaultValue != null && !isValueFormulaDefined()) {
            _value = _defaultValue;
        }
    }

    @Override
    public void setValue(FormDataItem value) {    
        if (!isValueFormulaDefined()) {
            SimpleFormDataItem simpleFDI = getSimpleFormDataItem(value);
            // Null or empty text leaves the current value untouched rather than clearing it.
            if (!StringUtility.isNullOrEmpty(simpleFDI.getValue())) { 
                // Accept dates in both yyyy/MM/dd and full date format
                if(simpleFDI.getValue().length() <= 10)
                    setValue(DateTime.parse(simpleFDI.getValue(), DateTimeFormat.forPattern("yyyy/MM/dd")));
                else
                    setValue(DateTime.parse(simpleFDI.getValue().substring(0,10), DateTimeFormat.forPattern("yyyy/MM/dd")));
            }
        }    
    }

    @Override
    protected String getValueString() {
        // Uses the same yyyy/MM/dd pattern that setValue(FormDataItem) parses, so saved data reads
        // back in.
        return (_value != null ? _value.toString(DateTimeFormat.forPattern("yyyy/MM/dd")) : "");
    }

    @Override
    public String toString() {
        // Formats in the JVM default locale's short date style, so the text differs between
        // locales.
        return (_value != null ? DateFormat.getDateInstance(DateFormat.SHORT).format(_value.toDate()) : "");
    }
    
    // Form Item Properties
    

    public DateTime getDefaultValue() {
        return _defaultValue;
    }
    public void setDefaultValue(DateTime value) {
        if (!NullSafeComparison.isEqual(value, _defaultValue)) {
            _defaultValue = value;
            onPropertyChanged(DefaultValuePropertyName);
        }
    }
    
    
    /**
     * Gets or sets the Min value for this item.
     */
    public DateTime getMinValue() {
        return _minValue;
    }
    public void setMinValue(DateTime value) {
        if (!NullSafeComparison.isEqual(value, _minValue)) {
            _minValue = value;
            onPropertyChanged(MinValuePropertyName);
        }
    }
    
    /**
     * Gets or sets the Max value for this item.
     */
    public DateTime getMaxValue() {
        return _maxValue;
    }
    public void setMaxValue(DateTime value) {
        if (!NullSafeComparison.isEqual(value, _maxValue)) {
            _maxValue = value;
            onPropertyChanged(MaxValuePropertyName);
        }
    }

    

    
    /**
     * Gets or sets whether this item is mandatory.
     */
    public boolean isMandatory() {
        return _isMandatory;
    }

    public void setMandatory(boolean value) {
        if (value != _isMandatory) {
            _isMandatory = value;
            onPropertyChanged(IsMandatoryPropertyName);
        }
    }


    public DateTime getValue() {
        return _value;
    }
    public void setValue(DateTime value) {
        // Compared null-safely, so setting null over null raises no events.
        if (!NullSafeComparison.isEqual(value, _value)) {
            _value = value;
            onPropertyChanged("Value");
            onFormItemValueChanged();
        }
    }



    @Override
    public Class<?> getValueType() {
        return DateTime.class;
    }

    @Override
    protected void loadPropertyValue(String propertyName, String value) {
        super.loadPropertyValue(propertyName, value);
        if (propertyName.equals("defaultValue")) {
            // Empty text becomes null through xmlStringToDate; text not matching the XML pattern
            // throws from the Joda parse.
            setDefaultValue(xmlStringToDate(value));
        } else if (propertyName.equals("minValue")) {
            setMinValue(xmlStringToDate(value));
        } else if (propertyName.equals("maxValue")) {
            setMaxValue(xmlStringToDate(value));
        } else if (propertyName.equals("isMandatory")) {
            setMandatory(Boolean.parseBoolean(value));
        } else if (propertyName.equals("value")) {
            setValue(xmlStringToDate(value));
        }  
    }

    @Override
    protected Element getPropertiesXml() {
        Element properties = super.getPropertiesXml();  
        // Every property is written, with unset dates as empty text.
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "defaultValue", dateToXMLString(getDefaultValue())));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "value", dateToXMLString(getValue())));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "minValue", dateToXMLString(getMinValue())));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "maxValue", dateToXMLString(getMaxValue())));
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(isMandatory())));
        return properties;
    }

    /**
     * Null gives empty text, which xmlStringToDate turns back into null, so unset dates
     * round-trip.
     */
    private static String dateToXMLString(DateTime date) {
        if (date == null) {
            return "";
        }
        return date.toString(DateTimeFormat.forPattern(XML_DATETIME_FORMAT));
    }
    
    private static DateTime xmlStringToDate(String xmlDate) {
        if (StringUtility.isNullOrEmpty(xmlDate)) {
            return null;
        }
        return DateTime.parse(xmlDate, DateTimeFormat.forPattern(XML_DATETIME_FORMAT));
    }

    @Override
    public FormItem clone() {
        DateFormItem newFormItem = (DateFormItem)super.clone();
        // The default and value are copied through setters, so the clone fires change events and
        // initialiseValue is not rerun.
        newFormItem.setDefaultValue(this.getDefaultValue());
        newFormItem.setValue(this.getValue());
        newFormItem.setMinValue(this.getMinValue());
        newFormItem.setMaxValue(this.getMaxValue());
        newFormItem.setMandatory(this.isMandatory());
        return newFormItem;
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
        return "dateTime";
    }

    @Override
    protected IFormItemValidator createValidator() {
        return new DateValidator(this);
    }

    @Override
    public Object getValueObject() {
        return getValue();
    }

    @Override
    public void setValueObject(Object value) {
        // The cast accepts a Joda DateTime or null; any other type throws ClassCastException.
        setValue((DateTime)value);
    }
}
