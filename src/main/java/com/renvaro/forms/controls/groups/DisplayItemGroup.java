/*
 * Wraps a form item group as a summary row. Edit, remove and selection state pass straight through
 * to the group. A list of the group's form items, looked up by name at construction, supplies the
 * display values. The wrapper listens to those items and re-raises only their "Value" changes as
 * its own event, so anything bound to it refreshes when a shown value changes. dispose detaches it
 * from the items again.
 */
package com.renvaro.forms.controls.groups;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/*
 *	Class to wrap a form item group with some summary data
 */

public class DisplayItemGroup implements INotifyPropertyChanged, PropertyChangedListener {
	// Properties
	private FormItemGroup itemGroup;

	public FormItemGroup getItemGroup() {
		return itemGroup;
	}

	public boolean isAllowEdit() {
		return getItemGroup().isAllowEdit();
	}

	public boolean isAllowRemove() {
		return getItemGroup().isAllowRemove();
	}

	public boolean isSelected() {
		return getItemGroup().isSelected();
	}

	public void setIsSelected(boolean value) {
		getItemGroup().setIsSelected(value);
	}

	private List<FormItem> displayFormItems;

	// Constructor
	public DisplayItemGroup(FormItemGroup itemGroup, List<String> displayItems) {
		this.itemGroup = itemGroup;
		displayFormItems = new ArrayList<FormItem>();
		// Names the group cannot resolve are skipped, so positions shift: for names A, B, C with B
		// missing, index 1 later yields C's value.
		for (String displayItem : displayItems) {
			FormItem formItem = getItemGroup().findFormItem(displayItem);
			if (null != formItem)
				displayFormItems.add(formItem);
			if (formItem instanceof INotifyPropertyChanged) {
				formItem.registerPropertyChangedListener(this);
			}
		}
	}

	// Access to summary data
	public String getDisplayValue(int index) {
		// Indexes past the end give an empty string instead of throwing.
		if (index < displayFormItems.size())
			return displayFormItems.get(index).toString();
		return "";
	}


	// Disposable
	private boolean disposed = false;

	protected void dispose(boolean disposing) {
		// Only the first call does anything; dispose(false) marks the object disposed without
		// detaching from the items.
		if (!disposed) {
			if (disposing) {
				for (INotifyPropertyChanged formItem : displayFormItems) {
					if (formItem instanceof INotifyPropertyChanged) {
						formItem.unregisterPropertyChangedListener(this);
					}
				}
			}
			disposed = true;
		}
	}

	public void dispose() {
		dispose(true);
	}

	// INotifyPropertyChanged
	private NotifyPropertyChangedListenerSupport _propertyChangedSupport = new NotifyPropertyChangedListenerSupport();

	/**
	 * Other property names are dropped; a Value change is re-sent with this wrapper as source and
	 * null old and new values.
	 */
	public void onPropertyChanged(PropertyChangeEvent event) {
		// We only care about propagating the value change
		if (event.getPropertyName().equals("Value"))
			onPropertyChanged("Value");
	}

	private void onPropertyChanged(String propertyName) {
		if (_propertyChangedSupport.hasListeners())
			_propertyChangedSupport.fireEvent(new PropertyChangeEvent(this, propertyName, null, null));
	}

	public void registerPropertyChangedListener(PropertyChangedListener value) {
		_propertyChangedSupport.registerListener(value);
	}

	public void unregisterPropertyChangedListener(PropertyChangedListener value) {
		_propertyChangedSupport.unregisterListener(value);
	}
}
