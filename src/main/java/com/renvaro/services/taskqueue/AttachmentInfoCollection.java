/*
 * SOAP list of AttachmentInfo items under the element name ArrayOfAttachmentInfo. getItemType and
 * getItemName tell the collection base to build an AttachmentInfo for each AttachmentInfo element.
 * The second constructor lets a caller give a different list name and namespace.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class AttachmentInfoCollection extends WcfSoapObjectCollection<AttachmentInfo> {
    public final static String MappingName = "ArrayOfAttachmentInfo";

    public AttachmentInfoCollection() {
        super(MappingName);
    }

    public AttachmentInfoCollection(String mappingName, String mappingNamespace) {
        super(mappingName, mappingNamespace);
    }

    @Override
    protected Class<? extends WcfSoapObject> getItemType() {
        return AttachmentInfo.class;
    }

    @Override
    protected String getItemName() {
        return "AttachmentInfo";
    }
}
