/*
 * Supplies the generic collection serializer with what it needs for Repair lists: the collection
 * element's namespace and name, the RepairCollection class to build, and the item class, name and
 * namespace. Namespace and name are final and set once per instance, so each element name needs
 * its own instance.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class RepairCollectionSerializer
	extends WcfSoapObjectCollectionSerializer<Repair>
{
	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public RepairCollectionSerializer()
	{
		_collectionNamespace = "http://tempuri.org/";
		_collectionName = RepairCollection.MappingName;
	}
	
	public RepairCollectionSerializer(String collectionNamespace, String collectionName)
	{
		_collectionNamespace = collectionNamespace;
		_collectionName = collectionName;
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="WcfSoapObjectCollectionSerializer Overrides">
	@Override
	protected String getCollectionNamespace()
	{
		return _collectionNamespace;
	}

	@Override
	protected String getCollectionName()
	{
		return _collectionName;
	}

	/**
	 * The base serializer builds a RepairCollection for each list it reads.
	 */
	@Override
	protected Class<? extends WcfSoapObjectCollection<Repair>> getCollectionType() { return RepairCollection.class; }

	@Override
	protected Class<Repair> getItemType() { return Repair.class; }

	@Override
	protected String getItemName() { return Repair.MappingName; }
	
	@Override
	protected String getItemNamespace() { return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant"; }
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private final String _collectionNamespace;
	private final String _collectionName;
	//</editor-fold>
}
