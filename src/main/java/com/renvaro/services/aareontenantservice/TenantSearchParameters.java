/*
 * Holds the four text criteria for a tenant search, namely account number, house number, postcode
 * and surname, and exposes them by index to the SOAP serializer. Callers fill it through the
 * setters; the serializer then reads each field with getProperty and getPropertyInfo, and
 * setProperty writes by the same indices.
 */
package com.renvaro.services.aareontenantservice;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class TenantSearchParameters extends com.renvaro.services.WcfSoapObject
{
	/**
	 * Must match the four index constants and the cases in every switch; indices are alphabetical
	 * by element name, so AccountNumber is sent first.
	 */
	private static final int _count = 4;
	private static final int _accountNumberIndex = 0;
	private static final int _houseNumberIndex = 1;
	private static final int _postcodeIndex = 2;
	private static final int _surnameIndex = 3;
	private static final String _accountNumberPropertyName = "AccountNumber";
	private static final String _houseNumberPropertyName = "HouseNumber";
	private static final String _postcodePropertyName = "Postcode";
	private static final String _surnamePropertyName = "Surname";
	/**
	 * Private here, unlike the public MappingName of Tenancy, TenantAvailability and
	 * TenantDetails, so it is only passed to the base constructor.
	 */
	private static final String MappingName = "TenantSearchParameters";

	/**
	 * All four start as null until a setter or setProperty assigns them, and getProperty then
	 * returns null for that index.
	 */
	private String _accountNumber;
	private String _houseNumber;
	private String _postcode;
	private String _surname;

	public TenantSearchParameters()
	{
        super(MappingName);
	}

	public String getSurname()
	{
		return _surname;
	}

	public void setSurname(String value)
	{
		_surname = value;
	}

	public String getHouseNumber()
	{
		return _houseNumber;
	}

	public void setHouseNumber(String value)
	{
		_houseNumber = value;
	}

	public String getPostcode()
	{
		return _postcode;
	}

	public void setPostcode(String value)
	{
		_postcode = value;
	}

	public String getAccountNumber()
	{
		return _accountNumber;
	}

	public void setAccountNumber(String value)
	{
		_accountNumber = value;
	}

	@Override
	public Object getProperty(int index) 
	{
		switch (index)
		{
			case _accountNumberIndex:
			{
				return _accountNumber;
			}
			case _houseNumberIndex:
			{
				return _houseNumber;
			}
			case _postcodeIndex:
			{
				return _postcode;
			}
			case _surnameIndex:
			{
				return _surname;
			}
			default:
			{
				// Any index outside 0 to 3, for example 4, ends here.
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case _accountNumberIndex:
			{
				// Each element is qualified with the data contract namespace as well as named and
				// typed as a string; the same namespace literal appears in all four cases.
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _accountNumberPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _houseNumberIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _houseNumberPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _postcodeIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _postcodePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _surnameIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _surnamePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void setProperty(int index, Object value) 
	{
		switch (index)
		{
			case _accountNumberIndex:
			{
				// Plain casts: null is stored as null, and a non-String value throws
				// ClassCastException.
				_accountNumber = (String)value;
				break;
			}
			case _houseNumberIndex:
			{
				_houseNumber = (String)value;
				break;
			}
			case _postcodeIndex:
			{
				_postcode = (String)value;
				break;
			}
			case _surnameIndex:
			{
				_surname = (String)value;
				break;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}
}
