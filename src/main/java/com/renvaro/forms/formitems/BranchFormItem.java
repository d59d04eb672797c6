/*
 * Holds the status of one branch as a BranchStatus value that moves from NotStarted to Started to
 * Completed, together with a mandatory flag. The value is stored and read as the enum constant's
 * name, so a string like "Started" round-trips through getValueString and getValueFromString.
 * Changes made through the private setValue, start, complete or setValueObject raise a "Value"
 * property change and a form-item value change. Loading from a FormDataItem assigns the field
 * directly and raises neither. The mandatory flag is written to and read from the properties XML
 * under the key "isMandatory" and copied in clone.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.IBranchFormItem;
import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.BranchValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.structure.BranchStatus;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.w3c.dom.Element;

/**
 * Form item for holding the status of a branch.
 */
public class BranchFormItem extends ValuedFormItem implements IBranchFormItem {
    public static final String DisplayName = "Branch Status";
    public static final String FormItemType = "Branch";

    /**
     * The name of the branch.
     */
    private String _branchName;
    private BranchStatus _value;

    public String getBranchName() {
        return _branchName;
    }

    public void setBranchName(String value) {
        _branchName = value;
    }

    @Override
    public void setValue(FormDataItem value) {
        // Update items are ignored. Otherwise the simple item's string is parsed and stored
        // without firing change events, so loading data does not notify listeners.
        if (!value.isUpdate()) {
            _value = getValueFromString(getSimpleFormDataItem(value).getValue());
        }
    }

    public BranchFormItem(String name, IFormItemContainer container) {
        super(name, container);

        // A new item starts as NotStarted and not mandatory.
        _value = BranchStatus.NotStarted;
        _isMandatory = false;
    }

    /**
     * Gets the value as a string.
     *
     * @return
     */
    @Override
    protected String getValueString() {
        return _value.toString();
    }

    @Override
    public String toString() {
        return _value.toString();
    }

    @Override
    protected IFormItemValidator createValidator() {
        return new BranchValidator(this);
    }

    /**
     * Gets the value.
     *
     * @return
     */
    @Override
    public Object getValueObject() {
        return _value;
    }

    /**
     * Sets the value.
     *
     * @return
     */
    @Override
    public void setValueObject(Object value) {
        // The value goes through its string form, so BranchStatus.Completed becomes "Completed"
        // and parses back to Completed. A null argument throws a NullPointerException from
        // toString.
        setValue(getValueFromString(value.toString()));
    }

    private BranchStatus getValueFromString(String value) {
        // Null or empty strings map to NotStarted. Any other string must exactly match a constant
        // name, since valueOf is case-sensitive and throws IllegalArgumentException otherwise.
        return StringUtility.isNullOrEmpty(value)
                ? BranchStatus.NotStarted
                : BranchStatus.valueOf(value);
    }

    /**
     * Fetches the branch status.
     *
     * @return
     */
    private String getValue() {
        return _value.toString();
    }

    /**
     * Sets the branch status.
     *
     * @return
     */
    private void setValue(BranchStatus value) {
        // Events fire only on a real change, so setting the current status again is silent.
        if (value != _value) {
            _value = value;
            onPropertyChanged("Value");
            onFormItemValueChanged();
        }
    }

    /**
     * Complete the branch.
     */
    @Override
    public void complete() {
        // Completes the branch from any status, including NotStarted, in a single step.
        setValue(BranchStatus.Completed);
    }

    /**
     * Start the branch.
     */
    @Override
    public void start() {
        // Moves forward only from NotStarted, so calling start on a Completed branch does not set
        // it back to Started.
        if (_value == BranchStatus.NotStarted)
            setValue(BranchStatus.Started);
    }

    /**
     * Gets a value indicating whether the branch has started.
     *
     * @return
     */
    public boolean isStarted() {
        // Both Started and Completed count as started.
        return _value != BranchStatus.NotStarted;
    }

    /**
     * Gets a value indicating whether the branch is complete.
     *
     * @return
     */
    public boolean isComplete() {
        return _value == BranchStatus.Completed;
    }

    private boolean _isMandatory;

    public boolean isMandatory() {
        return _isMandatory;
    }

    public void setMandatory(boolean value) {
        if (value != _isMandatory) {
            _isMandatory = value;
            onPropertyChanged(IsMandatoryPropertyName);
        }
    }

    @Override
    public Class<?> getValueType() {
        return String.class;
    }

    @Override
    public String getDisplayTypeName() {
        return DisplayName;
    }

    @Override
    public String getTypeName() {
        return FormItemType;
    }

    /**
     * The IsMandatory property name.
     */
    public static final String IsMandatoryPropertyName = "IsMandatory";

    /**
     * The BranchName property name.
     */
    public static final String BranchNamePropertyName = "BranchName";

    @Override
    protected void loadPropertyValue(String propertyName, String value) {
        super.loadPropertyValue(propertyName, value);

        // The XML key is the lower-case "isMandatory", unlike IsMandatoryPropertyName, which is
        // used only for change notifications.
        if (propertyName.equals("isMandatory")) {
            setMandatory(Boolean.parseBoolean(value));
        }
    }

    @Override
    protected Element getPropertiesXml() {
        Element properties = super.getPropertiesXml();

        // Writes the same key that loadPropertyValue reads, so the flag survives a save and
        // reload.
        properties.appendChild(getPropertyElement(properties.getOwnerDocument(),
                "isMandatory",
                Boolean.toString(isMandatory())));

        return properties;
    }

    @Override
    public FormItem clone() {
        BranchFormItem called = (BranchFormItem) super.clone();

        // The copy's mandatory flag is set explicitly from this item after the base clone.
        called.setMandatory(isMandatory());

        return called;
    }

    @Override
    public String getUnderlyingTypeName() {
        return "string";
    }
}
