/*
 * Supplies the names and types that the generic collection serializer needs to read and write
 * ManifestItemCollection. These are the collection element name and namespace, by default
 * ArrayOfManifestItem in tempuri, plus the item type, name and namespace taken from ManifestItem.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class ManifestItemCollectionSerializer extends WcfSoapObjectCollectionSerializer<ManifestItem>
{
	public static final String Namespace = "http://tempuri.org/";
	public static final String Name = "ArrayOfManifestItem";

	public static final Class<ManifestItemCollection> CollectionType = ManifestItemCollection.class;
	/**
	 * Resolved once when the class loads, by building one ManifestItem and taking its runtime
	 * class; the unchecked cast is why the warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<ManifestItem> ItemType = (Class<ManifestItem>) new ManifestItem().getClass();

	private String _namespace;
	private String _name;

	public ManifestItemCollectionSerializer()
	{
		this(Namespace, Name);
	}

	/**
	 * Lets the collection be written under a different element name or namespace, while the item
	 * name and namespace stay fixed.
	 */
	public ManifestItemCollectionSerializer(String namespace, String name)
	{
		_namespace = namespace;
		_name = name;
	}

	@Override
	protected String getCollectionNamespace()
	{
		return _namespace;
	}

	@Override
	protected String getCollectionName()
	{
		return _name;
	}

	@Override
	protected Class<ManifestItemCollection> getCollectionType()
	{
		return CollectionType;
	}

	@Override
	protected Class<ManifestItem> getItemType()
	{
		return ItemType;
	}

	@Override
	protected String getItemName()
	{
		return ManifestItem.Name;
	}

	@Override
	protected String getItemNamespace()
	{
		return ManifestItem.Namespace;
	}
}
