/*
 * Application version as four integers (build, major, minor, revision), exchanged at indices 0–3
 * through the index-based property protocol. Each element is named with a leading underscore and
 * placed in the System data-contract namespace. Values pass as Integer in both directions.
 * ClientDetails carries one as its version property.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class Version extends WcfSoapObject 
{
	private static final String MappingName = "Version";
	/**
	 * Every property element of this type is written in this namespace, as getPropertyInfo sets it
	 * for all four indices.
	 */
	public static final String Namespace = "http://schemas.datacontract.org/2004/07/System";
	
	private static final int _count = 4;
	
	private static final int _buildIndex = 0;
	private static final String _buildPropertyName = "_Build";
	
	private static final int _majorIndex = 1;
	private static final String _majorPropertyName = "_Major";
	
	private static final int _minorIndex = 2;
	private static final String _minorPropertyName = "_Minor";
	
	private static final int _revisionIndex = 3;
	private static final String _revisionPropertyName = "_Revision";
	
	private int _build;
	private int _major;
	private int _minor;
	private int _revision;
	
	public Version()
	{
		super(MappingName);
	}
	
	/**
	 * Arguments come in major, minor, build, revision order, which differs from the index order
	 * build, major, minor, revision. For example, new Version(2, 1, 7, 0) yields index 0 = 7 and
	 * index 1 = 2.
	 */
	public Version(int major, int minor, int build, int revision)
	{
		super(MappingName);
			
		_build = build;
		_major = major;
		_minor = minor;
		_revision = revision;
	}
	
	public int getBuild() 
	{
		return _build;
	}
    
	public void setBuild(final int value) 
	{
		_build = value;
	}
    
	public int getMajor() 
	{
		return _major;
	}
    
	public void setMajor(final int value) 
	{
		_major = value;
	}
    
	public int getMinor() 
	{
		return _minor;
	}
    
	public void setMinor(final int value) 
	{
		_minor = value;
	}
	
	public int getRevision() 
	{
		return _revision;
	}
    
	public void setRevision(final int value) 
	{
		_revision = value;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _buildIndex:
			{
				// Returned autoboxed as Integer.
				return _build;
			}
			case _majorIndex:
			{
				return _major;
			}
			case _minorIndex:
			{
				return _minor;
			}
			case _revisionIndex:
			{
				return _revision;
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
			case _buildIndex:
			{
				info.namespace = Namespace;
				info.name = _buildPropertyName;
				info.type = PropertyInfo.INTEGER_CLASS;
				return;
			}
			case _majorIndex:
			{
				info.namespace = Namespace;
				info.name = _majorPropertyName;
				info.type = PropertyInfo.INTEGER_CLASS;	
				return;
			}
			case _minorIndex:
			{
				info.namespace = Namespace;
				info.name = _minorPropertyName;
				info.type = PropertyInfo.INTEGER_CLASS;	
				return;
			}
			case _revisionIndex:
			{
				info.namespace = Namespace;
				info.name = _revisionPropertyName;
				info.type = PropertyInfo.INTEGER_CLASS;	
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
			case _buildIndex:
			{
				// Unboxing the cast value means null throws NullPointerException and a non-Integer
				// throws ClassCastException; the same holds for the three cases below.
				_build = (Integer)value;
				return;
			}
			case _majorIndex:
			{
				_major = (Integer)value;
				return;
			}
			case _minorIndex:
			{
				_minor = (Integer)value;
				return;
			}
			case _revisionIndex:
			{
				_revision = (Integer)value;
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();	
	}
}
