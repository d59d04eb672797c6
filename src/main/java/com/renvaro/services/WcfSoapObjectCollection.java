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
 * A list whose items are serialized as repeated elements. Each item is one KvmSerializable
 * property, and its list position is the property index.
 */
public abstract class WcfSoapObjectCollection<TObject extends WcfSoapObject> extends WcfSoapObject implements List<TObject>
{
	/**
	 * Every change copies the backing array. Iterators are snapshots, and their remove, set and
	 * add throw UnsupportedOperationException.
	 */
	private CopyOnWriteArrayList<TObject> _items = new CopyOnWriteArrayList<TObject>();

	/**
	 * Creates an instance of the array, with the supplied name and default
	 * namespace.
	 * 
	 * @param name The name used to instantiate instances of the WCF object
	 * elements.
	 */
	public WcfSoapObjectCollection(String name)
	{
		super(name);
	}

	/**
	 * Creates an instance of the array, with the supplied name and namespace.
	 * 
	 * @param namespace The namespace used to instantiate instances of the WCF
	 * object elements.
	 * @param name The name used to instantiate instances of the WCF object
	 * elements.
	 */
	public WcfSoapObjectCollection(String namespace, String name)
	{
		super(namespace, name);
	}

	/**
	 * Creates an instance of the array, with the supplied name and default
	 * namespace, initialised with the specified value.
	 * 
	 * @param name The name used to instantiate instances of the WCF object
	 * elements.
	 * @param list The collection of items to populate the collection with.
	 */
	public WcfSoapObjectCollection(String name, java.util.List<TObject> list)
	{
		this(name);
		// The field initializer has already run, so the empty list is replaced by a copy. Later
		// changes to the passed list are not seen. A null list throws NullPointerException.
		_items = new CopyOnWriteArrayList<TObject>(list);
	}

	/**
	 * Creates an instance of the array, with the supplied name and namespace,
	 * initialised with the specified value.
	 * 
	 * @param namespace The namespace used to instantiate instances of the WCF
	 * object elements.
	 * @param name The name used to instantiate instances of the WCF object
	 * elements.
	 * @param list The collection of items to populate the collection with.
	 */
	public WcfSoapObjectCollection(	String namespace, String name,
									java.util.List<TObject> list)
	{
		this(namespace, name);
		_items = new CopyOnWriteArrayList<TObject>(list);
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.repackage.serialization.KvmSerializable#getProperty(int)
	 */
	public Object getProperty(int index)
	{
		// An index outside 0 to size() - 1 throws IndexOutOfBoundsException.
		return _items.get(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ksoap2.repackage.serialization.KvmSerializable#getPropertyCount()
	 */
	public int getPropertyCount()
	{
		return _items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.ksoap2.repackage.serialization.KvmSerializable#getPropertyInfo(int,
	 * java.util.Hashtable, org.ksoap2.repackage.serialization.PropertyInfo)
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
	{
		// Every index gets the same item name, namespace and type, so the index and table
		// arguments are ignored.
		info.name = getItemName();
		info.namespace = getItemNamespace();
		info.type = getItemType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ksoap2.repackage.serialization.KvmSerializable#setProperty(int,
	 * java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(int index, Object property)
	{
		// Any value that is not a WcfSoapObject is stored as null. The unchecked cast accepts a
		// WcfSoapObject of any subtype.
		WcfSoapObject wcfSoapObject = (property instanceof WcfSoapObject) ? (WcfSoapObject)property : null;
		// An index equal to size appends. An index beyond size makes add throw, so values must
		// arrive in ascending order with no gaps, for example 0, 1, 2.
		if (index < _items.size())
		{
			_items.set(index, (TObject)wcfSoapObject);
		}
		else
		{
			_items.add(index, (TObject)wcfSoapObject);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#add(java.lang.Object)
	 */
	public boolean add(TObject item)
	{
		return _items.add(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int location, TObject item)
	{
		_items.add(location, item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection<? extends TObject> collection)
	{
		return _items.addAll(collection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int location, Collection<? extends TObject> collection)
	{
		return _items.addAll(location, collection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#clear()
	 */
	public void clear()
	{
		_items.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#contains(java.lang.Object)
	 */
	public boolean contains(Object object)
	{
		return _items.contains(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection<?> collection)
	{
		return _items.containsAll(collection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#get(int)
	 */
	public TObject get(int location)
	{
		return _items.get(location);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object object)
	{
		return _items.indexOf(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty()
	{
		return _items.isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#iterator()
	 */
	public Iterator<TObject> iterator()
	{
		return _items.iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object object)
	{
		return _items.lastIndexOf(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<TObject> listIterator()
	{
		return _items.listIterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<TObject> listIterator(int location)
	{
		return _items.listIterator(location);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#remove(int)
	 */
	public TObject remove(int location)
	{
		return _items.remove(location);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#remove(java.lang.Object)
	 */
	public boolean remove(Object object)
	{
		return _items.remove(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection<?> collection)
	{
		return _items.removeAll(collection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection<?> collection)
	{
		return _items.retainAll(collection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public TObject set(int location, TObject object)
	{
		return _items.set(location, object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#size()
	 */
	public int size()
	{
		return _items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#subList(int, int)
	 */
	public List<TObject> subList(int start, int end)
	{
		// Returns a view over the backing list. Changing the collection other than through the
		// view makes later use of the view throw ConcurrentModificationException.
		return _items.subList(start, end);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#toArray()
	 */
	@SuppressWarnings("unchecked")
	public TObject[] toArray()
	{
		// The array is created with getItemType, so it has that runtime component type. Every item
		// must be an instance of that type, or null, or toArray throws ArrayStoreException.
		TObject[] array = (TObject[])Array.newInstance(getItemType(), _items.size());
		return _items.toArray(array);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#toArray(T[])
	 */
	public <T> T[] toArray(T[] array)
	{
		// Follows the normal List contract: the passed array is filled if large enough, otherwise
		// a new one of its type is returned.
		return _items.toArray(array);
	}

	/**
	 * Gets the name to use to map array items to and from XML entities.
	 */
	protected abstract String getItemName();

	/**
	 * Gets the namespace to use to map array items to and from XML entities.
	 */
	protected String getItemNamespace()
	{
		// The default item namespace, independent of the namespace given to this collection's
		// constructor.
		return DefaultNamespace;
	}

	/**
	 * Gets the type to use to map array items to and from XML entities.
	 */
	protected abstract Class<? extends WcfSoapObject> getItemType();

}
