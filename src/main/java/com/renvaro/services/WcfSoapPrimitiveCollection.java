package com.renvaro.services;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ksoap2.repackage.serialization.PropertyInfo;

/**
 * Collection of WcfSoapPrimitive items.
 * 
 * @param <TObject> Type of items in the collection
 */
@SuppressWarnings("serial")
public abstract class WcfSoapPrimitiveCollection<TObject extends WcfSoapPrimitive<?>> extends WcfSoapObject implements
		List<TObject> {

	/**
	 * Copy-on-write: every change copies the array, and iterators work on a snapshot, never throw
	 * ConcurrentModificationException, and reject remove, set and add.
	 */
	private CopyOnWriteArrayList<TObject> _items = new CopyOnWriteArrayList<TObject>();

	/**
	 * Initialises a WcfSoapPrimitiveCollection with the given namespace and no
	 * name.
	 */
	public WcfSoapPrimitiveCollection(String nspace) {
		super(nspace);
	}

	/**
	 * Initialises a WcfSoapPrimitiveCollection with the given namespace and
	 * name.
	 */
	public WcfSoapPrimitiveCollection(String nspace, String name) {
		super(nspace, name);
	}

	/**
	 * Initialises a WcfSoapPrimitiveCollection with the given namespace and no
	 * name.
	 */
	public WcfSoapPrimitiveCollection(String nspace, List<TObject> items) {
		this(nspace);
		// The given list is copied, so later changes to it are not seen here; the item objects
		// themselves are shared.
		_items = new CopyOnWriteArrayList<TObject>(items);
	}
	
	/**
	 * Initialises a WcfSoapPrimitiveCollection with the given namespace and
	 * name.
	 */
	public WcfSoapPrimitiveCollection(String nspace, String name, List<TObject> items) {
		this(nspace, name);
		_items = new CopyOnWriteArrayList<TObject>(items);
	}
	

	/**
	 * Gets the value at the given index.
	 * 
	 * @param index
	 *            Zero-based index
	 */
	@Override
	public Object getProperty(int index) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		return _items.get(index);
	}

	@Override
	public int getPropertyCount() {
		return _items.size();
	}

	/**
	 * Gets information about the property of the given index
	 * 
	 * @param index
	 *            Index of the property
	 * @param properties
	 *            Hashtable of properties (unused)
	 * @param info
	 *            PropertyInfo that is filled with information about this
	 *            property.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Every index reports the same item name, namespace and type, so index and properties are
		// not consulted.
		info.name = getItemName();
		info.namespace = getItemNamespace();
		info.type = getItemType();
	}

	/**
	 * Sets the value at the given index to the given value. Assumes an object
	 * of type WcfSoapPrimitive
	 * 
	 * @param index
	 *            Zero-based index of where to store the value
	 * @param value
	 *            Value to set. This should be a WcfSoapPrimitive object;
	 *            anything else is stored as null
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value) {
		// Non-primitive values and null are stored as null elements. The cast is unchecked, so a
		// primitive of a different subclass is stored without error. Index equal to size appends;
		// a larger index throws IndexOutOfBoundsException.
		WcfSoapPrimitive<?> primitive = value instanceof WcfSoapPrimitive ? (WcfSoapPrimitive<?>) value : null;
		if (index < _items.size())
			_items.set(index, (TObject) primitive);
		else
			_items.add(index, (TObject) primitive);
	}

	/**
	 * Gets the name of individual items in the list.
	 * 
	 * @value The local name of individual items to be used in
	 *        serialisation.
	 */
	protected abstract String getItemName();

	/**
	 * Gets the namespace that individual items are in.
	 * 
	 * @value The namespace for items. By default this is
	 *        WcfSoapPrimitive.DefaultNamespace.
	 */
	protected String getItemNamespace() {
		// Override when items are serialised in a namespace other than the default.
		return WcfSoapPrimitive.DefaultNamespace;
	}

	/**
	 * Gets the type of individual items in the list
	 */
	protected abstract Class<? extends WcfSoapPrimitive<?>> getItemType();

	/*
	 * Implementation of collection interface
	 */
	/**
	 * @see java.util.List#add(Object)
	 */
	@Override
	public boolean add(TObject object) {
		return _items.add(object);
	}

	/**
	 * @see java.util.List#add(int, Object)
	 */
	@Override
	public void add(int location, TObject object) {
		_items.add(location, object);
	}

	/**
	 * @see java.util.List#addAll(Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends TObject> collection) {
		return _items.addAll(collection);
	}

	/**
	 * @see java.util.List#addAll(int, Collection)
	 */
	@Override
	public boolean addAll(int location, Collection<? extends TObject> collection) {
		return _items.addAll(location, collection);
	}

	/**
	 * @see java.util.List#clear()
	 */
	@Override
	public void clear() {
		_items.clear();
	}

	/**
	 * @see java.util.List#contains(Object)
	 */
	@Override
	public boolean contains(Object object) {
		return _items.contains(object);
	}

	/**
	 * @see java.util.List#containsAll(Collection)
	 */
	@Override
	public boolean containsAll(Collection<?> collection) {
		return _items.containsAll(collection);
	}

	/**
	 * @see java.util.List#get(int)
	 */
	@Override
	public TObject get(int location) {
		return _items.get(location);
	}

	/**
	 * @see java.util.List#indexOf(Object)
	 */
	@Override
	public int indexOf(Object object) {
		return _items.indexOf(object);
	}

	/**
	 * @see java.util.List#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return _items.isEmpty();
	}

	/**
	 * @see java.util.List#iterator()
	 */
	@Override
	public Iterator<TObject> iterator() {
		// The iterator sees the items as they were at this call; later changes do not appear in
		// it.
		return _items.iterator();
	}

	/**
	 * @see java.util.List#lastIndexOf(Object)
	 */
	@Override
	public int lastIndexOf(Object object) {
		return _items.lastIndexOf(object);
	}

	/**
	 * @see java.util.List#listIterator()
	 */
	@Override
	public ListIterator<TObject> listIterator() {
		// Snapshot iterator as above; its set, add and remove throw UnsupportedOperationException.
		return _items.listIterator();
	}

	/**
	 * @see java.util.List#listIterator(int)
	 */
	@Override
	public ListIterator<TObject> listIterator(int location) {
		return _items.listIterator(location);
	}

	/**
	 * @see java.util.List#remove(int)
	 */
	@Override
	public TObject remove(int location) {
		return _items.remove(location);
	}

	/**
	 * @see java.util.List#remove(Object)
	 */
	@Override
	public boolean remove(Object object) {
		return _items.remove(object);
	}

	/**
	 * @see java.util.List#removeAll(Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> collection) {
		return _items.removeAll(collection);
	}

	/**
	 * @see java.util.List#retainAll(Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> collection) {
		return _items.retainAll(collection);
	}

	/**
	 * @see java.util.List#set(int, Object)
	 */
	@Override
	public TObject set(int location, TObject object) {
		return _items.set(location, object);
	}

	/**
	 * @see java.util.List#size()
	 */
	@Override
	public int size() {
		return _items.size();
	}

	/**
	 * @see java.util.List#subList(int, int)
	 */
	@Override
	public List<TObject> subList(int start, int end) {
		// A view over the backing list; changing this collection other than through the view makes
		// the view throw ConcurrentModificationException.
		return _items.subList(start, end);
	}

	/**
	 * @see java.util.List#toArray()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public TObject[] toArray() {
		// Create an array of the concrete item type
		TObject[] newArray = (TObject[]) Array.newInstance(getItemType(), _items.size());
		// The array's runtime component type is getItemType(), so callers can cast the result to
		// the item array type. If the list grew since sizing, a larger array of the same type is
		// returned.
		return _items.toArray(newArray);
	}

	/**
	 * @see java.util.List#toArray(Object[])
	 */
	@Override
	public <T> T[] toArray(T[] array) {
		// Follows the List contract: the given array is filled if it is large enough, otherwise a
		// new one of its runtime type is made.
		return _items.toArray(array);
	}
}
