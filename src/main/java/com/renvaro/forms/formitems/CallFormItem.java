package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.CallValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

/**
 * Form item for holding the time a call was made.
 */
public class CallFormItem extends ValuedFormItem {
    public CallFormItem(String name, IFormItemContainer container) {
        super(name, container);
    }

    private DateTime _calledAt;

    public DateTime getCalledAt() {
        return _calledAt;
    }

    public void setCalledAt(DateTime value) {
        // value must be non-null because equals is called on it, so the time cannot be reset to
        // null here.
        if (!value.equals(_calledAt)) {
            _calledAt = value;
            onPropertyChanged(CalledAtPropertyName);
            // Notifications fire only when the recorded time actually changes.
            onFormItemValueChanged();
        }
    }

    /**
     * Gets a value indicating whether the call has been made.
     *
     * @return
     */
    public boolean hasCalled() {
        // A call counts as made as soon as any time has been recorded.
        return _calledAt != null;
    }

    /**
     * Creates the validator.
     *
     * @return
     */
    @Override
    protected IFormItemValidator createValidator() {
        return new CallValidator(this);
    }

    /**
     * Display name.
     */
    public static final String DisplayName = "Call";
    /**
     * Type name.
     */
    public static final String FormItemType = "Call";

    @Override
    public void setValue(FormDataItem value) {
        // Items marked as updates are ignored. A null or empty string leaves the existing time
        // unchanged rather than clearing it.
        if (!value.isUpdate()) {
            SimpleFormDataItem simpleFormDataItem = getSimpleFormDataItem(value);

            if (!StringUtility.isNullOrEmpty(simpleFormDataItem.getValue())) {
                // The pattern must match getValueString: four-digit year, two-digit month and day,
                // then 24-hour time with seconds. Any other text makes parse throw.
                DateTime dateTime =
                        DateTime.parse(simpleFormDataItem.getValue(),
                                DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));

                setCalledAt(dateTime);
            }
        }
    }

    /**
     * Gets the value as a string.
     *
     * @return
     */
    @Override
    protected String getValueString() {
        String result = "";

        if (_calledAt != null) {
            // This uses the same pattern as setValue, so the string parses back. No zone is
            // written, so a parsed value takes the default time zone.
            result = _calledAt.toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }

        return result;
    }

    /**
     * Gets the value.
     *
     * @return
     */
    @Override
    public Object getValueObject() {
        return _calledAt;
    }

    /**
     * Sets the value.
     *
     * @return
     */
    @Override
    public void setValueObject(Object value) {
        // The call time can be set only through setCalledAt or from loaded data.
        throw new UnsupportedOperationException("Value cannot be set programmatically");
    }

    @Override
    public Class<?> getValueType() {
        return DateTime.class;
    }

    @Override
    public String getDisplayTypeName() {
        return CallFormItem.DisplayName;
    }

    @Override
    public String getTypeName() {
        return CallFormItem.FormItemType;
    }

    /**
     * The CalledAt property name.
     */
    public static final String CalledAtPropertyName = "CalledAt";

    private boolean _isMandatory;

    /**
     * <see cref="CalledAt"/> FormItems can be mandatory. Attempting to navigate
     * to the next form while a mandatory <see cref="CalledAt"/> has not been
     * added will result in the user being unable to navigate to the next form.
     * <p/>
     * If the <see cref="CalledAt"/> is not mandatory then navigation to the
     * next form will be allowed regardless of whether or not the attachment has
     * been provided.
     *
     * @return
     */
    public boolean isMandatory() {
        return _isMandatory;
    }

    /**
     * <see cref="CalledAt"/> FormItems can be mandatory. Attempting to navigate
     * to the next form while a mandatory <see cref="CalledAt"/> has not been
     * added will result in the user being unable to navigate to the next form.
     * <p/>
     * If the <see cref="CalledAt"/> is not mandatory then navigation to the
     * next form will be allowed regardless of whether or not the attachment has
     * been provided.
     *
     * @return
     */
    public void setMandatory(boolean value) {
        if (value != _isMandatory) {
            _isMandatory = value;
            onPropertyChanged(IsMandatoryPropertyName);
        }
    }

    /**
     * The IsMandatory property name.
     */
    public static final String IsMandatoryPropertyName = "IsMandatory";

    @Override
    protected void loadPropertyValue(String propertyName, String value) {
        super.loadPropertyValue(propertyName, value);

        // The lower-case key matches the one written by getPropertiesXml, not
        // IsMandatoryPropertyName.
        if (propertyName.equals("isMandatory")) {
            setMandatory(Boolean.parseBoolean(value));
        }
    }

    @Override
    protected Element getPropertiesXml() {
        Element properties = super.getPropertiesXml();

        properties.appendChild(getPropertyElement(properties.getOwnerDocument(), "isMandatory",
                Boolean.toString(isMandatory())));

        return properties;
    }

    @Override
    public FormItem clone() {
        CallFormItem called = (CallFormItem) super.clone();

        // The mandatory flag is set on the clone explicitly after super.clone().
        called.setMandatory(isMandatory());

        return called;
    }

    @Override
    public String getUnderlyingTypeName() {
        return "dateTime";
    }
}
