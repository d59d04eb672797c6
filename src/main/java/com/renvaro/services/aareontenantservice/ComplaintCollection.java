/*
 * A typed list of Complaint used for the "ArrayOfComplaint" element. It tells the base collection
 * that each item is a Complaint element in the tenant data-contract namespace.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

public class ComplaintCollection extends com.renvaro.services.WcfSoapObjectCollection<Complaint> {

    public ComplaintCollection () {
        super(MappingName);
    }

    /**
     * Allows a different namespace and element name when the list appears under another name.
     */
    public ComplaintCollection (String namespace, String name) {
        super(namespace, name);
    }

    @Override
    protected Class<? extends WcfSoapObject> getItemType() {
        return Complaint.class;
    }

    @Override
    protected String getItemName() {
        return "Complaint";
    }

    @Override
    protected String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    }

    /**
     * The no-argument constructor passes this name to the base class.
     */
    public static final String MappingName = "ArrayOfComplaint";
}
