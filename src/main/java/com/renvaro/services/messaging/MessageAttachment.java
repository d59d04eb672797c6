/*
 * A named attachment whose binary content travels as a Base64 string. Index 0 is the "Name" string
 * and index 1 the "Content" string, and both are declared as PropertyInfo.STRING_CLASS.
 * getProperty encodes the byte array and setProperty decodes it, so callers of getContent and
 * setContent work with raw bytes. Other indices throw IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import android.util.Base64;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class MessageAttachment extends WcfSoapObject
{
	/**
	 * Element name used for each item by MessageAttachmentCollection and its serializer.
	 */
	static final String Name = "MessageAttachment";

	private final static int _count = 2;
	private final static int _nameIndex = 0;
	private final static String _namePropertyName = "Name";
	
	private final static int _contentIndex = 1;
	private final static String _contentPropertyName = "Content";

	/**
	 * Zero is android.util.Base64.DEFAULT, and encoding and decoding must use matching flags.
	 */
	private final static int _encodingFlags = 0;
		
	private String _name;
	private byte[] _content;

	public MessageAttachment()
	{
		super(Name);
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public byte[] getContent()
	{
		return _content;
	}

	public void setContent(byte[] value)
	{
		_content = value;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _nameIndex:
			return _name;
		case _contentIndex:
			// Encodes with the same flags that setProperty decodes with, so a round trip returns
			// the original bytes.
			return Base64.encodeToString(_content, _encodingFlags);
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		case _nameIndex:
			info.name = _namePropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _contentIndex:
			info.name = _contentPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _nameIndex:
			_name = (String)value;
			break;
		case _contentIndex:
			_content = Base64.decode((String)value, _encodingFlags);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}
}
