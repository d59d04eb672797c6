package com.renvaro.business.forms.dataitems;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

/**
 * Represents an integer data item from the task.
 *
 */
public class IntegerDataItem extends SimpleTaskDataItem {

    /**
     * Constructs an instance of integer data item.
     *
     * @param name Name of the data item.
     */
    public IntegerDataItem(String name) {
        super(name);
    }

	/**
	 * Constructs an instance of integer data item.
	 */
    @SuppressWarnings("unused")
	public IntegerDataItem() {
	}

	/**
	 * Gets the integer value of the data item.
	 *
	 * @return The integer.
	 */
	public Integer getValue() {
		return _value;
	}

	/**
	 * Sets the integer value of the data item.
	 *
	 * @param value The integer.
	 */
	public void setValue(Integer value) {
		_value = value;
	}
	private Integer _value;

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#getValueString()
	 */
    @Override
	public String getValueString() {
		// Written as plain decimal digits with an optional minus sign, which Integer.valueOf reads
		// back.
		return this._value == null ? "" : this._value.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#setValueString(String)
	 *
	 * @throws FormatException Cannot convert the string to an integer.
	 */
    @Override
	public void setValueString(String value) throws FormatException {
        if(StringUtility.isNullOrEmpty(value)) {
            _value = null;
        }
        else {
            try {
                // Rejects decimals such as "1.5", surrounding whitespace and values outside the
                // int range, such as "2147483648". Each becomes a FormatException.
                _value = Integer.valueOf(value);
            }
            catch(NumberFormatException ex) {
                // The message comes from a string resource containing the item name, so the global
                // application context must be available.
                throw new FormatException(ApplicationBase.getGlobalContext().getString(R.string.forms_integer_format_error,
                                this.getName()));
            }
        }
	}

    /**
     * @return The type name for the data item.
     */
	@Override
    public String getTypeName() {
        // The type name is "int", not "integer".
        return "int";
    }
}
