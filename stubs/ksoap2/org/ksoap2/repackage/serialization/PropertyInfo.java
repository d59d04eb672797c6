/*
 * Stand-in for org.ksoap2.repackage.serialization.PropertyInfo, from the repackaged kSOAP 2 library
 * the app was built with (no registry serves it). Written from the app's callers: the name,
 * namespace and type of one property of a KvmSerializable.
 */
package org.ksoap2.repackage.serialization;

@SuppressWarnings("rawtypes")
public class PropertyInfo
{
	public static final Class OBJECT_CLASS = Object.class;
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class LONG_CLASS = Long.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;

	/** The element's local name. */
	public String name;

	/** The element's namespace; null means the parent element's namespace (and, when reading, any). */
	public String namespace;

	/** A Class, or a Marshal instance that reads and writes the whole element. */
	public Object type;
}
