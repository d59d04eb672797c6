/*
 * Keeps an observable list of item groups, allows at most one of them to be selected, and reads
 * and writes them as group data items and task XML. Each group added through this class gets this
 * item as its selection listener, so onSelectedChanged can deselect the previous group and update
 * _selectedItem. setValue replaces the whole list from a data item, and updateValues applies add,
 * remove and update rows and then fires one updated event. New ids come from a counter that is
 * seeded from the highest existing id. getGroup finds the template Group by _groupName and caches
 * it; setGroupName clears that cache.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.dataitems.FormDataItem;
import com.renvaro.business.forms.exceptions.FormItemTypeMismatchException;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.EmptyEventObject;
import com.renvaro.common.INotifyCollectionChanged;
import com.renvaro.common.ObservableCollection;
import com.renvaro.forms.formitems.formdataitems.GroupFormDataItem;
import com.renvaro.forms.formitems.validators.GroupValidator;
import com.renvaro.forms.formitems.validators.IFormItemValidator;
import com.renvaro.forms.listeners.GroupFormItemUpdatedListener;
import com.renvaro.forms.listeners.GroupFormItemUpdatedSupport;
import com.renvaro.forms.listeners.SelectedChangedListener;
import com.renvaro.forms.listeners.SelectedItemChangedListener;
import com.renvaro.forms.listeners.SelectedItemListenerSupport;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.FormItemGroupAction;
import com.renvaro.forms.structure.FormItemGroupChange;
import com.renvaro.forms.structure.Group;
import com.renvaro.forms.structure.IFormItemContainer;
import com.renvaro.forms.structure.IGroupFormItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class GroupFormItem extends FormItem implements
		IGroupFormItem,
		INotifyCollectionChanged,
		SelectedChangedListener {

	public static final String DisplayName = "Group";
	public static final String FormItemType = "Group";

	/**
	 * These property-name constants are passed to onPropertyChanged, while loadPropertyValue and
	 * getPropertiesXml use separate lower camel case keys.
	 */
	public static final String GroupPropertyName = "GroupName";

	public static final String IsMandatoryPropertyName = "IsMandatory";

	public static final String IsMandatorySelectionPropertyName = "IsMandatorySelection";

	/**
	 * Cached result of the container lookup by _groupName; null means it has not been looked up
	 * yet.
	 */
	private Group _group;

	private String _groupName;

	/**
	 * Tracks the group whose own selected flag was last set to true, as reported to
	 * onSelectedChanged or set by setValue; null when none is selected.
	 */
	private FormItemGroup _selectedItem;

	/**
	 * Collection-changed listeners are registered directly on this collection, so they are told of
	 * every add, remove and clear made here.
	 */
	private ObservableCollection<FormItemGroup> _itemGroups;

	private int _nextItemId;

	private SelectedItemListenerSupport _selectedItemListenerSupport;

	private GroupFormItemUpdatedSupport _groupFormItemUpdatedSupport;

	private boolean _isMandatory;

	private boolean _isMandatorySelection;

	public GroupFormItem(final String name,
			final IFormItemContainer container) {
		super(name, container);

		this._itemGroups = new ObservableCollection<FormItemGroup>();

		// -1 means the counter is not seeded yet. getNextItemId then starts after the highest id
		// already in the list.
		this._nextItemId = -1;
	
		this._selectedItemListenerSupport = new SelectedItemListenerSupport();

		this._groupFormItemUpdatedSupport =
				new GroupFormItemUpdatedSupport();

		this._isMandatory = false;
		this._isMandatorySelection = false;
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getGroupName()
	 */
	@Override
	public String getGroupName() {
		return _groupName;
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#setGroupName(java.lang.String)
	 */
	@Override
	public void setGroupName(final String value) {
		// Calls equals on the new value, so a null name throws NullPointerException. Clearing
		// _group makes the next getGroup call look the template up again under the new name.
		if (!value.equals(_groupName)) {
			_groupName = value;
			_group = null;

			onPropertyChanged(GroupPropertyName);
		}
	}

	public boolean isMandatory() {
		return _isMandatory;
	}

	public void setMandatory(final boolean value) {
		// Property-change listeners are notified only when the flag really changes.
		if (value != this._isMandatory) {
			this._isMandatory = value;

			onPropertyChanged(IsMandatoryPropertyName);
		}
	}

	public boolean isMandatorySelection() {
		return _isMandatorySelection;
	}

	public void setMandatorySelection(final boolean value) {
		if (value != this._isMandatorySelection) {
			this._isMandatorySelection = value;

			onPropertyChanged(IsMandatorySelectionPropertyName);
		}
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getGroup()
	 */
	@Override
	public Group getGroup() {
		try {
			// The lookup result is cast to Group, so a container of another kind throws
			// ClassCastException. A null result is not cached, so the lookup runs again on every
			// call until it finds something.
			if (this._group == null) {
				this._group =
						(Group) this.getContainer()
								.findChildContainer(this._groupName);
			}

			return this._group;
		} catch (final IllegalStateException ex) {
			// The lookup's IllegalStateException is wrapped in an unchecked RuntimeException, so
			// callers do not have to handle it.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void registerSelectedItemChangedListener(
			final SelectedItemChangedListener listener) {
		this._selectedItemListenerSupport.registerListener(listener);
	}

	@Override
	public void unregisterSelectedItemChangedListener(
			final SelectedItemChangedListener listener) {
		this._selectedItemListenerSupport.unregisterListener(listener);
	}

	@Override
	public FormItem clone() {
		final GroupFormItem clonedFormItem =
				(GroupFormItem) super.clone();

		// The properties are copied through the setters, which fire property changes on the clone
		// only where its values differ.
		clonedFormItem.setGroupName(this.getGroupName());
		clonedFormItem.setMandatory(this.isMandatory());
		clonedFormItem.setMandatorySelection(this.isMandatorySelection());

		// The clone gets its own empty collection and no selection, so none of this item's groups
		// are carried over.
		clonedFormItem._itemGroups =
				new ObservableCollection<FormItemGroup>();

		clonedFormItem._selectedItem = null;

		return clonedFormItem;
	}

	@Override
	public void setValue(final FormDataItem dataItem) {
		// A data item that is not a GroupFormDataItem fails at this cast with ClassCastException.
		final GroupFormDataItem formDataItem =
				(GroupFormDataItem) dataItem;

		if (formDataItem == null) {
			throw new FormItemTypeMismatchException(
					String
							.format(
									"Unexpected data type %1$s for FormItem %2$s. Expected a group data item",
									dataItem.getTypeName(),
									this.getName()));
		}

		// Stops listening to the old groups before the list is cleared. Resetting the selection
		// and the id seed means new ids continue after the highest id that was loaded.
		for (final FormItemGroup oldItemGroup : this._itemGroups) {
			oldItemGroup.unregisterSelectedChangedListener(this);
		}
		this._itemGroups.clear();
		this.setSelectedItem(null);
		this._nextItemId = -1;

		// Only the first selected item group stays selected
		for (final FormItemGroup itemGroup : formDataItem
				.getItemGroups()) {
			// The selection is settled before the group is added, so extra selected flags are
			// cleared before this item listens to the group. Example: incoming A (selected), B
			// (selected), C gives A selected, B cleared and C unchanged.
			if (itemGroup.isSelected()) {
				if (this._selectedItem == null) {
					this.setSelectedItem(itemGroup);
				} else {
					itemGroup.setIsSelected(false);
				}
			}

			this.addItemGroup(itemGroup);
		}
	}

	/**
	 * Builds a group from an Add row. Its id comes from the counter, not from the row. Any id the
	 * row carries is ignored.
	 */
	private FormItemGroup addItemGroup(
			final FormItemGroupChange change) {
		final FormItemGroup itemGroup = this.createItemGroup();

		itemGroup.update(change);
		itemGroup.setAllowEdit(change.isAllowEdit());
		itemGroup.setAllowRemove(change.isAllowRemove());

		this.addItemGroup(itemGroup);

		return itemGroup;
	}

	/**
	 * Looks up the group by id and removes only the first match; an unknown id does nothing. If
	 * the removed group was selected, the selection is cleared.
	 */
	private void removeItemGroup(final int id) {
		for (int index = 0; index < this._itemGroups.size(); index++) {
			if (this._itemGroups.get(index).getId() == id) {
				final FormItemGroup itemGroup =
						this._itemGroups.get(index);

				this._itemGroups.remove(index);
				itemGroup.unregisterSelectedChangedListener(this);

				if (itemGroup.isSelected()) {
					this.setSelectedItem(null);
				}
				break;
			}
		}
	}

	/**
	 * Updates the item group with the given id, or adds a new one if
	 * no item group has that id.
	 */
	private void updateItemGroup(final int id,
			final FormItemGroupChange change) {
		boolean found = false;

		// Only the first group with the id is updated, and its allowEdit and allowRemove flags are
		// not changed. A missing id creates a new group with the next counter id. Example:
		// updating id 9 when the ids are 3 and 4 adds a group with id 5.
		for (int index = 0; index < this._itemGroups.size(); index++) {
			if (this._itemGroups.get(index).getId() == id) {
				this._itemGroups.get(index).update(change);
				found = true;
				break;
			}
		}

		if (!found) {
			this.addItemGroup(change);
		}
	}

	@Override
	public FormDataItem saveValue() {
		// The data item is built from the live list, not from a separate copy made here.
		return this.saveValue(this._itemGroups);
	}

	private GroupFormDataItem saveValue(
			final List<FormItemGroup> itemGroups) {
		final GroupFormDataItem dataItem =
				new GroupFormDataItem(itemGroups);

		// The data item takes this form item's name.
		dataItem.setName(this.getName());

		return dataItem;
	}

	@Override
	public FormDataItem saveSelectedValue() {
		final List<FormItemGroup> selectedItemGroups =
				new ArrayList<FormItemGroup>();

		// Selection is taken from each group's own flag, not from _selectedItem.
		for (final FormItemGroup itemGroup : this._itemGroups) {
			if (itemGroup.isSelected()) {
				selectedItemGroups.add(itemGroup);
			}
		}

		return this.saveValue(selectedItemGroups);
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getItemGroups()
	 */
	@Override
	public List<FormItemGroup> getItemGroups() {
		// Returns the live list. Adding to it directly skips the selection-listener registration
		// that addItemGroup does.
		return this._itemGroups;
	}

	/**
	 * 
	 * @see com.renvaro.common.INotifyCollectionChanged#registerCollectionChangedListener(com.renvaro.common.CollectionChangedListener)
	 */
	@Override
	public void registerCollectionChangedListener(
			final CollectionChangedListener listener) {
		this._itemGroups.registerCollectionChangedListener(listener);
	}

	/**
	 * 
	 * @see com.renvaro.common.INotifyCollectionChanged#unregisterCollectionChangedListener(com.renvaro.common.CollectionChangedListener)
	 */
	@Override
	public void unregisterCollectionChangedListener(
			final CollectionChangedListener listener) {
		this._itemGroups.unregisterCollectionChangedListener(listener);
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#createItemGroup()
	 */
	@Override
	public FormItemGroup createItemGroup() {
		// The id is taken from the counter here, but the group is not added; the caller must pass
		// it to add.
		final FormItemGroup itemGroup = new FormItemGroup(this, true);

		itemGroup.setId(this.getNextItemId());

		return itemGroup;
	}

	/**
	 * 
	 * @throws IllegalArgumentException
	 * @see com.renvaro.forms.structure.IGroupFormItem#add(com.renvaro.forms.structure.FormItemGroup)
	 */
	@Override
	public void add(final FormItemGroup itemGroup) {
		// Only groups whose parent is this item are accepted, such as those made by
		// createItemGroup.
		if (!itemGroup.getParentFormItem().equals(this)) {
			throw new IllegalArgumentException(
					"The item group being added belongs to a different group form item");
		}

		this.addItemGroup(itemGroup);
	}

	private void addItemGroup(final FormItemGroup itemGroup) {
		// The listener is registered before the group joins the list, so a selection change is not
		// missed once the group is visible.
		itemGroup.registerSelectedChangedListener(this);
		this._itemGroups.add(itemGroup);
	}

	/**
	 * Keeps at most one item group selected at a time.
	 */
	@Override
	public void onSelectedChanged(final Object sender,
			final boolean isSelected) {
		// The current selection is read once. With A selected, a true event from B deselects A and
		// records B. A false event changes anything only when it comes from the recorded group.
		final FormItemGroup thisSelectedItem = this._selectedItem;

		if (isSelected) {
			if (thisSelectedItem != null
					&& !sender.equals(thisSelectedItem)) {
				thisSelectedItem.setIsSelected(false);
			}

			this.setSelectedItem((FormItemGroup) sender);
		} else {
			if (sender.equals(thisSelectedItem)) {
				this.setSelectedItem(null);
			}
		}
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#remove(com.renvaro.forms.structure.FormItemGroup)
	 */
	@Override
	public void remove(final FormItemGroup itemGroup) {
		// The group is deselected while this item still listens to it, and only then detached and
		// removed.
		itemGroup.setIsSelected(false);

		itemGroup.unregisterSelectedChangedListener(this);

		this._itemGroups.remove(itemGroup);
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#removeAllItemGroups()
	 */
	@Override
	public void removeAllItemGroups() {
		// The id counter is not reset, so groups created after clearing keep getting higher ids.
		this.setSelectedItem(null);

		for (final FormItemGroup itemGroup : this._itemGroups) {
			itemGroup.unregisterSelectedChangedListener(this);
		}

		this._itemGroups.clear();
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getSelectedItem()
	 */
	@Override
	public FormItemGroup getSelectedItem() {
		return this._selectedItem;
	}

	private void setSelectedItem(final FormItemGroup itemGroup) {
		// Uses reference comparison. Listeners get only an EmptyEventObject, so they must call
		// getSelectedItem to learn the new value.
		if (itemGroup != this._selectedItem) {
			this._selectedItem = itemGroup;

			this.onSelectedItemChanged();
		}
	}

	private void onSelectedItemChanged() {
		if (this._selectedItemListenerSupport.hasListeners()) {
			this._selectedItemListenerSupport
					.fireEvent(new EmptyEventObject());
		}
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getItemGroupCount()
	 */
	@Override
	public int getItemGroupCount() {
		return this._itemGroups.size();
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getTaskDataXml()
	 */
	@Override
	public Element getTaskDataXml() {
		return this.getDataContainer().getTaskDataXml();
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.IGroupFormItem#getTaskDataXml(com.renvaro.forms.structure.FormItemGroup,
	 *      java.util.List)
	 */
	@Override
	public Element getTaskDataXml(final FormItemGroup itemGroup,
			final List<String> filterFormItems) {
		// Starts from the container's filtered XML. Unless the filter has the entry "^.@" plus
		// this item's name, it appends the data for the single given group. Filter entries under
		// the group name have that prefix removed. Example: group name Visit with filter
		// [Visit.Notes, Other] gives [Notes].
		final Element output =
				this.getDataContainer().getTaskDataXml(
						filterFormItems);

		final String prefix = this._groupName + ".";
		final int length = prefix.length();
		List<String> filterPrefixedFormItems;

		if (!filterFormItems.contains("^.@" + this.getName())) {
			filterPrefixedFormItems = new ArrayList<String>();

			for (final String formItem : filterFormItems) {
				if (formItem.startsWith(prefix)) {
					filterPrefixedFormItems.add(formItem
							.substring(length));
				}
			}

			final List<FormItemGroup> itemGroups =
					new ArrayList<FormItemGroup>();
			itemGroups.add(itemGroup);

			output.appendChild(this.saveValue(itemGroups)
					.saveToXml(output.getOwnerDocument(),
							filterPrefixedFormItems));
		}

		return output;
	}

	@Override
	public void updateValues(final List<FormItemGroupChange> rows) {
		// Rows are applied in list order, and other actions are skipped. The updated event fires
		// once after all rows, even when the list is empty.
		for (final FormItemGroupChange row : rows) {
			if (row.getAction() == FormItemGroupAction.Add) {
				this.addItemGroup(row);
			} else if (row.getAction() == FormItemGroupAction.Remove) {
				this.removeItemGroup(row.getId());
			} else if (row.getAction() == FormItemGroupAction.Update) {
				this.updateItemGroup(row.getId(), row);
			}
		}

		if (this._groupFormItemUpdatedSupport.hasListeners()) {
			this._groupFormItemUpdatedSupport
					.fireEvent(new EmptyEventObject());
		}
	}

	@Override
	protected IFormItemValidator createValidator() {
		return new GroupValidator(this);
	}

	/**
	 * Returns the next free item group id, starting after the highest
	 * existing id on first use.
	 */
	private int getNextItemId() {
		// The seed is taken from the list on first use and after setValue. For example, with ids 3 and 7 the
		// first call returns 8 and the next returns 9. With no groups the first id is 1.
		if (this._nextItemId == -1) {
			// The seed starts at 0, so ids of 0 or below never raise it.
			int maxId = 0;
			for (final FormItemGroup itemGroup : this._itemGroups) {
				if (itemGroup.getId() > maxId) {
					maxId = itemGroup.getId();
				}
			}

			this._nextItemId = maxId;
		}

		this._nextItemId++;

		return this._nextItemId;
	}

	@Override
	public List<FormItem> getTemplateFormItems() {
		// If the template Group cannot be found, getGroup returns null and this call throws
		// NullPointerException.
		return this.getGroup().getFormItems();
	}

	@Override
	protected void loadPropertyValue(final String name,
			final String value) {
		super.loadPropertyValue(name, value);

		// The base class handles its own keys first, and names not listed here are ignored.
		// Boolean.parseBoolean gives true only for "true" in any case.
		if (name.equals("groupName")) {
			this.setGroupName(value);
		} else if (name.equals("isMandatory")) {
			this.setMandatory(Boolean.parseBoolean(value));
		} else if (name.equals("isMandatorySelection")) {
			this.setMandatorySelection(Boolean.parseBoolean(value));
		}
	}

	@Override
	protected Element getPropertiesXml() {
		// Writes the same three keys that loadPropertyValue reads, so the properties survive a
		// save and reload.
		final Element propertiesElement = super.getPropertiesXml();

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"groupName",
				this.getGroupName()));

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"isMandatory",
				Boolean.toString(this.isMandatory())));

		propertiesElement.appendChild(getPropertyElement(
				propertiesElement.getOwnerDocument(),
				"isMandatorySelection",
				Boolean.toString(this.isMandatorySelection())));

		return propertiesElement;
	}

	public void registerGroupFormItemUpdatedListener(
			final GroupFormItemUpdatedListener listener) {
		// These listeners are notified only from updateValues.
		this._groupFormItemUpdatedSupport.registerListener(listener);
	}

	public void unregisterGroupFormItemUpdatedListener(
			final GroupFormItemUpdatedListener listener) {
		this._groupFormItemUpdatedSupport.unregisterListener(listener);
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.FormItem#getDisplayTypeName()
	 */
	@Override
	public String getDisplayTypeName() {
		return DisplayName;
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.FormItem#getTypeName()
	 */
	@Override
	public String getTypeName() {
		return FormItemType;
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.FormItem#getUnderlyingTypeName()
	 */
	@Override
	public String getUnderlyingTypeName() {
		return "group";
	}

	/**
	 * 
	 * @see com.renvaro.forms.structure.FormItem#getValueString()
	 */
	@Override
	protected String getValueString() {
		// A group has no single value to show, so its value string is always empty.
		return "";
	}
}
