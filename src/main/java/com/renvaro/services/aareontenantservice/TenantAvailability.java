/*
 * Records on which weekdays, Monday to Friday, and in which halves of the day, AM or PM, a tenant
 * is available, as seven booleans. Application code uses the isAvailable getters and
 * setIsAvailable setters, while the SOAP serializer reads and writes the same flags by index
 * through getProperty, getPropertyInfo and setProperty, with getPropertyCount bounding the
 * indices. Like TenantSearchParameters and unlike Tenancy and TenantDetails, each element is given
 * an explicit data contract namespace.
 */
package com.renvaro.services.aareontenantservice;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class TenantAvailability extends com.renvaro.services.WcfSoapObject
{
	/**
	 * Must equal the seven index constants and the cases in every switch; an index of 7 or more
	 * throws IndexOutOfBoundsException in each of them.
	 */
	private static final int _count = 7;
	/**
	 * Indices follow the alphabetical order of the element names rather than weekday order, so
	 * Friday is 1 and Monday is 2; the serializer handles elements in this index order.
	 */
	private static final int _isAvailableAMIndex = 0;
	private static final int _isAvailableFridayIndex = 1;
	private static final int _isAvailableMondayIndex = 2;
	private static final int _isAvailablePMIndex = 3;
	private static final int _isAvailableThursdayIndex = 4;
	private static final int _isAvailableTuesdayIndex = 5;
	private static final int _isAvailableWednesdayIndex = 6;
	private static final String _isAvailableAMPropertyName = "IsAvailableAM";
	private static final String _isAvailableFridayPropertyName = "IsAvailableFriday";
	private static final String _isAvailableMondayPropertyName = "IsAvailableMonday";
	private static final String _isAvailablePMPropertyName = "IsAvailablePM";
	private static final String _isAvailableThursdayPropertyName = "IsAvailableThursday";
	private static final String _isAvailableTuesdayPropertyName = "IsAvailableTuesday";
	private static final String _isAvailableWednesdayPropertyName = "IsAvailableWednesday";
	public static final String MappingName = "TenantAvailability";

	/**
	 * Booleans default to false, so any flag not assigned by a setter or by setProperty is false.
	 */
	private boolean _isAvailableAM;
	private boolean _isAvailableFriday;
	private boolean _isAvailableMonday;
	private boolean _isAvailablePM;
	private boolean _isAvailableThursday;
	private boolean _isAvailableTuesday;
	private boolean _isAvailableWednesday;

	public TenantAvailability()
	{
        super(MappingName);
	}

	public boolean isAvailableAM()
	{
		return _isAvailableAM;
	}

	public void setIsAvailableAM(boolean value)
	{
		_isAvailableAM = value;
	}

	public boolean isAvailableFriday()
	{
		return _isAvailableFriday;
	}

	public void setIsAvailableFriday(boolean value)
	{
		_isAvailableFriday = value;
	}

	public boolean isAvailableMonday()
	{
		return _isAvailableMonday;
	}

	public void setIsAvailableMonday(boolean value)
	{
		_isAvailableMonday = value;
	}

	public boolean isAvailablePM()
	{
		return _isAvailablePM;
	}

	public void setIsAvailablePM(boolean value)
	{
		_isAvailablePM = value;
	}

	public boolean isAvailableThursday()
	{
		return _isAvailableThursday;
	}

	public void setIsAvailableThursday(boolean value)
	{
		_isAvailableThursday = value;
	}

	public boolean isAvailableTuesday()
	{
		return _isAvailableTuesday;
	}

	public void setIsAvailableTuesday(boolean value)
	{
		_isAvailableTuesday = value;
	}

	public boolean isAvailableWednesday()
	{
		return _isAvailableWednesday;
	}

	public void setIsAvailableWednesday(boolean value)
	{
		_isAvailableWednesday = value;
	}

	@Override
	public Object getProperty(int index) 
	{
		switch (index)
		{
			case _isAvailableAMIndex:
			{
				// Each boolean is autoboxed to a Boolean, matching the BOOLEAN_CLASS type reported
				// by getPropertyInfo.
				return _isAvailableAM;
			}
			case _isAvailableFridayIndex:
			{
				return _isAvailableFriday;
			}
			case _isAvailableMondayIndex:
			{
				return _isAvailableMonday;
			}
			case _isAvailablePMIndex:
			{
				return _isAvailablePM;
			}
			case _isAvailableThursdayIndex:
			{
				return _isAvailableThursday;
			}
			case _isAvailableTuesdayIndex:
			{
				return _isAvailableTuesday;
			}
			case _isAvailableWednesdayIndex:
			{
				return _isAvailableWednesday;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	/**
	 * Fills the caller-supplied PropertyInfo in place for the given index; propertyTable is not
	 * used.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo propertyInfo)
	{
		switch (index)
		{
			case _isAvailableAMIndex:
			{
				// Sets the namespace as well as name and type, so the element is qualified with
				// the data contract namespace; each case repeats the same string, so a change must
				// be made in all seven places.
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailableAMPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			case _isAvailableFridayIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailableFridayPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			case _isAvailableMondayIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailableMondayPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			case _isAvailablePMIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailablePMPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			case _isAvailableThursdayIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailableThursdayPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			case _isAvailableTuesdayIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailableTuesdayPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			case _isAvailableWednesdayIndex:
			{
				propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				propertyInfo.name = _isAvailableWednesdayPropertyName;
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	/**
	 * Writes the flag for the given index, using the same index constants as getProperty so reads
	 * and writes stay aligned.
	 */
	@Override
	public void setProperty(int index, Object value) 
	{
		switch (index)
		{
			case _isAvailableAMIndex:
			{
				// Unboxes the value, so it must be a non-null Boolean; a String such as "true"
				// throws ClassCastException.
				_isAvailableAM = (Boolean)value;
				break;
			}
			case _isAvailableFridayIndex:
			{
				_isAvailableFriday = (Boolean)value;
				break;
			}
			case _isAvailableMondayIndex:
			{
				_isAvailableMonday = (Boolean)value;
				break;
			}
			case _isAvailablePMIndex:
			{
				_isAvailablePM = (Boolean)value;
				break;
			}
			case _isAvailableThursdayIndex:
			{
				_isAvailableThursday = (Boolean)value;
				break;
			}
			case _isAvailableTuesdayIndex:
			{
				_isAvailableTuesday = (Boolean)value;
				break;
			}
			case _isAvailableWednesdayIndex:
			{
				_isAvailableWednesday = (Boolean)value;
				break;
			}
			default:
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	/**
	 * The serializer uses this as the bound on the indices passed to the three methods above.
	 */
	@Override
	public int getPropertyCount() 
	{
		return _count;
	}
}
