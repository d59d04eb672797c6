/*
 * A typed list of Address used for the "ArrayOfAddress" element. It tells the base collection that
 * each item is an Address element in the tenant data-contract namespace.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

public class AddressCollection extends com.renvaro.services.WcfSoapObjectCollection<Address> {

    public AddressCollection () {
        super(MappingName);
    }

    /**
     * Lets the caller choose the collection's namespace and element name, instead of taking the
     * default mapping name.
     */
    public AddressCollection (String namespace, String name) {
        super(namespace, name);
    }

    @Override
    protected Class<? extends WcfSoapObject> getItemType() {
        return Address.class;
    }

    @Override
    protected String getItemName() {
        return "Address";
    }

    @Override
    protected String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    }

    /**
     * This is the name given to the base class by the no-argument constructor.
     */
    public static final String MappingName = "ArrayOfAddress";
}
