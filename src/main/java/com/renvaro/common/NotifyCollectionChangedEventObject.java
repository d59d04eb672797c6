/*
 * Describes one change to a collection as an event object: which action happened, which items were
 * added or removed, and at what index. Each constructor accepts only certain actions and throws
 * UnsupportedOperationException for any other: the two-argument form only Reset, the single-item
 * form only Add or Remove, and the two-item form only Replace. Item arrays always hold exactly one
 * element, and any index a constructor does not set stays -1.
 */
package com.renvaro.common;

import java.util.EventObject;

public class NotifyCollectionChangedEventObject extends EventObject {

	private static final long serialVersionUID = 8344140269546463591L;

	private NotifyCollectionChangedAction _action;

	private Object[] _newItems;

	/**
	 * -1 means no index was recorded, as for a Reset or for the side of the change that an action
	 * leaves untouched.
	 */
	private int _newStartingIndex = -1;

	private Object[] _oldItems;

	private int _oldStartingIndex = -1;

	public NotifyCollectionChangedEventObject(Object source, NotifyCollectionChangedAction action) {
		super(source);

		if (action != NotifyCollectionChangedAction.Reset)
			throw new UnsupportedOperationException(String.format(
					"Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor",
					NotifyCollectionChangedAction.Reset.name()));

		this._action = action;
	}

	public NotifyCollectionChangedEventObject(Object source, NotifyCollectionChangedAction action,
			Object changedItem, int index) {
		super(source);

		if (action != NotifyCollectionChangedAction.Add && action != NotifyCollectionChangedAction.Remove)
			throw new UnsupportedOperationException(
					"NotifyCollectionChangedEventArgs constructor only supports Add or Remove");

		_action = action;

		// Add fills only the new side and Remove only the old side; for example, Remove at index 3
		// gives old items [item], old index 3, new items null and new index -1.
		if (action == NotifyCollectionChangedAction.Add) {
			this._newItems = new Object[] { changedItem };
			this._newStartingIndex = index;
		} else {
			this._oldItems = new Object[] { changedItem };
			this._oldStartingIndex = index;
		}
	}

	public NotifyCollectionChangedEventObject(Object source, NotifyCollectionChangedAction action, Object newItem,
			Object oldItem, int index) {
		super(source);

		if (action != NotifyCollectionChangedAction.Replace)
			throw new UnsupportedOperationException(String.format(
					"Only action '%1$s' is supported for this NotifyCollectionChangedEventArgs constructor",
					NotifyCollectionChangedAction.Replace.name()));

		this._action = action;

		this._newItems = new Object[] { newItem };
		this._oldItems = new Object[] { oldItem };
		// A Replace records its index only as the new starting index, so getOldStartingIndex still
		// returns -1.
		this._newStartingIndex = index;
	}

	public NotifyCollectionChangedAction getAction() {
		return _action;
	}

	/**
	 * Returns null when the action set no new items, as for Reset or Remove.
	 */
	public Object[] getNewItems() {
		return this._newItems;
	}

	public int getNewStartingIndex() {
		return this._newStartingIndex;
	}

	public Object[] getOldItems() {
		return this._oldItems;
	}

	public int getOldStartingIndex() {
		return this._oldStartingIndex;
	}
}
