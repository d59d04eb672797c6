/*
 * Holds an Integer value together with an optional default, minimum, maximum and mandatory flag.
 * The value can come from a data item, from a saved properties XML, or from the setters. Each
 * setter notifies property-change listeners only when its value really changes, and setting the
 * value also reports that the item's value changed. A null Integer is written to XML as an empty
 * string and read back as null, so saving and reloading restores null values.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.dataitems.SimpleFormDataItem;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.formitems.validators.IntegerValidator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IFormItemContainer;

import org.w3c.dom.Element;

public class IntegerFormItem extends ValuedFormItem {
	
	public static final String DefaultValuePropertyName =
			"DefaultValue";
	public static final String DisplayName = "Integer";
	public static final String FormItemType = "Integer";

	public static final String IsMandatoryPropertyName = "IsMandatory";

	public static final String MaxValuePropertyName = "MaxValue";

	public static final String MinValuePropertyName = "MinValue";

	/**
	 * A null here means the setting is not set. The min and max limits are only stored in this
	 * class and are never checked against the value here.
	 */
	private Integer _defaultValue;

	private Integer _maxValue;

	private Integer _minValue;

	private Integer _value;

	private boolean _isMandatory;

	public IntegerFormItem(final String name,
			final IFormItemContainer container) {
		super(name, container);

		this._isMandatory = false;
	}

	@Override
	public void initialiseValue() {
		// The default is applied only when no value formula is defined. A null default leaves the
		// current value unchanged.
		if (this._defaultValue != null
				&& !this.isValueFormulaDefined()) {
			this._value = this._defaultValue;
		}
	}

	@Override
	public void setValue(final FormDataItem item) {
		// No need to allow data to be set if there is a formula
		// for the value defined
		if (!this.isValueFormulaDefined()) {
			final SimpleFormDataItem formDataItem =
					this.getSimpleFormDataItem(item);

			// A null or empty string leaves the current value unchanged rather than clearing it.
			// Integer.valueOf turns "007" into 7 and throws NumberFormatException for "12a".
			if ((!StringUtility.isNullOrEmpty(formDataItem
					.getValue()))) {
				this.setValue(
						Integer.valueOf(formDataItem.getValue()));
			}
		}
	}

	@Override
	protected String getValueString() {
		return (this.getValue() != null) ? this.getValue().toString() : "";
	}

	@Override
	protected IFormItemValidator createValidator() {
		return new IntegerValidator(this);
	}

	@Override
	public Object getValueObject() {
		return this.getValue();
	}

	@Override
	public void setValueObject(final Object obj) {
		// A null argument is allowed; any type other than Integer throws ClassCastException.
		this.setValue((Integer) obj);
	}

	@Override
	public String toString() {
		return (this.getValue() != null) ? this.getValue().toString() : "";
	}

	/**
	 * Gets the default value of the integer form item.
	 */
	public Integer getDefaultValue() {
		return _defaultValue;
	}

	/**
	 * Sets the default value of the integer form item.
	 */
	public void setDefaultValue(final Integer value) {
		// The change is reported under DefaultValuePropertyName only when the new value differs.
		if (!NullSafeComparison.isEqual(value, this._defaultValue)) {
			this._defaultValue = value;

			onPropertyChanged(DefaultValuePropertyName);
		}
	}

	/**
	 * The minimum value which can be entered for the integer.
	 */
	public Integer getMinValue() {
		return _minValue;
	}

	/**
	 * Sets the minimum value which can be entered for the integer.
	 */
	public void setMinValue(final Integer value) {
		if (!NullSafeComparison.isEqual(value, this._minValue)) {
			this._minValue = value;

			onPropertyChanged(MinValuePropertyName);
		}
	}

	/**
	 * The maximum value which can be entered for the integer.
	 */
	public Integer getMaxValue() {
		return _maxValue;
	}

	/**
	 * Sets the maximum value which can be entered for the integer.
	 */
	public void setMaxValue(final Integer value) {
		if (!NullSafeComparison.isEqual(value, this._maxValue)) {
			this._maxValue = value;

			onPropertyChanged(MaxValuePropertyName);
		}
	}

	public boolean isMandatory() {
		return _isMandatory;
	}

	public void setMandatory(final boolean value) {
		if (value != this._isMandatory) {
			this._isMandatory = value;

			onPropertyChanged(IsMandatoryPropertyName);
		}
	}

	/**
	 * The value of the integer form item.
	 */
	public Integer getValue() {
		return _value;
	}

	/**
	 * Sets the value of the integer form item.
	 */
	public void setValue(final Integer value) {
		// A changed value triggers both a "Value" property change and the value-changed
		// notification. Setting an equal value triggers neither.
		if (!NullSafeComparison.isEqual(value, this._value)) {
			this._value = value;

			onPropertyChanged("Value");
			onFormItemValueChanged();
		}
	}

	@Override
	public Class<?> getValueType() {
		return java.lang.Integer.class;
	}

	@Override
	protected void loadPropertyValue(final String name,
			final String value) {
		super.loadPropertyValue(name, value);

		// The keys are lower camel case, and the stored "value" is restored as well. Unknown keys
		// fall through to the base class alone.
		if (name.equals("defaultValue")) {
			this.setDefaultValue(parseIntegerValue(value));
		} else if (name.equals("minValue")) {
			this.setMinValue(parseIntegerValue(value));
		} else if (name.equals("maxValue")) {
			this.setMaxValue(parseIntegerValue(value));
		} else if (name.equals("isMandatory")) {
			this.setMandatory(Boolean.parseBoolean(value));
		} else if (name.equals("value")) {
			this.setValue(parseIntegerValue(value));
		}
	}

	/**
	 * Parses the value, returning null for a null or empty string.
	 */
	private static Integer parseIntegerValue(final String value) {
		Integer result;
		// Example: "" gives null and "42" gives 42. For "4.2", the NumberFormatException is
		// wrapped in an IllegalArgumentException that names the bad value.
		if (StringUtility.isNullOrEmpty(value)) {
			result = null;
		} else {
			try {
				result = Integer.parseInt(value);
			} catch (final Exception ex) {
				throw new IllegalArgumentException(
						"Unparseable value " + value, ex);
			}
		}

		return result;
	}

	@Override
	protected Element getPropertiesXml() {
		final Element propertiesElement = super.getPropertiesXml();

		// Writes the default, value, min, max and mandatory entries in that order. A null is
		// written as "" through intToString, which parseIntegerValue reads back as null.
		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"defaultValue",
				intToString(this.getDefaultValue())));

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"value",
				intToString(this.getValue())));

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"minValue",
				intToString(this.getMinValue())));

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"maxValue",
				intToString(this.getMaxValue())));

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"isMandatory",
				Boolean.toString(this.isMandatory())));

		return propertiesElement;
	}

	private static String intToString(final Integer value) {
		return (value == null) ? "" : value.toString();
	}

	@Override
	public FormItem clone() {
		final IntegerFormItem clonedFormItem =
				(IntegerFormItem) super.clone();

		// The settings and the value are copied through the setters, so the clone fires changes
		// only where they differ from what super.clone gave it.
		clonedFormItem.setDefaultValue(this.getDefaultValue());
		clonedFormItem.setValue(this.getValue());
		clonedFormItem.setMinValue(this.getMinValue());
		clonedFormItem.setMaxValue(this.getMaxValue());
		clonedFormItem.setMandatory(this.isMandatory());

		return clonedFormItem;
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
		// Unlike the "Integer" display and type names, the underlying type is "int".
		return "int";
	}
}
