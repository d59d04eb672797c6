package com.renvaro.services;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GuidCollection extends WcfSoapPrimitiveCollection<Guid> {
    static public final String DefaultCollectionName = "ArrayOfGuid";
    static public final String DefaultItemName = "Guid";
    private final String _itemNamespace;
    private final String _itemName;

    /* Typed collection constructors */
    public GuidCollection() {
        super("http://tempuri.org/", GuidCollection.DefaultCollectionName);

        _itemNamespace = "http://tempuri.org/";
    	_itemName = GuidCollection.DefaultItemName;
    }

    public GuidCollection(List<Guid> collection) {
        super("http://tempuri.org/", GuidCollection.DefaultCollectionName, collection);

        _itemNamespace = "http://tempuri.org/";
    	_itemName = GuidCollection.DefaultItemName;
    }

    public GuidCollection(String collectionNamesapce, String name, List<Guid> collection) {
        super(collectionNamesapce, name, collection);

        _itemNamespace = "http://tempuri.org/";
    	_itemName = GuidCollection.DefaultItemName;
    }

    public GuidCollection(String collectionNamespace, String name) {
        super(collectionNamespace, name);

        _itemNamespace = "http://tempuri.org/";
        _itemName = GuidCollection.DefaultItemName;
    }

    public GuidCollection(String collectionNamespace, String name, String itemNamespace, String itemName) {
        super(collectionNamespace, name);

        _itemNamespace = itemNamespace;
        _itemName = itemName;
    }

    public GuidCollection(String collectionNamespace, String name, String itemNamespace, String itemName, List<Guid> collection) {
        super(collectionNamespace, name, collection);

        _itemNamespace = itemNamespace;
        _itemName = itemName;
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
    protected Class<? extends WcfSoapPrimitive<?>> getItemType() {
        return Guid.class;
    }

    static public GuidCollection fromList(List<UUID> values) {
        return fromList("http://tempuri.org/", GuidCollection.DefaultCollectionName, "http://tempuri.org/", "Guid", values);
    }

    static public GuidCollection fromList(String collectionNamespace, String name, List<UUID> values) {
        return fromList(collectionNamespace, name, "http://tempuri.org/", "Guid", values);
    }

    /**
     * Builds an empty collection with the given names, then wraps each UUID in a Guid, keeping
     * list order; a null list throws NullPointerException in the loop.
     */
    static public GuidCollection fromList(String collectionNamespace, String name, String itemNamespace, String itemName, List<UUID> values) {
        GuidCollection instance = new GuidCollection(collectionNamespace, name, itemNamespace, itemName);

        for (UUID value : values) {
            instance.add(new Guid("http://tempuri.org/", GuidCollection.DefaultItemName, value));
        }

        return instance;
    }

    /**
     * Builds a new list on each call, so adding to or removing from it leaves the collection
     * unchanged.
     */
    public List<UUID> toList() {
        List<UUID> rc = new ArrayList<>();

        for (Guid value : this) {
            rc.add(value.getValue());
        }

        return rc;
    }
}
