/*
 * Stand-in for org.ksoap2.repackage.serialization.KvmSerializable, from the repackaged kSOAP 2
 * library the app was built with (no registry serves it). Written from the app's callers: an object
 * the envelope reads and writes through indexed properties.
 */
package org.ksoap2.repackage.serialization;

import java.util.Hashtable;

public interface KvmSerializable
{
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	/**
	 * Fills info (name, namespace, type) for the property at index.
	 */
	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
