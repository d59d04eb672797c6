package com.renvaro.business.forms.dataitems;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

/**
 * Represents a decimal data item from the task.
 *
 */
public class DecimalDataItem extends SimpleTaskDataItem {

    /**
     * Constructs an instance of decimal data item.
     *
     * @param name Name of the data item.
     */
    public DecimalDataItem(String name) {
        super(name);
    }

	/**
	 * Constructs an instance of decimal data item.
	 */
    @SuppressWarnings("unused")
	public DecimalDataItem() {
	}

	/**
	 * Gets the decimal value of the data item.
	 *
	 * @return The decimal.
	 */
	public Double getValue() {
		return _value;
	}

	/**
	 * Sets the decimal value of the data item.
	 *
	 * @param value The decimal.
	 */
	public void setValue(Double value) {
		_value = value;
	}
	private Double _value;

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#getValueString()
	 */
    @Override
	public String getValueString() {
		// Double.toString gives "5.0" for 5 and "1.0E7" for 10000000; Double.valueOf reads both
		// forms back.
		return this.getValue() == null ? "" : this.getValue().toString();
	}

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#setValueString(String)
	 *
	 * @throws FormatException Cannot convert the string to a decimal.
	 */
    @Override
	public void setValueString(String value) throws FormatException {
        if(StringUtility.isNullOrEmpty(value)) {
            _value = null;
        }
        else {
            try {
                // Double.valueOf also accepts surrounding whitespace, "NaN", "Infinity" and
                // suffixes such as "1d".
                _value = Double.valueOf(value);
            }
            catch(NumberFormatException ex) {
                // Builds the message from a string resource containing the item name, so the
                // global application context must be available.
                throw new FormatException(ApplicationBase.getGlobalContext().getString(R.string.forms_double_format_error,
                        this.getName()));
            }
        }
	}

    /**
     * @return The type name for the data item.
     */
	@Override
    public String getTypeName() {
        return "decimal";
    }
}
