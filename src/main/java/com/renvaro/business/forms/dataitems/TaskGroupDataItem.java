package com.renvaro.business.forms.dataitems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Task Group Data Item */
public class TaskGroupDataItem {

	/** Name of group data item */
	private String _name;

	// A list of item groups that belong to this form group
	private ArrayList<TaskItemGroup> _itemGroups = new ArrayList<TaskItemGroup>();

	/** Gets the name of the data item */
	public String getName() { return _name; }

	/** Sets the name of the data item
	 * @param value
	 */
	public void setName(String value) {
		_name = value;
	}

	/**
	 * Gets a list of item groups that belong to this form group
	 * @return
	 */
	public ArrayList<TaskItemGroup> getItemGroups() { return _itemGroups; }

	public TaskGroupDataItem() {
	}

	/** Loads the data item from the specified XML document */
	public void loadFromXml(Element xmlGroupElement) {
		// A missing attribute yields an empty name rather than null.
		setName(xmlGroupElement.getAttribute("name"));

		// import all item groups
		NodeList groupItems = xmlGroupElement.getChildNodes();
		for (int item = 0; item < groupItems.getLength(); item++) {
			if (groupItems.item(item) instanceof Element) {
				Element element = (Element)groupItems.item(item);
				// Only ItemGroup children are read. Others are ignored.
				if (element.getTagName().equals("ItemGroup")) {
					// deserialise item group
					TaskItemGroup taskGroup = createTaskItemGroup();
					taskGroup.loadFromXml(element);
					// Appends to any existing item groups, so loading twice doubles them.
					_itemGroups.add(taskGroup);
				}
			}
		}
	}

	/** Create a new Task Item Group */
	protected TaskItemGroup createTaskItemGroup() {
		return new TaskItemGroup();
	}

	/** Saves the group data item to an XML element of the specified document */
	public Element saveToXml(Document xmlDocument) {
		Element xmlGroupElement = xmlDocument.createElement("GroupDataItem");
		xmlGroupElement.setAttribute("name", getName());

		saveItemGroupsToXml(xmlGroupElement);

		return xmlGroupElement;
	}

	/** Saves item groups to XML format */
	protected void saveItemGroupsToXml(Element xmlGroupElement) {
		for(TaskItemGroup itemGroup : _itemGroups) {
			Element itemGroupElement = itemGroup.saveToXml(xmlGroupElement.getOwnerDocument());
			xmlGroupElement.appendChild(itemGroupElement);
		}
	}

	/** Loads the groups from a JSON object */
	void loadFromJson(JSONObject dataItem) throws JSONException {
		// name is optional, an explicit null leaves it unset
		_name = dataItem.isNull("name") ? null : dataItem.optString("name");

		// "itemGroups" is optional. Entries that are not objects are skipped.
		JSONArray groups = dataItem.optJSONArray("itemGroups");
		if (groups != null) {
			for (int group = 0; group < groups.length(); group++) {
				JSONObject jsonItemGroup = groups.optJSONObject(group);
				if (jsonItemGroup != null) {
					TaskItemGroup itemGroup = createTaskItemGroup();
					itemGroup.loadFromJson(jsonItemGroup);
					_itemGroups.add(itemGroup);
				}
			}
		}
	}

	/** Saves groups to JSON format */
	JSONObject saveToJson() throws JSONException {
		JSONObject group = new JSONObject();
		// org.json drops a null value, so a group without a name is written with no "name" key.
		// loadFromJson turns that back into a null name.
		group.put("name", _name);

		JSONArray groups = new JSONArray();
		for (TaskItemGroup itemGroup : _itemGroups) {
			groups.put(itemGroup.saveToJson());
		}

		group.put("itemGroups", groups);
		return group;
	}

}
