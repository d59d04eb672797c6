/*
 * Builds the SOAP request for the RegisterUser operation with three string properties: tenant ID,
 * email address and password. The constructor stores the values, and the index constants tie each
 * slot to its element name. getProperty, getPropertyInfo and setProperty must therefore agree on
 * indices 0 to 2 and on a count of 3. getSoapAction returns the contract path joined with the
 * operation name.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class RegisterUserRequest extends WcfRequestBase
{
	// <editor-fold defaultstate="collapsed" desc="C'tor">
	protected RegisterUserRequest(String tenantId, String emailAddress, String password)
	{
		// The base class receives the bare operation name, while getSoapAction returns the longer
		// action value.
		super(Action);
		
		_tenantID = tenantId;
		_emailAddress = emailAddress;
		_password = password;
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constants">
	private static final String Action = "RegisterUser";
	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/" + Action;

	private static final String TenantIDParameterName = "tenantID";
	private static final String EmailAddressParameterName = "emailAddress";
	private static final String PasswordParameterName = "password";
	
	/**
	 * Slots 0, 1 and 2 give the order tenantID, emailAddress, password when the serializer walks
	 * the indices upward. Adding a parameter needs a new index, a case in each of the three
	 * switches and a larger _count.
	 */
	private static final int _tenantIDIndex = 0;
	private static final int _emailAddressIndex = 1;
	private static final int _passwordIndex = 2;
	
	private static final int _count = 3;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private String _tenantID;
	private String _emailAddress;
	private String _password;
	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="WcfRequestBase Overrides">
	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
		case _tenantIDIndex:
			return _tenantID;
		case _emailAddressIndex:
			return _emailAddress;
		case _passwordIndex:
			return _password;
		default:
			// Any index outside 0 to 2 throws, as in the other two switches.
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		switch (propertyIndex)
		{
		// Every slot is declared as a string, so each value is written as plain text.
		case _tenantIDIndex:
			info.name = TenantIDParameterName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _emailAddressIndex:
			info.name = EmailAddressParameterName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _passwordIndex:
			info.name = PasswordParameterName;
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
		// Null stays null. Any other value is stored through toString, so an Integer 42 would be
		// stored as "42".
		case _tenantIDIndex:
			_tenantID = (value == null)
					? null
					: value.toString();
			break;
		case _emailAddressIndex:
			_emailAddress = (value == null)
					? null
					: value.toString();
			break;
		case _passwordIndex:
			_password = (value == null)
					? null
					: value.toString();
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
