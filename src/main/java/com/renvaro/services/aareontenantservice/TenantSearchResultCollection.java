/*
 * Typed list of TenantSearchResult items, named ArrayOfTenantSearchResult by default, whose hooks
 * tell the base collection which class to build for each item and which element name and namespace
 * that item uses.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TenantSearchResultCollection extends WcfSoapObjectCollection<TenantSearchResult> 
{
	public static final String MappingName = "ArrayOfTenantSearchResult";
	
	public TenantSearchResultCollection()
	{
		super(MappingName);
	}
	
	/**
	 * Lets the caller override the collection's own element namespace and name.
	 */
	public TenantSearchResultCollection(final String namespace, final String name)
	{
		super(namespace, name);
	}
	
	@Override
	protected Class<? extends WcfSoapObject> getItemType() 
	{
		return TenantSearchResult.class;
	}

	@Override
	protected String getItemName() 
	{
		return TenantSearchResult.MappingName;
	}

	@Override
	protected String getItemNamespace() 
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	}
}
