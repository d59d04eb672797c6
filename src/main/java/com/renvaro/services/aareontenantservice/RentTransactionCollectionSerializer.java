/*
 * Reads and writes RentTransaction lists for the generic collection serializer. The base class
 * asks these overrides for the collection element's namespace and name, the collection class to
 * build, and the item class, name and namespace. The collection name and namespace are fixed when
 * the instance is constructed, so one instance serves one element name.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class RentTransactionCollectionSerializer
	extends WcfSoapObjectCollectionSerializer<RentTransaction>
{
	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public RentTransactionCollectionSerializer()
	{
		_collectionNamespace = "http://tempuri.org/";
		_collectionName = RentTransactionCollection.MappingName;
	}
	
	/**
	 * Used when the list element has another name or namespace than the default.
	 */
	public RentTransactionCollectionSerializer(String collectionNamespace, String collectionName)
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
	 * RentTransactionCollection is the class the base serializer creates for this element.
	 */
	@Override
	protected Class<? extends WcfSoapObjectCollection<RentTransaction>> getCollectionType() { return RentTransactionCollection.class; }

	@Override
	protected Class<RentTransaction> getItemType() { return RentTransaction.class; }

	@Override
	protected String getItemName() { return RentTransaction.MappingName; }
	
	@Override
	protected String getItemNamespace() { return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant"; }
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private final String _collectionNamespace;
	private final String _collectionName;
	//</editor-fold>
}
