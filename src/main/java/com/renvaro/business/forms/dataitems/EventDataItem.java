package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Represents an event data item from the task.
 *
 */
public class EventDataItem extends SimpleTaskDataItem {

    /**
     * Constructs an instance of event data item.
     *
     * @param name Name of the data item.
     */
    public EventDataItem(String name) {
        super(name);
    }

	/**
	 * Constructs an instance of event data item.
	 */
    @SuppressWarnings("unused")
	public EventDataItem() {
	}

	/**
	 * Gets the date value of the data item.
	 *
	 * @return The date.
	 */
	public DateTime getSentAt() {
		return _sentAt;
	}

	/**
	 * Sets the date value of the data item.
	 *
	 * @param value The date.
	 */
	public void setSentAt(DateTime value) {
		_sentAt = value;
	}
	/**
	 * Stored only through the value string; the type has no other value.
	 */
	private DateTime _sentAt;

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#getValueString()
	 */
    @Override
	public String getValueString() {
		// Milliseconds are dropped, because the pattern stops at seconds.
		return _sentAt == null ? "" : _sentAt.toString("yyyy/MM/dd HH:mm:ss");
	}

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#setValueString(String)
	 *
	 * @throws FormatException Cannot convert the string to an event.
	 */
    @Override
	public void setValueString(String value) throws FormatException {
        // Only the full date-time pattern is accepted; other input, such as a date-only string,
        // is reported as a FormatException.
        if(StringUtility.isNullOrEmpty(value))
            _sentAt = null;
        else
            try {
                _sentAt = DateTime.parse(value, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            } catch (IllegalArgumentException e) {
                throw new FormatException(e.getMessage());
            }
	}

    /**
     * Get the type name for the data item.
     *
     * @return String
     */
    @Override
    public String getTypeName() {
        // Type name written with the item so it can be recreated as an event item.
        return "event";
    }
}
