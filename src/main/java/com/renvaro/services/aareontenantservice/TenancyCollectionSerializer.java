/*
 * Supplies the names, namespace and classes that the generic collection serializer needs to read
 * and write a TenancyCollection of Tenancy items.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;

public class TenancyCollectionSerializer extends com.renvaro.services.WcfSoapObjectCollectionSerializer<Tenancy>
{
	private final String _collectionNamespace;
	private final String _collectionName;

	public TenancyCollectionSerializer()
	{
		// These defaults must stay in step with TenancyCollection.MappingName, which is the same
		// ArrayOfTenancy name kept as a separate literal.
		_collectionNamespace = "http://tempuri.org/";
		_collectionName = "ArrayOfTenancy";
	}

	public TenancyCollectionSerializer(
			String collectionNamespace,
			String collectionName)
	{
		_collectionNamespace = collectionNamespace;
		_collectionName = collectionName;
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
	protected Class<? extends WcfSoapObjectCollection<Tenancy>> getCollectionType()
	{
		return TenancyCollection.class;
	}

	@Override
	protected Class<Tenancy> getItemType()
	{
		return Tenancy.class;
	}

	@Override
	protected String getItemName()
	{
		// Same value as Tenancy.MappingName, written as a literal, and the item namespace below
		// matches TenancyCollection's.
		return "Tenancy";
	}

	@Override
	protected String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	}
}
