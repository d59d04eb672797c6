/*
 * Holds a time-of-day value as a Joda LocalTime, with settings for a default, a minimum, a maximum
 * and a mandatory flag. Values move through form data and property XML as "HH:mm:ss" text, with an
 * empty string meaning no time, while toString shows the value in the platform's short time style.
 * Setters fire property-changed events only on real changes, and setting the value also notifies
 * value-changed listeners. A defined value formula makes initialiseValue and
 * setValue(FormDataItem) leave the value alone.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.TimeValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import java.text.DateFormat;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Form item capable of capturing a time value
*/
public class TimeFormItem extends ValuedFormItem {

    public static final String FormItemType = "Time";
    public static final String DisplayName = "Time";
    public static final String DefaultValuePropertyName = "DefaultValue";
    public static final String MinValuePropertyName = "MinValue";
    public static final String MaxValuePropertyName = "MaxValue";
    public static final String IsMandatoryPropertyName = "IsMandatory";
    
    // used for serializing LocalTime to xml
    private static final String XML_TIME_FORMAT = "HH:mm:ss"; 
    
    /**
     * Null means no default; it is written to XML as an empty string.
     */
    private LocalTime _defaultValue;

    /**
     * Null means no time has been entered; toString and getValueString then give "".
     */
    private LocalTime _value;

    //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////

    public TimeFormItem(String name, IFormItemContainer container) {
        super(name, container);        
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Overriden methods
    //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void initialiseValue() {
        // Copies the default into the field without going through setValue, so no events fire, and
        // does nothing when a formula drives the value.
        if (_defaultValue != null && !isValueFormulaDefined()) {
            this._value = _defaultValue;
        }
    }
    
    private String getTimeString() {
    	// Needs a non-null value; getValueString checks for null before calling it.
    	return _value.toString(DateTimeFormat.forPattern(XML_TIME_FORMAT));
    }

    @Override
    public String toString() {
        // Puts the time on today's date and formats it in the default locale's short style.
        // Example: 14:30:00 shows as "2:30 PM" in a US English locale.
        return _value != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(_value.toDateTimeToday().toDate()) : ""; 
    }

    @Override
    public void setValue(FormDataItem formDataItem) {
    	if (!isValueFormulaDefined()) {
	        SimpleFormDataItem sfdi = getSimpleFormDataItem(formDataItem);        
	        
	        // A null or empty string leaves the current value in place rather than clearing it.
	        // Example: "" keeps an existing 09:00.
	        if (!StringUtility.isNullOrEmpty(sfdi.getValue())) {
	            // Text must match HH:mm:ss. Example: "09:15:00" parses to 09:15, while text that
	            // does not match makes Joda throw IllegalArgumentException.
	            setValue(LocalTime.parse(sfdi.getValue(), DateTimeFormat.forPattern(XML_TIME_FORMAT)));        
	        }
    	}
    }    

    @Override
    protected String getValueString() {
    	return _value != null ? getTimeString() : "";
    }

    @Override
    protected IFormItemValidator createValidator() {
        return new TimeValidator(this);
    }

    @Override
    public Object getValueObject() {
        return _value;
    }

    @Override
    public void setValueObject(Object value) {
    	// Casts and stores directly, firing no events. A null value clears the time, and any type
    	// other than LocalTime throws ClassCastException.
    	_value = (LocalTime)value;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
    * The default value of the item assigned in the form
    */
    public LocalTime getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(LocalTime value) {
        if (!NullSafeComparison.isEqual(value, _defaultValue)) {
            _defaultValue = value;
            onPropertyChanged(DefaultValuePropertyName);
        }
    }

    /**
    * The minimum value
    */
    public LocalTime getMinValue() {
        return _minValue;
    }

    public void setMinValue(LocalTime value) {
        if (!NullSafeComparison.isEqual(value, _minValue)) {
            _minValue = value;
            onPropertyChanged(MinValuePropertyName);
        }
    }
    /**
     * Null when no lower bound is set; it is written to XML as an empty string.
     */
    private LocalTime _minValue;

    /**
    * The maximum value
    */
    public LocalTime getMaxValue() {
        return _maxValue;
    }

    public void setMaxValue(LocalTime value) {
        if (!NullSafeComparison.isEqual(value, _maxValue)) {
            _maxValue = value;
            onPropertyChanged(MaxValuePropertyName);
        }
    }
    /**
     * Null when no upper bound is set; it is written to XML as an empty string.
     */
    private LocalTime _maxValue;

    /**
    * If <c>true</c>users must supply a value for this item
    */
    
    private boolean _isMandatory = false;
    
    public boolean isMandatory() {
        return _isMandatory;
    }

    public void setMandatory(boolean value) {
        if (value != _isMandatory) {
            _isMandatory = value;
            onPropertyChanged(IsMandatoryPropertyName);
        }
    }

    /**
    * Current value of the item
    */
    public LocalTime getValue() {
        return _value;
    }

    public void setValue(LocalTime value) {
        if (!NullSafeComparison.isEqual(value,_value)) {
            // The field is assigned before the notifications, so value-changed listeners reading
            // getValueObject get the new LocalTime.
            _value = value;
            
            
            onPropertyChanged(ValuePropertyName);
            onFormItemValueChanged();
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // FormItem implementation
    //
    //////////////////////////////////////////////////////////////////////////////
       

    @Override
    public Class<?> getValueType() {
    	return LocalTime.class;
    }
       
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // XML
    //
    //////////////////////////////////////////////////////////////////////////////    
    
    @Override
    protected void loadPropertyValue(String nodeName, String value) {
    	super.loadPropertyValue(nodeName, value);
        // Times go through xmlStringToTime, so an empty node sets null. A saved empty value
        // therefore clears that setting on reload. The value case uses the public setter, which
        // does not check for a formula.
        switch (nodeName) {
            case "defaultValue":
                setDefaultValue(xmlStringToTime(value));
                break;            
            
           case "minValue":
                setMinValue(xmlStringToTime(value));
                break;
           
           case "maxValue":
                setMaxValue(xmlStringToTime(value));
                break;
           
           case "isMandatory":
                setMandatory(Boolean.parseBoolean(value));
                break;
               
           case "value":
                setValue(xmlStringToTime(value));
                break;
          
        }
    }
    
    @Override
    protected Element getPropertiesXml() {
        Element element = super.getPropertiesXml();

        Document doc = element.getOwnerDocument();
        
        // Every time goes through timeToXMLString, so null is written as "", and xmlStringToTime
        // turns that back into null.
        element.appendChild(getPropertyElement(doc, "defaultValue", timeToXMLString(getDefaultValue())));
        element.appendChild(getPropertyElement(doc, "value", timeToXMLString(getValue())));
        element.appendChild(getPropertyElement(doc, "minValue", timeToXMLString(getMinValue())));
        element.appendChild(getPropertyElement(doc, "maxValue", timeToXMLString(getMaxValue())));
        element.appendChild(getPropertyElement(doc, "isMandatory",Boolean.toString(isMandatory())));

        return element;
    }    

    private static String timeToXMLString(LocalTime value) {        
        if (value != null ) {
        	// Always two-digit fields with seconds, and any milliseconds are dropped. Example:
        	// 7:05 becomes "07:05:00".
        	return value.toString(DateTimeFormat.forPattern(XML_TIME_FORMAT));
        }
        
        return "";
    }
    
    private static LocalTime xmlStringToTime(String value) {
    	// Null or empty text means no time. Any other text must match HH:mm:ss exactly or parsing
    	// throws.
    	if (StringUtility.isNullOrEmpty(value)) return null;
    	
    	return LocalTime.parse(value, DateTimeFormat.forPattern(XML_TIME_FORMAT));
    }
   
    //////////////////////////////////////////////////////////////////////////////
    //
    // Clone
    //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public FormItem clone() {
    	TimeFormItem clone = (TimeFormItem)super.clone();
        // Each property is copied through its setter, so the clone gets events only where its
        // values differ from its current state.
        clone.setDefaultValue(getDefaultValue());
        clone.setValue(getValue());
        clone.setMinValue(getMinValue());
        clone.setMaxValue(getMaxValue());
        clone.setMandatory(isMandatory());

        return clone;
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
        return "time";
    }

}
