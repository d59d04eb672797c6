/*
 * Receives the reply of LookupTenantsAtProperty and exposes its result as a list of
 * TenantSearchResult. addMapping has to be called on an envelope before parsing. It maps the
 * response element to this class and reads the result element through a
 * TenantSearchResultCollectionSerializer; the parsed list then reaches setProperty. The response
 * has exactly one property, and the property methods ignore the index they are given.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class LookupTenantsAtPropertyResponse extends WcfResponseBase
{
	// <editor-fold defaultstate="collapsed" desc="Static Methods and Constants">
	private static final String MappingName = "LookupTenantsAtPropertyResponse";
	
	private static final String LookupTenantsAtPropertyResultPropertyName = "LookupTenantsAtPropertyResult";
	
	private static final int _count = 1;
	
	/**
	 * Registers two mappings under the same namespace: the outer response element to this class,
	 * and the inner result element to the collection type handled by the shared serializer.
	 */
	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", 
				MappingName, 
				LookupTenantsAtPropertyResponse.class);
		
		envelope.addMapping("http://tempuri.org/", 
				LookupTenantsAtPropertyResultPropertyName, 
				TenantSearchResultCollection.class,
				_serializer);
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public LookupTenantsAtPropertyResponse()
	{
		super(MappingName);
	}
	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Public Properties">
	public List<TenantSearchResult> getTenantSearchResults()
	{
		if (_tenantSearchResults == null)
		{
			_tenantSearchResults = new ArrayList<>();
		}
		
		return _tenantSearchResults;
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private List<TenantSearchResult> _tenantSearchResults;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="SoapObject Overrides">
	@Override
	public Object getProperty(int propertyIndex)
	{
		// The index is not checked, so every index returns the result list. The list can still be
		// null if neither setProperty nor getTenantSearchResults has run.
		return _tenantSearchResults;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		info.name = LookupTenantsAtPropertyResultPropertyName;
		info.type = TenantSearchResultCollection.class;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		// A null value becomes an empty list, so a reply without results yields an empty list
		// rather than null. Any other value is cast to a list without checking its element type.
		_tenantSearchResults = (value == null)
				? new ArrayList<TenantSearchResult>()
				: ((List<TenantSearchResult>)value);
	}

	@Override
	public int getPropertyCount() { return _count; }
	
	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Serializer">
	private static final TenantSearchResultCollectionSerializer _serializer = new TenantSearchResultCollectionSerializer("http://tempuri.org/", LookupTenantsAtPropertyResultPropertyName);
	//</editor-fold>
}
