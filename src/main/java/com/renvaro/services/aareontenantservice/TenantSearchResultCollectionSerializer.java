/*
 * Supplies the base collection serializer with the collection and item classes, plus the names and
 * namespaces it needs to read or write an array of tenant search results.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TenantSearchResultCollectionSerializer extends WcfSoapObjectCollectionSerializer<TenantSearchResult> 
{
	private final String _collectionNamespace;
	private final String _collectionName;
	
	/**
	 * Defaults to the tempuri namespace with the ArrayOfTenantSearchResult name, while the items
	 * themselves use the separate data-contract namespace returned by getItemNamespace.
	 */
	public TenantSearchResultCollectionSerializer()
	{
		_collectionNamespace = "http://tempuri.org/";
		_collectionName = TenantSearchResultCollection.MappingName;
	}
	
	public TenantSearchResultCollectionSerializer(final String collectionNamespace, final String collectionName)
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
	protected Class<? extends WcfSoapObjectCollection<TenantSearchResult>> getCollectionType() 
	{
		return TenantSearchResultCollection.class;
	}
	
	@Override
	protected Class<TenantSearchResult> getItemType() 
	{
		return TenantSearchResult.class;
	}

	@Override
	protected String getItemName() 
	{
		return TenantSearchResult.MappingName;
	}
    
	/**
	 * Must match the item namespace that TenantSearchResultCollection reports, or the two sides
	 * will disagree about the item elements.
	 */
	@Override
	protected String getItemNamespace()
    {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    }
}
