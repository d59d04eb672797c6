/*
 * Holds a text value with settings for a default, a minimum and maximum length, and a mandatory
 * flag, and saves and loads all of them through property XML. Setters fire a property-changed
 * event only when the new value differs. Changing the current value also notifies value-changed
 * listeners. When a value formula is defined, both the default and incoming form data are ignored,
 * leaving the value to the formula.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.StringValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Form item capable of holding a string
*/
public class StringFormItem extends ValuedFormItem {

    public static final String FormItemType = "String";
    public static final String DisplayName = "Text";
    public static final String DefaultValuePropertyName = "DefaultValue";    
    public static final String IsMandatoryPropertyName = "IsMandatory";
    public static final String MaxLengthPropertyName = "MaxLength";
    public static final String MinLengthPropertyName = "MinLength";

    //////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////////////

    private int _minLength;
    /**
     * An Integer so that null can mean no maximum; once set, setMaxLength keeps it at 1 or more.
     */
    private Integer _maxLength;
    private boolean _isMandatory;
    private String _defaultValue;

    /**
     * Starts as the empty string. setValue calls equals on its argument, so passing null there
     * throws NullPointerException.
     */
    private String _value;
    
    //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////////

    public StringFormItem(String name, IFormItemContainer container) {
        super(name, container);


        // Starting state: empty value and default, not mandatory, minimum length 0, and no maximum
        // (left null).
        _value = "";
        _defaultValue = "";
        _isMandatory = false;
        _minLength = 0;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Overriden methods
    //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void initialiseValue() {
        // Copies the default straight into the field without going through setValue, so no
        // property or value-changed events fire. It is skipped when a formula drives the value.
        // Example: default "N/A" and no formula gives the value "N/A".
        if (_defaultValue != null && !isValueFormulaDefined()) {
            this._value = _defaultValue;
        }
    }

    @Override
    public String toString() {
        return _value;
    }

    @Override
    public void setValue(FormDataItem formDataItem) {
    	// Incoming data is dropped when a formula is defined. Otherwise it goes through setValue,
    	// so listeners hear of a real change.
    	if (!isValueFormulaDefined()) {
    		SimpleFormDataItem sfdi = getSimpleFormDataItem(formDataItem);    		
    		setValue(sfdi.getValue());
    	}
    }

    @Override
    protected String getValueString() {
    	return _value;			
    }

    @Override
    protected IFormItemValidator createValidator() {
        return new StringValidator(this);
    }

    @Override
    public Object getValueObject() {
        // Returns the current string, which is never null after construction.
        return getValue();
    }

    @Override
    public void setValueObject(Object value) {
        setValue(value.toString());
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
    * The default value of the item assigned in the form
    */
    public String getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(String value) {

        // Calls equals on the argument, so null throws NullPointerException. An equal string
        // leaves the default unchanged and fires nothing.
        if (!value.equals(_defaultValue)) {
            _defaultValue = value;
            onPropertyChanged(DefaultValuePropertyName);
        }
    }

    /**
    * Current value of the item
    */
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {

        // The field is assigned before both notifications, so value-changed listeners reading
        // getValueObject get the new string. Setting the same text again, e.g. "abc" over "abc",
        // fires nothing.
        if (!value.equals(_value)) {
            _value = value;            
            onPropertyChanged(ValuePropertyName);
            onFormItemValueChanged();
        }
    }

    /**
    * The minimum number of characters allowed
    */
    public int getMinLength() {
        return _minLength;
    }

    public void setMinLength(int value) {
        // An unchanged value returns before the range check. A negative value throws and leaves
        // the old minimum. Example: setMinLength(-1) throws, while setMinLength(3) from 0 stores 3
        // and fires MinLength.
        if (value != _minLength) {
            // must be >= 0
            if (value < 0) {
                throw new IllegalArgumentException("MinLength must greater than or equal to zero");
            }

            _minLength = value;

            onPropertyChanged(MinLengthPropertyName);
        }
    }

    /**
    * The maximum number of characters allowed
    */
    public Integer getMaxLength() {
        return _maxLength;
    }

    public void setMaxLength(Integer value) {
        // The comparison handles null, so the maximum can be cleared as well as set. Example: null
        // clears it, 5 stores 5, and 0 throws IllegalArgumentException with the old value kept.
        if (!NullSafeComparison.isEqual(value, _maxLength)) {
            // must be > 0
            if (value != null && value < 1) {
                throw new IllegalArgumentException("MaxLength must greater than zero or not set");
            }

            _maxLength = value;

            onPropertyChanged(MaxLengthPropertyName);
        }
    }

    /**
    * If <c>true</c>users must supply a value for this item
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

    //////////////////////////////////////////////////////////////////////////////
    //
    // Interface implementation
    //
    //////////////////////////////////////////////////////////////////////////////
    

    @Override
    public Class<?> getValueType() {
        return String.class;
    }
    
    @Override
    protected void loadPropertyValue(String nodeName, String value)
    {
        super.loadPropertyValue(nodeName, value);
        // Each node goes through its public setter, so loading raises the same events and checks
        // as an edit. Unknown node names get only the base handling.
        switch (nodeName) {
            case "defaultValue":
                setDefaultValue(value);
                break;

            case "value":
            	setValue(value);
                break;

            case "minLength":
                // A null or empty minLength becomes 0. Other text is parsed with parseInt, which
                // throws NumberFormatException on non-numeric input, and a negative number is
                // rejected by setMinLength.
                setMinLength(StringUtility.isNullOrEmpty(value) ? 0 : Integer.parseInt(value));
                break;

            case "maxLength":
                // An empty maxLength becomes null, matching the way getPropertiesXml writes an
                // unset maximum as "".
                setMaxLength( StringUtility.isNullOrEmpty(value) ? null : Integer.valueOf(value));
                break;

            case "isMandatory":
                setMandatory(Boolean.parseBoolean(value));
                break;
        }
    }
    
    @Override
    protected Element getPropertiesXml() {
        Element element = super.getPropertiesXml();

        Document doc = element.getOwnerDocument();

        // The node names match the cases in loadPropertyValue, so every written property is read
        // back.
        element.appendChild(getPropertyElement(doc, "defaultValue", getDefaultValue()));
        element.appendChild(getPropertyElement(doc, "value", getValue()));
        element.appendChild(getPropertyElement(doc, "minLength",Integer.toString(getMinLength())));
        // An unset maximum is written as an empty string rather than omitted.
        element.appendChild(getPropertyElement(doc, "maxLength",getMaxLength() != null ? getMaxLength().toString() : ""));
        element.appendChild(getPropertyElement(doc, "isMandatory",Boolean.toString(isMandatory())));

        return element;
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // Clone
    //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public FormItem clone() {
        StringFormItem clone = (StringFormItem)super.clone();
        // Each property is copied through its setter, so the clone gets events and range checks
        // only where its values differ.
        clone.setDefaultValue(getDefaultValue());
        clone.setValue(getValue());
        clone.setMinLength(getMinLength());
        clone.setMaxLength(getMaxLength());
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
        return "string";
    }

}
