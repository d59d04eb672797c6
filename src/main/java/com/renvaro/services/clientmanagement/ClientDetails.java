/*
 * Describes the calling device for client validation: operating system, OS version, application
 * version and device name, exchanged through the index-based property protocol at indices 0–3. The
 * operating-system enum travels as its constant name and is rebuilt with valueOf. The version is a
 * nested Version object, and the remaining two fields are plain strings. CheckClientDetailsRequest
 * places one instance in its request body.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ClientDetails extends WcfSoapObject 
{

		private static final String MappingName = "ClientDetails";
	
	/**
	 * Matches the four index cases; adding a field means raising this and adding a case to all
	 * three switches.
	 */
	private static final int _count = 4;
	
	private static final int _clientOperatingSystemIndex = 0;
	private static final String _clientOperatingSystemPropertyName = "ClientOperatingSystem";
	
	private static final int _osVersionIndex = 1;
	private static final String _osVersionPropertyName = "OsVersion";
	
	private static final int _versionIndex = 2;
	private static final String _versionPropertyName = "Version";
	
	private static final int _deviceNameIndex = 3;
	private static final String _deviceNamePropertyName = "DeviceName";
	
	private ClientOperatingSystem _clientOperatingSystem;
	private String _osVersion;
	private Version _version;
	private String _deviceName;
	
	public ClientDetails()
	{
		super(MappingName);
	}
	
	public ClientOperatingSystem getClientOperatingSystem() 
	{
		return _clientOperatingSystem;
	}
    
	public void setClientOperatingSystem(final ClientOperatingSystem value) 
	{
		_clientOperatingSystem = value;
	}
    
	public String getOsVersion() 
	{
		return _osVersion;
	}
    
	public void setOsVersion(final String value) 
	{
		_osVersion = value;
	}
    
	public Version getVersion() 
	{
		return _version;
	}
    
	public void setVersion(final Version value) 
	{
		_version = value;
	}
	
	public String getDeviceName() 
	{
		return _deviceName;
	}
    
	public void setDeviceName(final String value) 
	{
		_deviceName = value;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _clientOperatingSystemIndex:
			{
				// Sends the enum constant's name, such as WindowsPhone; an unset operating system
				// makes this throw NullPointerException.
				return _clientOperatingSystem.name();
			}
			case _osVersionIndex:
			{
				return _osVersion;
			}
			case _versionIndex:
			{
				// Returned as the Version object itself, which getPropertyInfo declares as
				// Version.class so that it serialises as a nested element.
				return _version;
			}
			case _deviceNameIndex:
			{
				return _deviceName;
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
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) 
	{
		switch(index)
		{
			case _clientOperatingSystemIndex:
			{
				info.name = _clientOperatingSystemPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				return;
			}
			case _osVersionIndex:
			{
				info.name = _osVersionPropertyName;
				info.type = PropertyInfo.STRING_CLASS;	
				return;
			}
			case _versionIndex:
			{
				info.name = _versionPropertyName;
				info.type = Version.class;	
				return;
			}
			case _deviceNameIndex:
			{
				info.name = _deviceNamePropertyName;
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
			case _clientOperatingSystemIndex:
			{
				// valueOf needs an exact, case-sensitive constant name: "IOS" works, "iOS" throws
				// IllegalArgumentException, and null throws NullPointerException.
				_clientOperatingSystem = ClientOperatingSystem.valueOf((String)value);
				return;
			}
			case _osVersionIndex:
			{
				_osVersion = (String)value;
				return;
			}
			case _versionIndex:
			{
				// Expects the deserialiser to have produced a Version instance already; any other
				// type fails the cast.
				_version = (Version)value;
				return;
			}
			case _deviceNameIndex:
			{
				_deviceName = (String)value;
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();	
	}
}
