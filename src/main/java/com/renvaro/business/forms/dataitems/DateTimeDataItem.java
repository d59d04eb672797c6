package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Represents a dateTime data item from the task.
 *
 */
public class DateTimeDataItem extends SimpleTaskDataItem {

    /**
     * Constructs an instance of datetime data item.
     *
     * @param name Name of the data item.
     */
    public DateTimeDataItem(String name) {
        super(name);
    }

	/**
	 * Constructs an instance of datetime data item.
	 */
    @SuppressWarnings("unused")
	public DateTimeDataItem() {
	}

	/**
	 * Gets the date value of the data item.
	 *
	 * @return The date.
	 */
	public DateTime getValue() {
		return _value;
	}

	/**
	 * Sets the date value of the data item.
	 *
	 * @param value The date.
	 */
	public void setValue(DateTime value) {
		_value = value;
	}
	private DateTime _value;

	/**
	 * String representation of the date time value
	 *
	 * @return String representation in format of "yyyy/MM/dd HH:mm:ss"
	 */
    @Override
	public String getValueString() {
		// Uses the same pattern that setValueString accepts, so a round trip keeps whole seconds
		// but drops milliseconds.
		return this.getValue() == null ? "" : this.getValue().toString("yyyy/MM/dd HH:mm:ss");
	}

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#setValueString(String)
	 */
    @Override
	public void setValueString(String value) {
        // Null or empty input clears the value.
        if(StringUtility.isNullOrEmpty(value)) {
            setValue(null);
        }
        else {
            // Exactly 10 characters matches the date-only pattern (4+1+2+1+2), parsed as midnight.
            // Any other length must fit the full pattern, or a FormatException is thrown.
            String format = value.length() == 10 ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss";
            try {
                DateTime dateValue = DateTime.parse(value, DateTimeFormat.forPattern(format));
                setValue(dateValue);
            } catch (IllegalArgumentException e) {
                throw new FormatException(e.getMessage());
            }
        }
	}

    /**
     * @return The type name for the data item.
     */
	@Override
    public String getTypeName() {
        return "dateTime";
    }
}
