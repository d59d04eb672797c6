package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/** Time Task Data Item */
public class TimeDataItem extends SimpleTaskDataItem {

    /** The value of the form data item */
    private LocalTime _value;

    /** Gets the value of the form data item */
    public LocalTime getValue() { return _value; }

    /** Sets the value of the form data item */
    public void setValue(LocalTime value) {
        _value = value;
    }

    /** Creates a new Time Task Data Item */
	public TimeDataItem(String name) {
		super(name);
	}

	/** Creates a new Time Task Data Item */
	public TimeDataItem() {
	}

    /** Gets the string value of the form data item */
    @Override
    public String getValueString()
    {
        // Uses the 24-hour format with seconds, for example "14:05:09". Fractions of a second are
        // dropped. A null value becomes an empty string.
        return _value == null ? "" : _value.toString("HH:mm:ss");
    }

    /** Parses the string value to populate the form data item */
    @Override
    public void setValueString(String value) throws FormatException
    {
        // An empty string clears the value, which matches what getValueString returns for null.
        if (StringUtility.isNullOrEmpty(value))
        {
            _value = null;
        }
        else
        {
            // Input must be in the same pattern getValueString writes. Other input is reported
            // as a FormatException.
            try
            {
                _value = LocalTime.parse(value, DateTimeFormat.forPattern("HH:mm:ss"));
            }
            catch (IllegalArgumentException e)
            {
                throw new FormatException(e.getMessage());
            }
        }
    }

	/** Gets the type of the task data item */
	@Override
	public String getTypeName() { return "time"; }
}
