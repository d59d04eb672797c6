package com.renvaro.business.forms.dataitems;

import com.renvaro.exceptions.FormatException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a simple data item from the task.
 *
 */
public abstract class SimpleTaskDataItem extends TaskDataItem {

	/**
	 * Constructs an instance of simple data item.
	 */
    protected SimpleTaskDataItem() {
    }

    /**
	 * Constructs an instance of simple data item.
	 *
	 * @param name Name of the data item.
	 */
    protected SimpleTaskDataItem(String name) {
        super(name);
    }

	/**
	 * Gets the value of the data item as a string.
	 *
	 * @return The value of the data item as a string.
	 */
	public abstract String getValueString();

	/**
	 * Sets the value of the data item as a string.
	 *
	 * @param valueString The value of the data item as a string.
	 *
	 * @throws FormatException The string could not be converted to the correct data type.
	 */
	public abstract void setValueString(String valueString) throws FormatException;


    @Override
    public JSONObject saveToJson() throws JSONException {
        JSONObject jsonObject = super.saveToJson();
        String valueString = this.getValueString();
        // Subclasses return "" for an absent value. JSONObject.put with null would drop the key,
        // so null is refused.
        if(valueString == null) {
            throw new IllegalStateException(String.format(
                    "Cannot save TaskDataItem %1$s with null value", this.toString()));
        }

        jsonObject.put("value", this.getValueString());
        return jsonObject;
    }

    @Override
	void loadFromJson(JSONObject jsonObject)
            throws JSONException, FormatException {
		super.loadFromJson(jsonObject);

        // A missing key and JSON null both reach setValueString(null), which clears the value in
        // the subclasses.
        if(jsonObject.isNull("value"))
            this.setValueString(null);
        else
            this.setValueString(jsonObject.getString("value"));
	}

    @Override
	public Element saveToXml(Document doc) {
		Element dataItemElement = super.saveToXml(doc);

		String valueString = this.getValueString();
		if(valueString == null) {
			// Null is refused here too, so XML and JSON saving fail the same way.
			throw new IllegalArgumentException(String.format(
					"Cannot save TaskDataItem %1$s with null value", this.toString()));
		}

		// The value is direct text under the data item element, following whatever the base class
		// appended.
		dataItemElement.appendChild(doc.createTextNode(this.getValueString()));
		return dataItemElement;
	}

    @Override
	public void loadFromXml(Element dataItemElement) {
		super.loadFromXml(dataItemElement);

		// getTextContent joins all descendant text. An empty element gives "", which clears the
		// value in most subclasses.
		this.setValueString(dataItemElement.getTextContent());
	}

    @Override
    public String getDisplayValue() {
        // The display value is the stored value string; subclasses may override this.
        return this.getValueString();
    }

    @Override
	public String toString() {
		// Format is "name [type]: value".
		return String.format("%1$s [%2$s]: %3$s", this.getName(),
                this.getTypeName(), this.getValueString());
	}
}
