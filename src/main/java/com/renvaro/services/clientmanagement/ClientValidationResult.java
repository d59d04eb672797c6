/*
 * Outcome of a client-details check: a message, an update URL and a success flag, read from the
 * CheckClientDetailsResult element through the index-based property protocol at indices 0–2.
 * getPropertyInfo declares the first two as strings and the flag as boolean. setProperty stores
 * each parsed value into its field.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ClientValidationResult extends WcfSoapObject 
{
	private static final String MappingName = "ClientValidationResult";
	
	private static final int _count = 3;
	
	private static final int _messageIndex = 0;
	private static final String _messagePropertyName = "Message";
	
	private static final int _updateUrlIndex = 1;
	private static final String _updateUrlPropertyName = "UpdateUrl";
	
	private static final int _validationSucceededIndex = 2;
	private static final String _validationSucceededPropertyName = "ValidationSucceeded";
	
	private String _message;
	private String _updateUrl;
	/**
	 * Stays false unless setProperty or setValidationSucceeded assigns it.
	 */
	private boolean _validationSucceeded;
	
	public ClientValidationResult()
	{
		super(MappingName);
	}
	
	public String getMessage() 
	{
		return _message;
	}
    
	public void setMessage(final String value) 
	{
		_message = value;
	}
    
	public String getUpdateUrl() 
	{
		return _updateUrl;
	}
    
	public void setUpdateUrl(final String value) 
	{
		_updateUrl = value;
	}
	
	public boolean isValidationSucceeded() 
	{
		return _validationSucceeded;
	}
    
	public void setValidationSucceeded(final boolean value) 
	{
		_validationSucceeded = value;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _messageIndex:
			{
				return _message;
			}
			case _updateUrlIndex:
			{
				return _updateUrl;
			}
			case _validationSucceededIndex:
			{
				// The primitive is autoboxed to Boolean on return.
				return _validationSucceeded;
			}
		}
		
		// Indices outside 0–2 end up here.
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
			case _messageIndex:
			{
				info.name = _messagePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				return;
			}
			case _updateUrlIndex:
			{
				info.name = _updateUrlPropertyName;
				info.type = PropertyInfo.STRING_CLASS;	
				return;
			}
			case _validationSucceededIndex:
			{
				info.name = _validationSucceededPropertyName;
				// setProperty casts this index to Boolean, so the declared type here must stay
				// boolean.
				info.type = PropertyInfo.BOOLEAN_CLASS;	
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
			case _messageIndex:
			{
				_message = (String)value;
				return;
			}
			case _updateUrlIndex:
			{
				_updateUrl = (String)value;
				return;
			}
			case _validationSucceededIndex:
			{
				// Unboxing means a null value throws NullPointerException and a non-Boolean value
				// throws ClassCastException.
				_validationSucceeded = (Boolean)value;
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();	
	}
}
