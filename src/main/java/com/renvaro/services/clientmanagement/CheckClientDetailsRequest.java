/*
 * Request body for the CheckClientDetails operation, wrapping a single ClientDetails object as the
 * clientDetails parameter. ClientManagementServiceClient sets the details, builds an envelope from
 * this request and sends it with the action from getSoapAction. The serializer reads the single
 * index 0 through getPropertyInfo and getProperty.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class CheckClientDetailsRequest extends WcfRequestBase
{
	private static final String Action = "CheckClientDetails";	
	/**
	 * Built as the client-management namespace followed by /IClientValidation/CheckClientDetails,
	 * computed once when the class initialises.
	 */
	private static final String SoapAction = ClientManagementServiceClient.ClientManagementNamespace + "/IClientValidation/" + Action;	
	
	private static final String _clientDetailsProperty = "clientDetails";
	private static final int _count = 1;	
	private static final int _clientDetailsIndex = 0;
	
	private ClientDetails _clientDetails;
	
	public CheckClientDetailsRequest()
	{
		super(ClientManagementServiceClient.ClientManagementNamespace, Action);
	}
	
	public ClientDetails getClientDetails() 
	{
		return _clientDetails;
	}
    
	public void setClientDetails(final ClientDetails value) 
	{
		_clientDetails = value;
	}
	
	@Override
	public String getSoapAction() 
	{
		return SoapAction;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		switch(index)
		{
			case _clientDetailsIndex:
			{
				return this.getClientDetails();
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
			case _clientDetailsIndex:
			{
				// The parameter element is namespaced and typed as ClientDetails, so it is written
				// as a nested object and not as text.
				info.namespace = ClientManagementServiceClient.ClientManagementNamespace;
				info.name = _clientDetailsProperty;
				info.type = ClientDetails.class;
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
			case _clientDetailsIndex:
			{
				this.setClientDetails((ClientDetails)value);
				return;
			}
		}
		
		throw new IndexOutOfBoundsException();
	}
}
