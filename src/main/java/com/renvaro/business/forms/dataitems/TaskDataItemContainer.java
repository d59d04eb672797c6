package com.renvaro.business.forms.dataitems;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Task Data Item container  */
public abstract class TaskDataItemContainer
{
	/** Constructs a new Task Data Item container  */
	protected TaskDataItemContainer() {
	}

	/** Gets the collection of agent data items */
	public List<TaskDataItem> getDataItems() { return _dataItems; }

	/** Gets the collection of group data items */
	public List<TaskGroupDataItem> getGroups() { return _groupDataItems; }

	/** Finds a data item with the specified name */
	public TaskDataItem findItem(String name) {
		// Names are compared exactly and the first match wins, so duplicate names hide later
		// items. An item with a null name throws here.
		for (final TaskDataItem item : _dataItems) {
			if (item.getName().equals(name)) { return item; }
		}

		return null;
	}

	/** Finds a group data item with the specified name */
	public TaskGroupDataItem findGroup(String name) {
		for (TaskGroupDataItem item : _groupDataItems) {
			if (item.getName().equals(name)) { return item; }
		}

		return null;
	}

	/** Adds a data item to the collection */
	public void addDataItem(TaskDataItem dataItem) {
		_dataItems.add(dataItem);
	}

	/** Removes a data item from the collection
	 * @return Whether the item was removed
	 */
	public boolean removeDataItem(TaskDataItem dataItem) {
		return _dataItems.remove(dataItem);
	}

	/** Removes a data item from the collection at the specified index */
	public void removeDataItemAt(int index) {
		_dataItems.remove(index);
	}

	/** Removes all task data items from the current task */
	public void clearDataItems() {
		// Also empties the groups, so callers that clear both lists get the same result from this
		// one call.
		_dataItems.clear();
		_groupDataItems.clear();
	}

	/** Gets the number of task data items added to the task */
	public int getDataItemCount() { return _dataItems.size(); }

	/** Loads the data items in the specified element into the current collections */
	protected void loadDataItems(final Element data)
	{
		final NodeList children = data.getChildNodes();
		for (int indexChild = 0; indexChild < children.getLength(); indexChild++) {
			// Only element children count. Text and whitespace between tags are skipped.
			if (children.item(indexChild) instanceof Element) {
				final Element element = (Element) children.item(indexChild);

				// Any other tag is silently ignored here, unlike loadDataFromXml, which throws on
				// an unknown tag.
				if (element.getTagName().equals("DataItem"))
				{
					final TaskDataItem item = TaskDataItem.create(element);
					if (item != null) { addDataItem(item); }
				}
				else if (element.getTagName().equals("GroupDataItem"))
				{
					final TaskGroupDataItem item = createGroupDataItem();
					item.loadFromXml(element);
					_groupDataItems.add(item);
				}
			}
		}
	}

	/** Loads the data items from the specified XML document */
	public void loadDataFromXml(final Element dataItemsNode, final boolean clear) {
		// A missing node always throws, even when clear is false.
		if (dataItemsNode == null) { throw new RuntimeException("Task DataItems element is missing"); }

		// Clears all current data items
		if (clear)
		{
			clearDataItems();
			_groupDataItems.clear();
		}

		final NodeList dataItems = dataItemsNode.getChildNodes();
		for (int indexDataItem = 0; indexDataItem < dataItems.getLength(); indexDataItem++) {
			if (dataItems.item(indexDataItem) instanceof Element) {
				final Element dataItemElement = (Element) dataItems.item(indexDataItem);

				if (dataItemElement.getTagName().equals("DataItem"))
				{
					final TaskDataItem item = TaskDataItem.create(dataItemElement);
					if (item != null) { addDataItem(item); }
				}
				else if (dataItemElement.getTagName().equals("GroupDataItem"))
				{
					final TaskGroupDataItem groupDataItem = createGroupDataItem();
					groupDataItem.loadFromXml(dataItemElement);
					_groupDataItems.add(groupDataItem);
				}
				else
				{
					// Only DataItem and GroupDataItem are allowed directly under the data items
					// node.
					throw new RuntimeException(String.format("Unexpected data item element '%1$s' in task XML", dataItemElement.getTagName()));
				}
			}
		}
	}

	/** Saves the data items to the specified format */
	protected void saveDataItemsToXml(final Element dataItemsNode) {

		// Plain items are written before groups. Loading accepts either order, but this keeps the
		// output stable.
		for(TaskDataItem item : _dataItems) {
			final Element dataItemNode = item.saveToXml(dataItemsNode.getOwnerDocument());
			dataItemsNode.appendChild(dataItemNode);
		}

		saveGroupItemsToXml(dataItemsNode);
	}

	/** Saves the task group items to the specified node */
	protected void saveGroupItemsToXml(final Element dataItemsNode) {
		for(TaskGroupDataItem item : getGroups()) {
			final Element groupDataItemNode = item.saveToXml(dataItemsNode.getOwnerDocument());
			dataItemsNode.appendChild(groupDataItemNode);
		}
	}

	/** Saves the group data items to a JSON array */
	protected JSONArray saveGroupItemsToJson() throws JSONException {
		final JSONArray groupDataItems = new JSONArray();
		for(TaskGroupDataItem groupDataItem : _groupDataItems) {
			groupDataItems.put(groupDataItem.saveToJson());
		}

		return groupDataItems;
	}

	/** Loads the data items from the specified JSON format */
	protected void loadDataFromJson(JSONObject dataObject, boolean clear)
		throws JSONException {
		// When clear is false, loaded items are appended, and duplicates by name are kept.
		if (clear) {
			clearDataItems();
		}

		// A missing "dataItems" key makes org.json throw JSONException, so this array is required.
		JSONArray itemsArray = dataObject.getJSONArray("dataItems");
		if (itemsArray == null) {
			throw new IllegalArgumentException("The given JSON object does not contain an array named dataItems");
		}

		loadDataItems(itemsArray);

		// Groups are optional. When present, they replace the current groups even if clear is
		// false, because loadGroupItems empties the list first.
		if (dataObject.has("groupDataItems")) {
			JSONArray groupsArray = dataObject.getJSONArray("groupDataItems");
			if (groupsArray != null) {
				loadGroupItems(groupsArray);
			}
		}
	}

	/** Loads the data items from the specified JSON array */
	protected void loadDataItems(JSONArray itemsArray)
		throws JSONException {
		if (itemsArray != null) {
			for (int item = 0; item < itemsArray.length(); item++) {
				// Entries that are not JSON objects are skipped rather than rejected.
				JSONObject dataItem = itemsArray.optJSONObject(item);
				if (dataItem != null) {
					addDataItem(TaskDataItem.create(dataItem));
				}
			}
		}
	}

	/** Loads the group items from the specified JSON array */
	protected void loadGroupItems(JSONArray groupsArray)
		throws JSONException {

		// Always discards existing groups, so this is a replace, never a merge.
		_groupDataItems.clear();
		if (groupsArray != null) {
			for (int group = 0; group < groupsArray.length(); group++) {
				JSONObject groupItem = groupsArray.optJSONObject(group);
				if (groupItem != null) {
					TaskGroupDataItem groupDataItem = createGroupDataItem();
					groupDataItem.loadFromJson(groupItem);
					_groupDataItems.add(groupDataItem);
				}
			}
		}
	}

	/** Creates a group attribute data item */
	protected TaskGroupDataItem createGroupDataItem() {
		return new TaskGroupDataItem();
	}

	/** Finds the related data items which contain attachments
	 * @param dataItems the list of results
	 * @param max the maximum number of results to return
	 */
	protected void findUsedDataItemsWithAttachments(List<AttachmentTaskDataItem> dataItems, int max)
	{
		for (final TaskDataItem item : getDataItems())
		{
			AttachmentTaskDataItem attachmentItem = null;
			if (item instanceof AttachmentTaskDataItem) {
				attachmentItem = (AttachmentTaskDataItem)item;
			}

			// Only attachment items with an attachment id are collected.
			if (attachmentItem != null && attachmentItem.getAttachmentId() != null) {
				dataItems.add(attachmentItem);
			}

			if (dataItems.size() == max) { return; }
		}

		for(final TaskGroupDataItem groupDataItem : _groupDataItems)
		{
			for(final TaskItemGroup itemGroup : groupDataItem.getItemGroups())
			{
				// Recurses into each item group, which applies the same max to the shared list.
				itemGroup.findUsedDataItemsWithAttachments(dataItems, max);
				if (dataItems.size() == max) { return; }
			}
		}
	}

	/** Updates the group data items from the specified JSON array */
	protected void updateGroupItems(JSONArray groupsArray)
			throws JSONException {
		if (groupsArray != null) {
			for (int group = 0; group < groupsArray.length(); group++) {
				JSONObject itemGroup = groupsArray.optJSONObject(group);
				if (itemGroup != null) {
					// Builds a fresh group from the JSON. Nothing from the group it replaces is
					// carried over.
					TaskGroupDataItem groupItem = new TaskGroupDataItem();
					groupItem.loadFromJson(itemGroup);

					// Updates the existing group by replacing the current one
					// with the new update
					TaskGroupDataItem groupToRemove = null;
					// Only the first group with the same name is replaced. The replacement is
					// appended at the end, so the group's position changes.
					for(TaskGroupDataItem itemToCompare : _groupDataItems) {
						if (itemToCompare.getName().equals(groupItem.getName())) {
							groupToRemove = itemToCompare;
							break;
						}
					}

					if (groupToRemove != null) {
						_groupDataItems.remove(groupToRemove);
					}

					// A group with no name match is simply added.
					_groupDataItems.add(groupItem);
				}
			}
		}
	}

	private List<TaskGroupDataItem> _groupDataItems =
		new ArrayList<TaskGroupDataItem>();

	private List<TaskDataItem> _dataItems = new ArrayList<TaskDataItem>();
}
