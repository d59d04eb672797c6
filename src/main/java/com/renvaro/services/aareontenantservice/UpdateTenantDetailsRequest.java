/*
 * Request body for the UpdateTenantDetails operation, carrying two string parameters: the name of
 * the property to change and its new value. The serializer walks indices 0 and 1 through
 * getPropertyInfo and getProperty to emit the propertyToChange and newValue elements.
 * getSoapAction supplies the fixed SOAP action header.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class UpdateTenantDetailsRequest extends WcfRequestBase 
{
	private static final String Action = "UpdateTenantDetails";	
	/**
	 * Sent as the SOAP action; unlike the client-management requests, it is a fixed string and is
	 * not built from a namespace constant.
	 */
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/UpdateTenantDetails";	
	
	private static final String PropertyToChangeParameterName = "propertyToChange";
	private static final String NewValueParameterName = "newValue";
	
	private static final int _count = 2;
	
	private static final int _propertyToChangeIndex = 0;
	private static final int _newValueIndex = 1;	
	
	private String _propertyToChange;
	private String _newValue;
	
	/**
	 * Protected, so instances come only from this package or a subclass; neither argument is
	 * checked, so both may be null.
	 */
	protected UpdateTenantDetailsRequest(final String propertyToChange, final String newValue)
	{
		super(Action);
		_propertyToChange = propertyToChange;
		_newValue = newValue;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _propertyToChangeIndex:
			{
				return _propertyToChange;
			}
			case _newValueIndex:
			{
				return _newValue;
			}
		}
		
		throw new IndexOutOfBoundsException();	
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) 
	{
		switch(index)
		{
			case _propertyToChangeIndex:
			{
				info.name = PropertyToChangeParameterName;
				info.type = PropertyInfo.STRING_CLASS;
				return;
			}
			case _newValueIndex:
			{
				info.name = NewValueParameterName;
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
			case _propertyToChangeIndex:
			{
				// Any non-null value is stored through toString, so non-string input is accepted;
				// null stays null.
				_propertyToChange = (value != null ? value.toString() : null);
				
				return;
			}
			case _newValueIndex:
			{
				_newValue = (value != null ? value.toString() : null);
				
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() 
	{
		return _count;
	}

	@Override
	public String getSoapAction() 
	{
		return SoapAction;
	}
}
