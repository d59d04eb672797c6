package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a string data item from the task.
 *
 */
public class StringDataItem extends SimpleTaskDataItem {

    /**
     * Constructs an instance of string data item.
     *
     * @param name Name of the data item.
     * @param value The value of the data item.
     */
    public StringDataItem(String name, String value) {
        super(name);
        // Goes through setValue, so null becomes "" and the text is filtered the same way as later
        // updates.
        this.setValue(value);
	}

	/**
	 * Constructs an instance of string data item.
	 */
    @SuppressWarnings("unused")
	public StringDataItem() {
		// Starts as "" so getValueString never yields null.
		this.setValue("");
	}

	/**
	 * Gets the value of the data item.
	 *
	 * @return The value of the data item.
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * Sets the value of the data item.
	 *
	 * @param value The value of the data item.
	 */
	public void setValue(String value) {
        // Null is stored as "", so the null checks in the save methods never fire for this type.
        // Other input passes through removeInvalidXmlCharacters first.
        _value = value == null
                ? ""
                : StringUtility.removeInvalidXmlCharacters(value);
	}
    private String _value;

    @Override
	public String getValueString() {
		return this.getValue();
	}

	/*
	 * (non-Javadoc)
	 * @see SimpleTaskDataItem#setValueString(String)
	 *
	 * @throws FormatException The string could not be converted to the correct data type.
	 */
    @Override
	public void setValueString(String value) throws FormatException {
		this.setValue(value);
	}

    /**
     * Gets the display value of the data item.
     *
     * @return The display value of the data item.
     */
    @Override
	public String getDisplayValue() {
		// Falls back to the value when no display value is set, or when it is empty.
		if (StringUtility.isNullOrEmpty(_displayValue))
		{
			return _value;
		}
		else
		{
            return _displayValue;
		}
	}
    private String _displayValue;

    /**
     * Loads the display value of the data item from the XML format.
     *
     * @param dataItemElement The XML element containing the data item values.
     */
    @Override
    public void loadFromXml(Element dataItemElement) {
        super.loadFromXml(dataItemElement);
        // Always overwritten. An absent attribute gives "", which getDisplayValue treats as unset.
        _displayValue = dataItemElement.getAttribute("displayValue");
    }

    /**
     * Saves the Display Value of the data item in XML format.
     *
     * @param doc The XML element under which the data item should be saved.
     */
    @Override
    public Element saveToXml(Document doc) {

        Element dataItem = super.saveToXml(doc);

        // Written only when non-empty, matching the fallback in getDisplayValue.
        if (!StringUtility.isNullOrEmpty(_displayValue)) {
            dataItem.setAttribute("displayValue", _displayValue);
        }

        return dataItem;
    }

    @Override
    void loadFromJson(JSONObject jsonObject) throws JSONException, FormatException {
        super.loadFromJson(jsonObject);

        // Replaced only when the key exists, so a missing key keeps the earlier display value,
        // unlike the XML load.
        if (jsonObject.has("displayValue"))
            _displayValue = jsonObject.getString("displayValue");
    }

    @Override
    public JSONObject saveToJson() throws JSONException {
        JSONObject jsonObject =  super.saveToJson();

        // Omitted when empty, as in XML, so the load falls back to the value.
        if(!StringUtility.isNullOrEmpty(_displayValue))
        {
            jsonObject.put("displayValue", _displayValue);
        }

        return jsonObject;
    }

    /**
     * @return The type name for the data item.
     */
	@Override
    public String getTypeName() {
        // Type name written with the item so it can be recreated as a string item.
        return "string";
    }
}
