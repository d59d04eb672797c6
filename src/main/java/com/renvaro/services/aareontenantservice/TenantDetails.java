/*
 * Models a tenant's personal details: a collection of addresses, date of birth, email, name, three
 * phone numbers and an ID. Application code uses the getters and setters, while the SOAP
 * serializer moves the same eight fields by index through getProperty, getPropertyInfo and
 * setProperty. The date of birth is kept as a Joda DateTime and converted to and from an ISO 8601
 * string at that boundary, and the addresses are declared to the serializer as an
 * AddressCollection.
 */
package com.renvaro.services.aareontenantservice;

import java.util.Collection;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class TenantDetails extends com.renvaro.services.WcfSoapObject
{
	/**
	 * Must match the eight index constants and the cases in all three switch methods; the indices
	 * follow the alphabetical order of the element names.
	 */
	private static final int _count = 8;
	private static final int _addressesIndex = 0;
	private static final int _dateOfBirthIndex = 1;
	private static final int _emailAddressIndex = 2;
	private static final int _nameIndex = 3;
	private static final int _phoneNumber1Index = 4;
	private static final int _phoneNumber2Index = 5;
	private static final int _phoneNumber3Index = 6;
	private static final int _tenantIDIndex = 7;
	private static final String _addressesPropertyName = "Addresses";
	private static final String _dateOfBirthPropertyName = "DateOfBirth";
	private static final String _emailAddressPropertyName = "EmailAddress";
	private static final String _namePropertyName = "Name";
	private static final String _phoneNumber1PropertyName = "PhoneNumber1";
	private static final String _phoneNumber2PropertyName = "PhoneNumber2";
	private static final String _phoneNumber3PropertyName = "PhoneNumber3";
	private static final String _tenantIDPropertyName = "TenantID";
	public static final String MappingName = "TenantDetails";

	/**
	 * Declared as a plain Collection of Address, while getPropertyInfo reports the
	 * AddressCollection class for this element.
	 */
	private Collection<Address> _addresses;
	private DateTime _dateOfBirth;
	private String _emailAddress;
	private String _name;
	private String _phoneNumber1;
	private String _phoneNumber2;
	private String _phoneNumber3;
	private String _tenantID;

	public TenantDetails()
	{
        super(MappingName);
	}

	public Collection<Address> getAddresses()
	{
		return _addresses;
	}

	public void setAddresses(Collection<Address> value)
	{
		_addresses = value;
	}

	public DateTime getDateOfBirth()
	{
		return _dateOfBirth;
	}

	public void setDateOfBirth(DateTime value)
	{
		_dateOfBirth = value;
	}

	public String getEmailAddress()
	{
		return _emailAddress;
	}

	public void setEmailAddress(String value)
	{
		_emailAddress = value;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public String getPhoneNumber1()
	{
		return _phoneNumber1;
	}

	public void setPhoneNumber1(String value)
	{
		_phoneNumber1 = value;
	}

	public String getPhoneNumber2()
	{
		return _phoneNumber2;
	}

	public void setPhoneNumber2(String value)
	{
		_phoneNumber2 = value;
	}

	public String getPhoneNumber3()
	{
		return _phoneNumber3;
	}

	public void setPhoneNumber3(String value)
	{
		_phoneNumber3 = value;
	}

	public String getTenantID()
	{
		return _tenantID;
	}

	public void setTenantID(String value)
	{
		_tenantID = value;
	}

	@Override
	public Object getProperty(int index) 
	{
		switch (index)
		{
			case _addressesIndex:
			{
				return _addresses;
			}
			case _dateOfBirthIndex:
			{
				// Calls toString directly, so the date of birth must be set before this index is
				// serialized; the result is an ISO 8601 string.
				return _dateOfBirth.toString();
			}
			case _emailAddressIndex:
			{
				return _emailAddress;
			}
			case _nameIndex:
			{
				return _name;
			}
			case _phoneNumber1Index:
			{
				return _phoneNumber1;
			}
			case _phoneNumber2Index:
			{
				return _phoneNumber2;
			}
			case _phoneNumber3Index:
			{
				return _phoneNumber3;
			}
			case _tenantIDIndex:
			{
				return _tenantID;
			}
			default:
			{
				// Reached for any index outside 0 to 7.
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case _addressesIndex:
			{
				propertyInfo.name = _addressesPropertyName;
				// The collection class, not Address, is given as the type so the whole list is
				// handled as one element.
				propertyInfo.type = AddressCollection.class;
				break;
			}
			case _dateOfBirthIndex:
			{
				propertyInfo.name = _dateOfBirthPropertyName;
				// Sent as a string rather than a date type, matching the conversion done in
				// getProperty and setProperty.
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _emailAddressIndex:
			{
				propertyInfo.name = _emailAddressPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _nameIndex:
			{
				propertyInfo.name = _namePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _phoneNumber1Index:
			{
				propertyInfo.name = _phoneNumber1PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _phoneNumber2Index:
			{
				propertyInfo.name = _phoneNumber2PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _phoneNumber3Index:
			{
				propertyInfo.name = _phoneNumber3PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _tenantIDIndex:
			{
				propertyInfo.name = _tenantIDPropertyName;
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
			case _addressesIndex:
			{
				// Unchecked cast: the value must be a Collection, and its items are not checked to
				// be Address objects here.
				_addresses = (Collection<Address>)value;
				break;
			}
			case _dateOfBirthIndex:
			{
				// Parses the ISO 8601 string produced by getProperty; text not in that format
				// makes DateTime.parse throw IllegalArgumentException.
				_dateOfBirth = DateTime.parse(((String)value));
				break;
			}
			case _emailAddressIndex:
			{
				// String fields are cast directly, and null passes through unchanged.
				_emailAddress = (String)value;
				break;
			}
			case _nameIndex:
			{
				_name = (String)value;
				break;
			}
			case _phoneNumber1Index:
			{
				_phoneNumber1 = (String)value;
				break;
			}
			case _phoneNumber2Index:
			{
				_phoneNumber2 = (String)value;
				break;
			}
			case _phoneNumber3Index:
			{
				_phoneNumber3 = (String)value;
				break;
			}
			case _tenantIDIndex:
			{
				_tenantID = (String)value;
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
