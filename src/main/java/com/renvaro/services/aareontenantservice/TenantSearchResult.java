/*
 * Holds one tenant search row (date of birth, name, tenant ID) and exposes it to the SOAP
 * serializer through an index-based property protocol. getPropertyCount bounds the indices to 0–2.
 * getPropertyInfo names each index's element and declares it a string, and getProperty/setProperty
 * read and write the matching field. The date of birth is kept as a Joda DateTime but travels as
 * text: toString on the way out, DateTime.parse on the way in.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class TenantSearchResult extends WcfSoapObject 
{
	public static final String MappingName = "TenantSearchResult";
	
	/**
	 * Must equal the number of index cases handled in the switches below, since the serializer
	 * only asks for indices below this count.
	 */
	private static final int _count = 3;
	
	private static final int _dateOfBirthIndex = 0;
	private static final String _dateOfBirthPropertyName = "DateOfBirth";
	
	private static final int _nameIndex = 1;
	private static final String _namePropertyName = "Name";
	
	private static final int _tenantIDIndex = 2;
	private static final String _tenantIDPropertyName = "TenantID";
	
	private DateTime _dateOfBirth;
	private String _name;
	private String _tenantID;
	
	public TenantSearchResult()
	{
		super(MappingName);
	}
			
	public DateTime getDateOfBirth() 
	{
		return _dateOfBirth;
	}
    
	public void setDateOfBirth(final DateTime value) 
	{
		_dateOfBirth = value;
	}
    
	public String getName() 
	{
		return _name;
	}
    
	public void setName(final String value) 
	{
		_name = value;
	}
    
	public String getTenantID() 
	{
		return _tenantID;
	}
    
	public void setTenantID(final String value) 
	{
		_tenantID = value;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _dateOfBirthIndex:
			{
				// Requires the date of birth to be set; a null value makes this throw
				// NullPointerException instead of sending an empty element.
				return _dateOfBirth.toString();
			}
			case _nameIndex:
			{
				return _name;
			}
			case _tenantIDIndex:
			{
				return _tenantID;
			}
		}
		
		// Any index outside 0–2 falls through the switch to here.
		throw new IndexOutOfBoundsException();	
	}

	@Override
	public int getPropertyCount() 
	{
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) 
	{
		switch(index)
		{
			case _dateOfBirthIndex:
			{
				info.name = _dateOfBirthPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				return;
			}
			case _nameIndex:
			{
				info.name = _namePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				return;
			}
			case _tenantIDIndex:
			{
				info.name = _tenantIDPropertyName;
				info.type = PropertyInfo.STRING_CLASS;	
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		switch(index)
		{
			case _dateOfBirthIndex:
			{
				final String dateOfBirth = (String)value;
				
				// The incoming text must be in a format DateTime.parse accepts, such as ISO 8601;
				// otherwise IllegalArgumentException propagates.
				_dateOfBirth = DateTime.parse(dateOfBirth);
				
				return;
			}
			case _nameIndex:
			{
				_name = (String)value;
				
				return;
			}
			case _tenantIDIndex:
			{
				_tenantID = (String)value;
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();
	}
}
