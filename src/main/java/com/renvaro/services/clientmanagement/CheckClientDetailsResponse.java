/*
 * Reply to CheckClientDetails, holding a single ClientValidationResult under the
 * CheckClientDetailsResult element. addMapping registers this class and the result class on an
 * envelope so the reply can be turned into these types. The client calls it before invoking and
 * then reads getResult.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class CheckClientDetailsResponse extends WcfResponseBase 
{
	private static final String MappingName = "CheckClientDetailsResponse";	
	private static final String ResultPropertyName = "CheckClientDetailsResult";	
	private static final int _count = 1;
	private static final int _resultIndex = 0;
	
	private ClientValidationResult _result;
	
	public CheckClientDetailsResponse()
	{
		super(MappingName);
	}

	/**
	 * Package-private and static; it must run on the request envelope before the call, because the
	 * reply's elements are matched against these mappings.
	 */
	static void addMapping(final WcfSoapEnvelope envelope)
	{
		envelope.addMapping(ClientManagementServiceClient.ClientManagementNamespace, 
							CheckClientDetailsResponse.MappingName, 
							CheckClientDetailsResponse.class);
		
		// The result element is registered under the tempuri namespace, while the response element
		// itself uses the client-management namespace.
		envelope.addMapping("http://tempuri.org/", ResultPropertyName, ClientValidationResult.class);
	}
	
	public ClientValidationResult getResult() 
	{
		return _result;
	}
    
	public void setResult(final ClientValidationResult value) 
	{
		_result = value;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _resultIndex:
			{
				return this.getResult();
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
			case _resultIndex:
			{
				info.name = ResultPropertyName;
				info.type = ClientValidationResult.class;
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
			case _resultIndex:
			{
				this.setResult((ClientValidationResult)value);
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();	
	}
}
