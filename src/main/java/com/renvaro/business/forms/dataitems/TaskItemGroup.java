package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Task Item Group */
public class TaskItemGroup extends TaskDataItemContainer {

	/** Denotes the action to perform on the group when synchronising */
	public enum ChangeAction {
		/** Not applicable or unchanged on the server */
		NotApplicable,
		/** An item group to add to the form data */
		Add,
		/** An item group to update an existing form data */
		Update,
		/** An item group to remove an existing form data */
		Remove;
	}

	/** The id of the item group */
	private int _id = -1;
	/**
	 * Any negative id counts as not set (see isIdSet), not only this value.
	 */
	private static final int _idNotSet = -1;

	/** Determines the allow edit setting for this item group */
	private boolean _allowEdit = true;

	/** Determines the allow remove setting for this item group */
	private boolean _allowRemove = true;

	/** Determines the selected status of this item group */
	private boolean _isSelected = false;

	/** The action to perform on the group when synchronising */
	private ChangeAction _action = ChangeAction.NotApplicable;

	/** Gets the action type to perform when synchronising */
	public ChangeAction getAction() {
		return _action;
	}

	/** Sets the action type to perform when synchronising */
	public void setAction(ChangeAction value) {
		_action = value;
	}

	/** Gets the ID of the group */
	public int getId() {
		return _id;
	}

	/** Sets the ID of the group */
	public void setId(int value) {
		_id = value;
	};

	/** Gets whether remove is allowed in an item group */
	public boolean getAllowRemove() {
		return _allowRemove;
	}

	/** Sets whether remove is allowed in an item group */
	public void getAllowRemove(boolean value) {
		_allowRemove = value;
	}

	/** Sets whether remove is allowed in an item group */
	public void setAllowRemove(boolean value) {
		_allowRemove = value;
	};

	/** Gets whether edit is allowed in an item group */
	public boolean getAllowEdit() {
		return _allowEdit;
	}

	/** Sets whether edit is allowed in an item group */
	public void setAllowEdit(boolean value) {
		_allowEdit = value;
	};

	/** Gets whether the item group is the currently selected group */
	public boolean getIsSelected() {
		return _isSelected;
	}

	/** Sets whether the item group is the currently selected group */
	public void setIsSelected(boolean value) {
		_isSelected = value;
	};

	/** Determines whether the ID of the group has been set */
	private boolean isIdSet() {
		// Zero is a valid id.
		return _id >= 0;
	}

	/**
	 * Instantiates a new group
	 */
	public TaskItemGroup() {

	}

	/** Loads the data item from the specified XML document */
	public void loadFromXml(Element xmlGroupElement) {
		// Only an ItemGroup element is accepted. The name check comes first so a wrong element
		// fails before any field is changed.
		if (xmlGroupElement.getNodeName().equals("ItemGroup")) {
			// Load the ID from XML
			String strId = xmlGroupElement.getAttribute("id");
			if (!StringUtility.isNullOrEmpty(strId)) {
				// A non-numeric id throws NumberFormatException.
				setId(Integer.parseInt(strId));
			}

			// Load the AllowEdit status from XML
			String allowEditAttribute =
				xmlGroupElement.getAttribute("allowEdit");
			// Missing means true. Any text other than "true" (case-insensitive) means false.
			boolean allowEdit =
				StringUtility.isNullOrEmpty(allowEditAttribute) ? true : Boolean.parseBoolean(allowEditAttribute);
			setAllowEdit(allowEdit);

			// Load the AllowRemove status from XML
			String allowRemoveAttribute =
				xmlGroupElement.getAttribute("allowRemove");
			boolean allowRemove =
				StringUtility.isNullOrEmpty(allowRemoveAttribute) ? true : Boolean.parseBoolean(allowRemoveAttribute);
			setAllowRemove(allowRemove);

			// Load the Selected status from XML
			String isSelectedAttribute =
				xmlGroupElement.getAttribute("selected");
			// Unlike the two flags above, a missing value means false.
			boolean selected =
				StringUtility.isNullOrEmpty(isSelectedAttribute) ? false : Boolean.parseBoolean(isSelectedAttribute);
			setIsSelected(selected);

			// Load the Action from XML
			String actionAttribute = xmlGroupElement.getAttribute("action");
			if (!StringUtility.isNullOrEmpty(actionAttribute)) {
				// Must exactly match an enum constant name, for example "Update". Otherwise
				// valueOf throws IllegalArgumentException. If the attribute is absent, the current
				// action is kept.
				setAction(ChangeAction.valueOf(actionAttribute));
			}

			// Reads DataItem and GroupDataItem children. Any other child tag is ignored.
			loadDataItems(xmlGroupElement);
		} else {
			throw new IllegalArgumentException(String.format(
				"Task Item Group expects '%1$s' element, "
					+ "actual element name was %2$s",
				"ItemGroup",
				xmlGroupElement.getNodeName()));
		}
	}

	/** Saves the item group to an XML element of the specified document */
	public Element saveToXml(Document xmlDocument) {
		Element xmlGroupElement = xmlDocument.createElement("ItemGroup");

		// Save the ID of the group
		if (isIdSet()) {
			xmlGroupElement.setAttribute("id", Integer.toString(getId()));
		} else {
			// Remove and Update must refer to an existing group by id, so saving them without one
			// fails here. Add and NotApplicable need no id.
			if (getAction() == ChangeAction.Remove ||
				getAction() == ChangeAction.Update) {
				throw new UnsupportedOperationException(
					"When specifying an Action of Remove or Update, an Id must be specified");
			}
		}

		// Save the AllowEdit status
		xmlGroupElement.setAttribute("allowEdit", Boolean.toString(getAllowEdit()));

		// Save the AllowRemove status
		xmlGroupElement.setAttribute("allowRemove",
				Boolean.toString(getAllowRemove()));

		// Save the Selected status
		xmlGroupElement.setAttribute("selected",
				Boolean.toString(getIsSelected()));

		// Save the Action
		if (getAction() != ChangeAction.NotApplicable) {
			// An enum's toString is its name, which is what loadFromXml parses with valueOf.
			xmlGroupElement.setAttribute("action", getAction().toString());
		}

		saveDataItemsToXml(xmlGroupElement);

		return xmlGroupElement;
	}

	/** Saves the task data to JSON format */
	public JSONObject saveToJson() throws JSONException {
		JSONObject group = new JSONObject();

		if (isIdSet()) {
			group.put("id", _id);
		} else {
			if (_action == ChangeAction.Remove ||
				_action == ChangeAction.Update) {
				// Same rule as saveToXml, but reported as IllegalStateException.
				throw new IllegalStateException(
					"When specifying an Action of Remove or Update, an Id must be specified");
			}
		}

		group.put("allowEdit", _allowEdit);
		group.put("allowRemove", _allowRemove);
		group.put("selected", _isSelected);

		// Save the Action
		if (_action != ChangeAction.NotApplicable) {
			group.put("action", _action.name());
		}

		JSONArray dataItems = new JSONArray();
		for (TaskDataItem dataItem : getDataItems()) {
			dataItems.put(dataItem.saveToJson());
		}

		group.put("dataItems", dataItems);
		// Nested groups are written so that loadFromJson restores them through loadDataFromJson.
		group.put("groupDataItems", saveGroupItemsToJson());
		return group;
	}

	/** Loads the attributes from a JSON object */
	public void loadFromJson(JSONObject group)
		throws JSONException {

		// id is optional, so do not get because if it fails it will throw an exception
		if (group.has("id")) {
			// optInt gives 0 for a non-numeric id, and 0 counts as set. An absent id keeps the
			// previous value.
			_id = group.optInt("id");
		}

		// allowEdit is optional, so set default value first
		if (group.has("allowEdit")) {
			_allowEdit = group.optBoolean("allowEdit");
		} else {
			_allowEdit = true;
		}

		// allowRemove is optional, so set default value first
		if (group.has("allowRemove")) {
			_allowRemove = group.optBoolean("allowRemove");
		} else {
			_allowRemove = true;
		}

		// Read the Selected status
		if (group.has("selected")) {
			_isSelected = group.optBoolean("selected");
		} else {
			_isSelected = false;
		}


		// Load the Action from JSON
		if (group.has("action")) {
			// An unknown name throws IllegalArgumentException. An absent action keeps the previous
			// value, while the flags above are reset to defaults.
			_action = ChangeAction.valueOf(group.getString("action"));
		}

		// Always clears existing items and groups first, so loading replaces the group's contents.
		loadDataFromJson(group, true);
	}

	/** Loads the data items from the specified JSON array */
	@Override
	protected void loadDataItems(JSONArray itemsArray) throws JSONException {
		// Expects a non-null array, which loadDataFromJson guarantees because a missing key throws
		// first. Items are added straight to the list.
		for (int item = 0; item < itemsArray.length(); item++) {
			JSONObject dataItemJson = itemsArray.optJSONObject(item);
			if (dataItemJson != null) {
				TaskDataItem dataItem =
					TaskDataItem.create(dataItemJson);
				getDataItems().add(dataItem);
			}
		}
	}
}
