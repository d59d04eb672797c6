/*
 * Holds the reply to a user-permissions lookup as a list of Permission objects. addMapping must
 * run on the envelope before a reply is read. It registers this class under its response element
 * and ties the result element to PermissionCollection with a PermissionCollectionSerializer, which
 * produces the list passed to setProperty. Callers then read that list through getPermissions.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserPermissionsResponse extends WcfResponseBase
{
	private final static String ResultPropertyName = "GetUserPermissionsResult";

	private final static String MappingName = "GetUserPermissionsResponse";

	private final static int _resultIndex = 0;

	private final static int _count = _resultIndex + 1;

	/**
	 * One static serializer instance, shared by every envelope that calls addMapping.
	 */
	private final static PermissionCollectionSerializer _serializer =
			new PermissionCollectionSerializer(
					"http://tempuri.org/",
					ResultPropertyName);

	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping(
				"http://tempuri.org/",
				MappingName,
				GetUserPermissionsResponse.class);

		envelope.addMapping(
				"http://tempuri.org/",
				ResultPropertyName,
				PermissionCollection.class,
				_serializer);
	}

	private List<Permission> _permissions;

	public GetUserPermissionsResponse()
	{
		super(MappingName);
	}

	public List<Permission> getPermissions()
	{
		// Create a new permission list if one has not been set during
		// de-serialising.
		if (this._permissions == null)
		{
			this._permissions = new ArrayList<Permission>();
		}
		return this._permissions;
	}

	public Object getProperty(int index)
	{
		switch (index)
		{
		case _resultIndex:
			// Returns the raw field, so this can be null before setProperty or getPermissions has
			// assigned a list.
			return this._permissions;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
	{
		switch (index)
		{
		case _resultIndex:
			info.name = ResultPropertyName;
			info.type = PermissionCollection.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _resultIndex:
			// A missing result becomes an empty list. Any other value gets an unchecked cast,
			// which only fails for a non-List; the element types are not checked here.
			this._permissions =
					value == null ? new ArrayList<Permission>() : (List<Permission>)value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public int getPropertyCount()
	{
		return _count;
	}
}
