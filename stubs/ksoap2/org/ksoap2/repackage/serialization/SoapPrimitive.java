/*
 * Stand-in for org.ksoap2.repackage.serialization.SoapPrimitive, from the repackaged kSOAP 2
 * library the app was built with (no registry serves it). Written from the app's callers: a
 * text-only value with its element's namespace and name, written as its toString().
 */
package org.ksoap2.repackage.serialization;

public class SoapPrimitive
{
	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value)
	{
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
