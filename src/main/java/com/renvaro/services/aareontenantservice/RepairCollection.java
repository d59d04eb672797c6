/*
 * Typed list of Repair items for the SOAP element named ArrayOfRepair. Its overrides give the
 * generic base class the item class to create and the element name and namespace of each item.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class RepairCollection
	extends WcfSoapObjectCollection<Repair>
{
	// <editor-fold defaultstate="collapsed" desc="Constants">
	public static final String MappingName = "ArrayOfRepair";
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public RepairCollection()
	{
		super(MappingName);
	}

	/**
	 * Lets the caller name the element and namespace when the list does not sit under
	 * ArrayOfRepair.
	 */
	public RepairCollection(String namespace, String name)
	{
		super(namespace, name);
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="SoapObjectCollection Overrides">
	@Override
	protected Class<? extends WcfSoapObject> getItemType() { return Repair.class; }
	
	@Override
	protected String getItemName() { return Repair.MappingName; }
	
	/**
	 * Items are in the data-contract namespace, not in tempuri.
	 */
	@Override
	protected String getItemNamespace() { return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant"; }
	//</editor-fold>
}
