/*
 * Builds the SOAP request for the LookupTenantsAtProperty operation, carrying one
 * TenantSearchParameters value as its only property. The base class receives the bare operation
 * name, and the three property methods expose the single slot at index 0 to the SOAP serializer.
 * getSoapAction supplies the full action value: the contract path joined with the operation name.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class LookupTenantsAtPropertyRequest extends WcfRequestBase
{
	// <editor-fold defaultstate="collapsed" desc="C'tor">
	protected LookupTenantsAtPropertyRequest(TenantSearchParameters searchParams)
	{
		super(Action);
		
		_searchParams = searchParams;
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constants">
	private static final String Action = "LookupTenantsAtProperty";
	/**
	 * Built from Action, so renaming the operation changes both the name given to the base class
	 * and this action value.
	 */
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/" + Action;

	private static final String SearchParamsParameterName = "searchParams";
	
	private static final int _searchParamsIndex = 0;
	
	private static final int _count = 1;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private TenantSearchParameters _searchParams;
	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="WcfRequestBase Overrides">
	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
		// Index 0 is the only valid slot, and any other index throws, which matches a count of 1.
		case _searchParamsIndex:
			return _searchParams;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		switch (propertyIndex)
		{
		case _searchParamsIndex:
			info.name = SearchParamsParameterName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
		case _searchParamsIndex:
			// The cast throws ClassCastException for any non-null value that is not a
			// TenantSearchParameters.
			_searchParams = (TenantSearchParameters)value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() { return _count; }

	@Override
	public String getSoapAction() { return SoapAction; }
	//</editor-fold>
}
