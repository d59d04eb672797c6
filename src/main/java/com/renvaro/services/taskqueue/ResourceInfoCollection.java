/*
 * A SOAP list element named ArrayOfResourceInfo whose children are ResourceInfo objects. The two
 * overrides tell the WcfSoapObjectCollection base which class to create for each child and which
 * element name to use for it.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class ResourceInfoCollection extends WcfSoapObjectCollection<ResourceInfo> {

    public static final String MappingName = "ArrayOfResourceInfo";

    public ResourceInfoCollection() {
        super(MappingName);
    }

    public ResourceInfoCollection(String namespace, String name) {
        super(namespace, name);
    }

    @Override
    protected Class<? extends WcfSoapObject> getItemType() {
        return ResourceInfo.class;
    }

    @Override
    protected String getItemName() {
        return ResourceInfo.MappingName;
    }
}
