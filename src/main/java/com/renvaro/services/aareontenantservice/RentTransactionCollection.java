/*
 * Typed list of RentTransaction items for the SOAP element named ArrayOfRentTransaction. Its
 * overrides tell the generic base class which class to create for each item and which element name
 * and namespace each item carries.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class RentTransactionCollection
	extends WcfSoapObjectCollection<RentTransaction>
{
	// <editor-fold defaultstate="collapsed" desc="Constants">
	public static final String MappingName = "ArrayOfRentTransaction";
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public RentTransactionCollection()
	{
		super(MappingName);
	}

	/**
	 * Lets the caller choose the namespace and element name when the list sits under an element
	 * other than ArrayOfRentTransaction.
	 */
	public RentTransactionCollection(String namespace, String name)
	{
		super(namespace, name);
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="SoapObjectCollection Overrides">
	@Override
	protected Class<? extends WcfSoapObject> getItemType() { return RentTransaction.class; }
	
	@Override
	protected String getItemName() { return RentTransaction.MappingName; }
	
	/**
	 * Items use the data-contract namespace, while the serializer's default collection namespace
	 * is tempuri.
	 */
	@Override
	protected String getItemNamespace() { return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant"; }
	//</editor-fold>
}
