/*
 * Models one tenancy record exchanged over SOAP: address, balance, start date and three string
 * identifiers. Plain getters and setters serve application code, while getProperty,
 * getPropertyInfo and setProperty expose the same six fields by index to the SOAP serializer. The
 * start date is held as a Joda DateTime but travels as a string, converted in getProperty and
 * parsed back in setProperty.
 */
package com.renvaro.services.aareontenantservice;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class Tenancy extends com.renvaro.services.WcfSoapObject
{
	/**
	 * Must match the six index constants below and the cases in all three switch methods; the
	 * indices follow the alphabetical order of the element names.
	 */
	private static final int _count = 6;
	private static final int _addressIndex = 0;
	private static final int _balanceIndex = 1;
	private static final int _dateStartedIndex = 2;
	private static final int _propertyIDIndex = 3;
	private static final int _rentAccountNoIndex = 4;
	private static final int _tenancyIDIndex = 5;
	private static final String _addressPropertyName = "Address";
	private static final String _balancePropertyName = "Balance";
	private static final String _dateStartedPropertyName = "DateStarted";
	private static final String _propertyIDPropertyName = "PropertyID";
	private static final String _rentAccountNoPropertyName = "RentAccountNo";
	private static final String _tenancyIDPropertyName = "TenancyID";
	public static final String MappingName = "Tenancy";

	private Address _address;
	private float _balance;
	private DateTime _dateStarted;
	private String _propertyID;
	private String _rentAccountNo;
	private String _tenancyID;

	public Tenancy()
	{
        super(MappingName);
	}

	public float getBalance()
	{
		return _balance;
	}

	public void setBalance(float value)
	{
		_balance = value;
	}

	public DateTime getDateStarted()
	{
		return _dateStarted;
	}

	public void setDateStarted(DateTime value)
	{
		_dateStarted = value;
	}

	public Address getAddress()
	{
		return _address;
	}

	public void setAddress(Address value)
	{
		_address = value;
	}

	public String getPropertyID()
	{
		return _propertyID;
	}

	public void setPropertyID(String value)
	{
		_propertyID = value;
	}

	public String getRentAccountNo()
	{
		return _rentAccountNo;
	}

	public void setRentAccountNo(String value)
	{
		_rentAccountNo = value;
	}

	public String getTenancyID()
	{
		return _tenancyID;
	}

	public void setTenancyID(String value)
	{
		_tenancyID = value;
	}

	@Override
	public Object getProperty(int index) 
	{
		switch (index)
		{
			case _addressIndex:
			{
				return _address;
			}
			case _balanceIndex:
			{
				// The float is autoboxed to a Float, matching the Float.class type reported by
				// getPropertyInfo, so -12.5f comes back as Float -12.5.
				return _balance;
			}
			case _dateStartedIndex:
			{
				// Sent as the ISO 8601 string from DateTime.toString; an unset date is sent as
				// null instead of being converted.
				return _dateStarted == null ? null : _dateStarted.toString();
			}
			case _propertyIDIndex:
			{
				return _propertyID;
			}
			case _rentAccountNoIndex:
			{
				return _rentAccountNo;
			}
			case _tenancyIDIndex:
			{
				return _tenancyID;
			}
			default:
			{
				// Any index outside 0 to 5 ends here, for example getProperty(6).
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case _addressIndex:
			{
				propertyInfo.name = _addressPropertyName;
				propertyInfo.type = Address.class;
				break;
			}
			case _balanceIndex:
			{
				propertyInfo.name = _balancePropertyName;
				propertyInfo.type = Float.class;
				break;
			}
			case _dateStartedIndex:
			{
				propertyInfo.name = _dateStartedPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _propertyIDIndex:
			{
				propertyInfo.name = _propertyIDPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _rentAccountNoIndex:
			{
				propertyInfo.name = _rentAccountNoPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _tenancyIDIndex:
			{
				propertyInfo.name = _tenancyIDPropertyName;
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
			case _addressIndex:
			{
				_address = (Address)value;
				break;
			}
			case _balanceIndex:
			{
				// Unboxes the incoming value, so it must already be a Float; a Double or String
				// would throw ClassCastException.
				_balance = (Float)value;
				break;
			}
			case _dateStartedIndex:
			{
				// Parses the ISO 8601 text produced by getProperty's toString, so the two methods
				// round-trip the date.
				_dateStarted = DateTime.parse(((String)value));
				break;
			}
			case _propertyIDIndex:
			{
				_propertyID = (String)value;
				break;
			}
			case _rentAccountNoIndex:
			{
				_rentAccountNo = (String)value;
				break;
			}
			case _tenancyIDIndex:
			{
				_tenancyID = (String)value;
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
