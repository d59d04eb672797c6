/*
 * Holds the details a tenant submits for a repair and exposes them as seven SOAP properties: six
 * strings and one TenantAvailability. getPropertyInfo places every property in the data-contract
 * namespace, and values pass through unchanged in both directions, with no date or number
 * conversion. App code uses the typed getters and setters, while the SOAP serializer uses the
 * index-based overrides. All three switches and _count must cover the same indices, 0 to 6.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class RepairRequest
	extends WcfSoapObject
{
	// <editor-fold defaultstate="collapsed" desc="Constants">
	private static final int _count = 7;
	
	/**
	 * The indices put the elements in alphabetical order, from AccessDetails to Quantity, so a
	 * serializer walking the indices upward writes them in that order.
	 */
	private static final int _accessDetailsIndex = 0;
	private static final int _alternativeContactIndex = 1;
	private static final int _availabilityIndex = 2;
	private static final int _contactNumberIndex = 3;
	private static final int _detailsIndex = 4;
	private static final int _locationIndex = 5;
	private static final int _quantityIndex = 6;
	
	private static final String _accessDetailsPropertyName = "AccessDetails";
	private static final String _alternativeContactPropertyName = "AlternativeContact";
	private static final String _availabilityPropertyName = "Availability";
	private static final String _contactNumberPropertyName = "ContactNumber";
	private static final String _detailsPropertyName = "Details";
	private static final String _locationPropertyName = "Location";
	private static final String _quantityPropertyName = "Quantity";

	/**
	 * Applied to every property in getPropertyInfo, so each child element is qualified with this
	 * namespace.
	 */
	private static final String _dataContractNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";

	public static final String MappingName = "RepairRequest";
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="C'tor">
	public RepairRequest()
	{
		super(MappingName);
	}

	//</editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Public Methods">
	public String getAccessDetails() { return _accessDetails; }
	public void setAccessDetails(String value) { _accessDetails = value; }
	
	public String getAlternativeContact() { return _alternativeContact; }
	public void setAlternativeContact(String value) { _alternativeContact = value; }

	/**
	 * Availability is the only property not declared as a string; getPropertyInfo declares it with
	 * the TenantAvailability type.
	 */
	public TenantAvailability getAvailability() { return _availability; }
	public void setAvailability(TenantAvailability value) { _availability = value; }

	public String getContactNumber() { return _contactNumber; }
	public void setContactNumber(String value) { _contactNumber = value; }

	public String getDetails() { return _details; }
	public void setDetails(String value) { _details = value; }

	public String getLocation() { return _location; }
	public void setLocation(String value) { _location = value; }

	/**
	 * Quantity is kept and sent as a string, not a number.
	 */
	public String getQuantity() { return _quantity; }
	public void setQuantity(String value) { _quantity = value; }
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Member Variables">
	private String _accessDetails;
	private String _alternativeContact;
	private TenantAvailability _availability;
	private String _contactNumber;
	private String _details;
	private String _location;
	private String _quantity;
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="SoapObject Overrides">
	@Override
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
		case _accessDetailsIndex:
			return _accessDetails;
		case _alternativeContactIndex:
			return _alternativeContact;
		case _availabilityIndex:
			// Returned as the object itself. How it is written depends on the TenantAvailability
			// type declared in getPropertyInfo.
			return _availability;
		case _contactNumberIndex:
			return _contactNumber;
		case _detailsIndex:
			return _details;
		case _locationIndex:
			return _location;
		case _quantityIndex:
			return _quantity;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		switch (propertyIndex)
		{
		case _accessDetailsIndex:
			// Each case sets namespace, name and type together, so a new property needs all three
			// set to match the others.
			info.namespace = _dataContractNamespace;
			info.name = _accessDetailsPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _alternativeContactIndex:
			info.namespace = _dataContractNamespace;
			info.name = _alternativeContactPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _availabilityIndex:
			info.namespace = _dataContractNamespace;
			info.name = _availabilityPropertyName;
			info.type = TenantAvailability.class;
			return;
		case _contactNumberIndex:
			info.namespace = _dataContractNamespace;
			info.name = _contactNumberPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _detailsIndex:
			info.namespace = _dataContractNamespace;
			info.name = _detailsPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _locationIndex:
			info.namespace = _dataContractNamespace;
			info.name = _locationPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		case _quantityIndex:
			info.namespace = _dataContractNamespace;
			info.name = _quantityPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
		case _accessDetailsIndex:
			_accessDetails = (String)value;
			return;
		case _alternativeContactIndex:
			_alternativeContact = (String)value;
			return;
		case _availabilityIndex:
			// The cast accepts null or a TenantAvailability and throws for any other type.
			_availability = (TenantAvailability)value;
			return;
		case _contactNumberIndex:
			_contactNumber = (String)value;
			return;
		case _detailsIndex:
			_details = (String)value;
			return;
		case _locationIndex:
			_location = (String)value;
			return;
		case _quantityIndex:
			_quantity = (String)value;
			return;
		default:
			// Any index outside 0 to 6 throws, as in getProperty and getPropertyInfo.
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() { return _count; }
	//</editor-fold>
}
