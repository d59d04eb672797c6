/*
 * Supplies the details that WcfSoapObjectCollectionSerializer needs to write and read a
 * ResourceInfoCollection. These are the collection and item classes, the element names
 * ArrayOfResourceInfo and ResourceInfo, and one fixed namespace string, which is the same for the
 * collection and its items.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class ResourceInfoCollectionSerializer extends WcfSoapObjectCollectionSerializer<ResourceInfo> {

    @Override
    protected Class<ResourceInfo> getItemType() {
        return ResourceInfo.class;
    }

    @Override
    protected Class<? extends WcfSoapObjectCollection<ResourceInfo>> getCollectionType() {
        return ResourceInfoCollection.class;
    }

    @Override
    protected String getCollectionName() {
        return ResourceInfoCollection.MappingName;
    }

    @Override
    protected String getCollectionNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    protected String getItemName() {
        return ResourceInfo.MappingName;
    }

    @Override
    protected String getItemNamespace() {
        return "http://tempuri.org/";
    }
}
