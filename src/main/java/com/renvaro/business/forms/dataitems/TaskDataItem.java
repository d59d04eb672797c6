package com.renvaro.business.forms.dataitems;

import com.renvaro.common.Guard;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Task Data Item base class */
public abstract class TaskDataItem {
	/** Gets the name of the data item */
	public String getName() {
		return _name;
	}

	/** Sets the name of the data item
	 * @param value
	 */
	public void setName(String value) {
		_name = value;
	}

	private String _name;


	protected TaskDataItem() {
	}

	protected TaskDataItem(String name) {
		setName(name);
	}

	/** Gets the type name of the data item */
	public abstract String getTypeName();

	@Override
	public TaskDataItem clone() {
		return cloneItem();
	}

	/** Clones the form data item */
	protected <TItem extends TaskDataItem> TItem cloneItem() {

		TaskDataItem clone = null;
		try {
			final Document doc =
					DocumentBuilderFactory.newInstance().
			                      			newDocumentBuilder().newDocument();

			// Needs an accessible no-argument constructor on the concrete subclass. If it cannot
			// be created, the exception is swallowed and null is returned.
			clone = (TaskDataItem)this.getClass().newInstance();
			// Copies by round-tripping through XML, so the clone holds only what the subclass's
			// saveToXml writes and loadFromXml reads back.
			clone.loadFromXml(saveToXml(doc));
		} catch (InstantiationException | IllegalAccessException e) {
			// The item cannot be instantiated reflectively; fall through with what was created
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		return (TItem)clone;
	}


	/** Loads the data item from the specified XML document */
	public void loadFromXml(final Element e) {
		setName(e.getAttribute("name"));
	}

	/** Saves the data item to an XML element of the specified document */
	public Element saveToXml(final Document doc) {
		final Element e = doc.createElement("DataItem");
		e.setAttribute("name", getName());
		e.setAttribute("type", getTypeName());

		return e;
	}

	@Override
	public String toString() {
		// Produces text such as "Start [dateTime]".
		return String.format("%1$s [%2$s]", getName(), getTypeName());
	}

	/** Creates a data item from the specified element */
	static TaskDataItem create(final Element e) {
		// A missing type attribute matches no known name, so it is rejected as an unexpected type.
		final String typeName = e.getAttribute("type");

		final TaskDataItem dataItem = createTaskDataItem(typeName);

		dataItem.loadFromXml(e);
		return dataItem;
	}

	/** Creates a form data item of the specified type */
	private static TaskDataItem createTaskDataItem(String typeName) {
		Guard.argumentNotNull(typeName, "typeName");
		// Each name here must match the subclass's getTypeName. The save methods write that value
		// and every create overload reads it back.
		if (typeName.equals("dateTime")) return new DateTimeDataItem();
		if (typeName.equals("decimal")) return new DecimalDataItem();
		if (typeName.equals("int")) return new IntegerDataItem();
		if (typeName.equals("string")) return new StringDataItem();
		if (typeName.equals("time")) return new TimeDataItem();
		if (typeName.equals("event")) return new EventDataItem();
		if (typeName.equals("signature")) return new SignatureDataItem();
		if (typeName.equals("image")) return new ImageDataItem();
		if (typeName.equals("binary")) return new BinaryDataItem();
		if (typeName.equals("task")) return new SubTaskDataItem();
		if (typeName.equals("request")) return new RequestDataItem();

		throw new IllegalArgumentException("Unexpected data item type " + typeName);
	}

	/** Creates a form data item of the specified type */
	public static TaskDataItem create(String name, String typeName) {
		return create(name, typeName, null);
	}

	/** Creates a data item with a value */
	public static TaskDataItem create(String name, String typeName, String value) {
		final TaskDataItem dataItem = createTaskDataItem(typeName);
		dataItem.setName(name);

		// A null or empty value is skipped, so any type can be created through this overload when
		// no value is given.
		if (!StringUtility.isNullOrEmpty(value))
		{
			if (dataItem instanceof SimpleTaskDataItem) {
				((SimpleTaskDataItem)dataItem).setValueString(value);
			} else {
				// Only SimpleTaskDataItem can parse a value string. Any other type given a
				// non-empty value is rejected.
				throw new IllegalArgumentException("Only simple form data items can be created with a value");
			}
		}

		return dataItem;
	}

	/** Saves the data item to the JSON format */
	public JSONObject saveToJson() throws JSONException {
		final JSONObject dataItem = new JSONObject();
		dataItem.put("name", getName());
		dataItem.put("type", getTypeName());
		return dataItem;
	}

	/** Loads the data item from the specified JSON object */
	void loadFromJson(JSONObject dataItem)
		throws JSONException, FormatException {
		setName(dataItem.getString("name"));
	}

	/** Creates a form data item from the specified JSON value */
	public static TaskDataItem create(JSONObject dataItem)
		throws JSONException {
		// The type is read before anything else so the right subclass exists before its own
		// loadFromJson runs. A missing "type" throws JSONException.
		final TaskDataItem i = createTaskDataItem(dataItem.getString("type"));
		i.loadFromJson(dataItem);
		return i;
	}

	/** Gets a string that describes the value */
	public abstract String getDisplayValue();
}
