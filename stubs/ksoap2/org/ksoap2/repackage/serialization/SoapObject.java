/*
 * Stand-in for org.ksoap2.repackage.serialization.SoapObject, from the repackaged kSOAP 2 library
 * the app was built with (no registry serves it). Written from the app's callers: the base of every
 * request (a named element in a namespace, no properties unless a subclass adds them) and the
 * generic result for an element no mapping covers.
 */
package org.ksoap2.repackage.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements KvmSerializable
{
	private final String namespace;
	private final String name;

	private final List<PropertyInfo> infos = new ArrayList<PropertyInfo>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	/**
	 * Used by the envelope when it reads an unmapped element.
	 */
	void addProperty(PropertyInfo info, Object value)
	{
		infos.add(info);
		values.add(value);
	}

	public Object getProperty(int index)
	{
		return values.get(index);
	}

	public int getPropertyCount()
	{
		return values.size();
	}

	public void setProperty(int index, Object value)
	{
		values.set(index, value);
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		PropertyInfo property = infos.get(index);
		info.name = property.name;
		info.namespace = property.namespace;
		info.type = property.type;
	}
}
