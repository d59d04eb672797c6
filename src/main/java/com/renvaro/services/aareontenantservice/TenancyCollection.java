/*
 * A typed collection of Tenancy items whose element names and namespace come from the overrides;
 * the default constructor uses the ArrayOfTenancy element name and the second lets callers pick
 * another namespace and name.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

public class TenancyCollection extends com.renvaro.services.WcfSoapObjectCollection<Tenancy>
{
	public static final String MappingName = "ArrayOfTenancy";

	public TenancyCollection()
	{
		super(MappingName);
	}

	public TenancyCollection(String collectionNamespace, String collectionName)
	{
		super(collectionNamespace,collectionName);
	}

	@Override
	protected Class<? extends WcfSoapObject> getItemType()
	{
		return Tenancy.class;
	}

	@Override
	protected String getItemName()
	{
		return Tenancy.MappingName;
	}

	@Override
	protected String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	}
}
