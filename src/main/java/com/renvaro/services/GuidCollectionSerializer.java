/*
 * Supplies the element names, namespaces and classes that the base primitive collection serializer
 * needs to read and write a GuidCollection. The names are either copied from an existing
 * collection or passed in directly, and stay fixed for the serializer's life.
 */
package com.renvaro.services;

public class GuidCollectionSerializer extends WcfSoapPrimitiveCollectionSerializer<Guid> {
    private final String _collectionNamespace;
    private final String _collectionName;
    private final String _itemNamespace;
    private final String _itemName;

    /**
     * Reads the four names from the collection once and keeps its own copies.
     */
    public GuidCollectionSerializer(GuidCollection collection) {
        _collectionNamespace = collection.getNamespace();

        _collectionName = collection.getMappingName();

        _itemNamespace = collection.getItemNamespace();

        _itemName = collection.getItemName();
    }

    /**
     * Argument order is collection namespace, collection name, item namespace, item name; swapping
     * any two yields wrongly named elements.
     */
    public GuidCollectionSerializer(String collectionNamespace, String collectionName, String itemNamespace, String itemName) {
        _collectionNamespace = collectionNamespace;

        _itemNamespace = itemNamespace;

        _collectionName = collectionName;

        _itemName = itemName;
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
    protected Class<? extends WcfSoapPrimitiveCollection<Guid>> getCollectionType() {
        return GuidCollection.class;
    }

    @Override
    protected String getItemNamespace() {
        return _itemNamespace;
    }

    @Override
    protected String getItemName() {
        return _itemName;
    }

    @Override
    protected Class<Guid> getItemType() {
        return Guid.class;
    }
}
