/*
 * Serializes and deserializes Address collections for ksoap2. It supplies the collection class,
 * item class and item element name and namespace, while the base serializer does the work. The
 * collection's own namespace and name are set per instance, but item settings are fixed.
 */
package com.renvaro.services.aareontenantservice;

public class AddressCollectionSerializer extends com.renvaro.services.WcfSoapObjectCollectionSerializer<com.renvaro.services.aareontenantservice.Address> {

    public AddressCollectionSerializer () {
        // With no arguments, the collection is placed in the tempuri.org namespace under
        // "ArrayOfAddress", while items stay in the data-contract namespace below.
        this("http://tempuri.org/" , AddressCollection.MappingName);
    }

    public  AddressCollectionSerializer (String collectionNamespace, String collectionName) {
        _collectionNamespace = collectionNamespace;
        _collectionName = collectionName;
    }

    @Override
    protected Class<? extends com.renvaro.services.WcfSoapObjectCollection<com.renvaro.services.aareontenantservice.Address>> getCollectionType() {
        return com.renvaro.services.aareontenantservice.AddressCollection.class;
    }

    @Override
    protected Class<com.renvaro.services.aareontenantservice.Address> getItemType() {
        return com.renvaro.services.aareontenantservice.Address.class;
    }

    @Override
    protected String getCollectionNamespace() {
        return _collectionNamespace;
    }

    @Override
    protected String getCollectionName() {
        return _collectionName;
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
     * Both fields are final and set only in the constructor, so one serializer instance always
     * writes the same collection element.
     */
    private final String _collectionNamespace;

    private final String _collectionName;
}
