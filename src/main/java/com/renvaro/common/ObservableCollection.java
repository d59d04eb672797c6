package com.renvaro.common;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

/** Represents a dynamic collection of data that provides notifications when items get added, removed,
 * or when the whole list is refreshed.
 * 
 *
 * @param <T> The type of item to be stored in a collection
 */
public class ObservableCollection<T> extends ArrayList<T>
		implements
			INotifyCollectionChanged, INotifyPropertyChanged {
	private static final long serialVersionUID = 5306438312345932767L;
	/**
	 * Two separate supports: property listeners hear "Count" and "Item[]", while collection
	 * listeners hear the typed change.
	 */
	private NotifyPropertyChangedListenerSupport _propertyChangedListeners = new NotifyPropertyChangedListenerSupport();
	private NotifyCollectionChangedListenerSupport _collectionChangedSupport = new NotifyCollectionChangedListenerSupport();

	/** Adds the specified {@link PropertyChangedListener} listener to receive 
	 * notification of property changes.
	 * 
	 * @param listener the <code>PropertyChangedListener</code> to add to the list of listeners who receive 
	 * notification of property changes
	 */
	@Override
	public void registerPropertyChangedListener(PropertyChangedListener listener) {
		_propertyChangedListeners.registerListener(listener);
	}

	/** Removes the specified {@link PropertyChangedListener} listener from the receiving list 
	 * of property change notifications.
	 * 
	 * @param listener the <code>PropertyChangedListener</code> to remove from the list of listeners who receive 
	 * notification of property changes
	 */
	@Override
	public void unregisterPropertyChangedListener(
			PropertyChangedListener listener) {
		_propertyChangedListeners.unregisterListener(listener);
	}

	/** Adds the specified {@link CollectionChangedListener} listener to receive 
	 * notifications when the collection changes.
	 * 
	 * @param listener the <code>CollectionChangedListener</code> to add to the list of listeners who receive 
	 * notification when the collection changes
	 */
	@Override
	public void registerCollectionChangedListener(
			CollectionChangedListener listener) {
		_collectionChangedSupport.registerListener(listener);
	}

	/** Removes the specified {@link CollectionChangedListener} listener from the receiving list 
	 * of collection change notifications.
	 * 
	 * @param listener the <code>CollectionChangedListener</code> to remove from the list of listeners who receive 
	 * notification when the collection changes
	 */
	@Override
	public void unregisterCollectionChangedListener(
			CollectionChangedListener listener) {
		_collectionChangedSupport.unregisterListener(listener);
	}

	private boolean _busy;

	/** Ensures that the collection isn't being changed whilst a modification event is being notified.
	 * 
	 */
	private void checkReentrancy() {
		if (_busy)
			throw new IllegalStateException(
					"Cannot change ObservableCollection during the handling of an event.");
	}

	/** Ensures that a listener is notified when the contents of the collection are cleared.
	 * 
	 */
	@Override
	public void clear() {
		// Clear reports Reset rather than Remove, so listeners get no removed items or indexes and
		// must re-read the whole list.
		this.checkReentrancy();
		super.clear();
		// Each mutator changes the list first, then raises "Count" and "Item[]", then the
		// collection event, so every listener sees the new contents.
		this.onPropertyChanged("Count");
		this.onPropertyChanged("Item[]");
		this.onCollectionChanged(new NotifyCollectionChangedEventObject(this,
				NotifyCollectionChangedAction.Reset));
	}

	/** Adds the specified <code>item</code> to the collection, and ensures a listener is notified of this change.
	 * 
	 */
	@Override
	public boolean add(T item) {
		// Appending goes through the indexed add, so listeners see Add with the index equal to the
		// size before insertion, e.g. 3 for a list of three.
		this.add(this.size(), item);
		return true;
	}

	/** Adds the specified <code>item</code> to the collection, at the specified <code>index</code> and ensures a listener is notified of this change.
	 * 
	 */
	@Override
	public void add(int index, T item) {
		this.checkReentrancy();
		super.add(index, item);
		this.onPropertyChanged("Count");
		this.onPropertyChanged("Item[]");
		this.onCollectionChanged(new NotifyCollectionChangedEventObject(this,
				NotifyCollectionChangedAction.Add, item, index));
	}

	/** Removes the item at the specified <code>index</code> from the collection, and ensures a listener is notified of this change.
	 * 
	 */
	@Override
	public T remove(int index) {
		this.checkReentrancy();
		// ArrayList throws on an out-of-range index here, before any event is raised.
		T item = super.remove(index);
		this.onPropertyChanged("Count");
		this.onPropertyChanged("Item[]");
		this.onCollectionChanged(new NotifyCollectionChangedEventObject(this,
				NotifyCollectionChangedAction.Remove, item, index));
		return item;
	}

	/** Removes the specified <code>item</code> from the collection, and ensures a listener is notified of this change.
	 * 
	 */
	@Override
	public boolean remove(Object item) {
		this.checkReentrancy();
		// The index is taken before removal; afterwards indexOf would find a later equal item or
		// none.
		int index = this.indexOf(item);
		if (index < 0)
			return false;
		boolean res = super.remove(item);
		this.onPropertyChanged("Count");
		this.onPropertyChanged("Item[]");
		this.onCollectionChanged(new NotifyCollectionChangedEventObject(this,
				NotifyCollectionChangedAction.Remove, item, index));
		return res;
	}

	/** Puts the specified <code>item</code> into the collection at the specified <code>index</code>, replacing the existing item and 
	 * ensures a listener is notified of this change.
	 * 
	 */
	@Override
	public T set(int index, T item) {
		this.checkReentrancy();
		T item2 = super.set(index, item);
		// Replacing keeps the size, so only "Item[]" is raised, not "Count".
		this.onPropertyChanged("Item[]");
		this.onCollectionChanged(new NotifyCollectionChangedEventObject(this,
				NotifyCollectionChangedAction.Replace, item, item2, index));
		return item2;
	}

	/** Adds each of the specified <code>items</code> in turn, so a listener is notified of every addition.
	 * 
	 */
	@Override
	public boolean addAll(Collection<? extends T> items) {
		for (T item : new ArrayList<T>(items))
			this.add(item);
		return !items.isEmpty();
	}

	/** Inserts each of the specified <code>items</code> in turn from <code>index</code>, so a listener is notified of every addition.
	 * 
	 */
	@Override
	public boolean addAll(int index, Collection<? extends T> items) {
		for (T item : new ArrayList<T>(items))
			this.add(index++, item);
		return !items.isEmpty();
	}

	/** Removes every occurrence of the specified <code>items</code>, so a listener is notified of every removal.
	 * 
	 */
	@Override
	public boolean removeAll(Collection<?> items) {
		boolean changed = false;
		for (Object item : new ArrayList<Object>(items))
			while (this.remove(item))
				changed = true;
		return changed;
	}

	/**
	 * Property events carry null old and new values; listeners learn only which name changed.
	 */
	private void onPropertyChanged(String propertyName) {
		// The PropertyChangeEvent is created only when a listener is registered.
		if (_propertyChangedListeners.hasListeners()) {
			_busy = true;
			try {
				_propertyChangedListeners.fireEvent(new PropertyChangeEvent(this,
						propertyName, null, null));
			} finally {
				_busy = false;
			}
		}
	}

	private void onCollectionChanged(
			NotifyCollectionChangedEventObject change) {
		if (_collectionChangedSupport.hasListeners()) {
			_busy = true;
			try {
				this._collectionChangedSupport.fireEvent(change);
			} finally {
				_busy = false;
			}
		}
	}
}
