package com.renvaro.business.forms.dataitems;

import com.renvaro.exceptions.FormatException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a compound data item from the task.
 *
 */
public abstract class CompoundTaskDataItem extends TaskDataItem {

	/*
	 * (non-Javadoc)
	 * @see TaskDataItem#saveToXml(Document)
	 */
    @Override
	public Element saveToXml(Document doc) {
		// The compound values go inside a nested "Value" element, after whatever the base class
		// writes on the item element.
		Element dataItemElement = super.saveToXml(doc);

		Element valueElement = doc.createElement("Value");
		// Subclasses write attributes or text on the child element only, never on the data item
		// element itself.
		this.saveValuesToXml(valueElement);
		dataItemElement.appendChild(valueElement);
		return dataItemElement;
	}

	/*
	 * (non-Javadoc)
	 * @see TaskDataItem#loadFromXml(Element)
	 */
	@Override
	public void loadFromXml(Element dataItemElement) {
		super.loadFromXml(dataItemElement);
		// getElementsByTagName searches all descendants in document order, and only the first
		// match is used.
		NodeList elementNodes = dataItemElement.getElementsByTagName("Value");
		Element valueElement = (Element) elementNodes.item(0);
		// With no Value element, the subclass values keep whatever they held before.
		if (valueElement != null) {
			this.loadValuesFromXml(valueElement);
		}
	}

	/**
	 * Saves the Values of the data item in XML format.
	 *
	 * @param valueElement The XML element under which the data item values should be saved.
	 */
	protected abstract void saveValuesToXml(Element valueElement);

	/**
	 * Loads the Values of the data item from the XML format.
	 *
	 * @param valueElement The XML element containing the data item values.
	 */
	protected abstract void loadValuesFromXml(Element valueElement);


    @Override
    public JSONObject saveToJson() throws JSONException {
        JSONObject jsonObject = super.saveToJson();
        JSONObject valueObject = new JSONObject();
        this.saveValuesToJson(valueObject);

        jsonObject.put("value", valueObject);
        return jsonObject;
    }

    protected abstract void saveValuesToJson(JSONObject jsonObject) throws JSONException;

    @Override
    void loadFromJson(JSONObject jsonObject) throws JSONException, FormatException {
        super.loadFromJson(jsonObject);

        if (jsonObject.has("value")) {
            // optJSONObject returns null for a JSON null or a non-object, so such values are
            // ignored rather than throwing.
            JSONObject valueObject = jsonObject.optJSONObject("value");
            if (valueObject != null) {
                this.loadValuesFromJson(valueObject);
            }
        }
    }

    protected abstract void loadValuesFromJson(JSONObject jsonObject) throws JSONException;
    @Override
    public String getDisplayValue() {
        // Compound items display nothing unless a subclass overrides this.
        return "";
    }

}
