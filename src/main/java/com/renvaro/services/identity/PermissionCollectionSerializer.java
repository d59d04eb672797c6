/*
 * Supplies the generic collection serializer with the types and names for a list of Permission
 * objects: PermissionCollection as the container, Permission as each item, and a collection
 * namespace and name fixed at construction. The no-argument constructor pairs the service
 * namespace with "ArrayOfPermission", while the item namespace matches the one Permission declares
 * for its own fields.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class PermissionCollectionSerializer extends WcfSoapObjectCollectionSerializer<Permission>
{

	private final String _collectionNamespace;
	private final String _collectionName;

	public PermissionCollectionSerializer()
	{
		this("http://tempuri.org/", PermissionCollection.MappingName);
	}

	public PermissionCollectionSerializer(String namespace, String name)
	{
		_collectionNamespace = namespace;
		_collectionName = name;
	}

	@Override
	protected String getCollectionNamespace()
	{
		return _collectionNamespace;
	}

	@Override
	protected String getCollectionName()
	{
		return _collectionName;
	}

	@Override
	protected Class<? extends WcfSoapObjectCollection<Permission>> getCollectionType()
	{
		return PermissionCollection.class;
	}

	@Override
	protected Class<Permission> getItemType()
	{
		return Permission.class;
	}

	@Override
	protected String getItemName()
	{
		return Permission.MappingName;
	}

	@Override
	protected String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
	}
}
