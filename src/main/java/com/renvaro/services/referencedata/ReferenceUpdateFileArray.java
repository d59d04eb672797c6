/*
 * Typed SOAP list of ReferenceUpdateFile items, serialized under the element name
 * ArrayOfReferenceUpdateFile. The three overrides tell the collection base which class to create
 * for each item and which element name and namespace each item uses. All three are taken from
 * ReferenceUpdateFile, so they stay in step with that class.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

import java.util.List;

public class ReferenceUpdateFileArray extends WcfSoapObjectCollection<ReferenceUpdateFile> implements List<ReferenceUpdateFile> {
    public final static String Name = "ArrayOfReferenceUpdateFile";

    public ReferenceUpdateFileArray() {
        super(Name);
    }

    public ReferenceUpdateFileArray(List<ReferenceUpdateFile> collection) {
        super(Name, collection);
    }

    @Override
    protected Class<? extends WcfSoapObject> getItemType() {
        return ReferenceUpdateFile.class;
    }

    @Override
    protected String getItemName() {
        return ReferenceUpdateFile.Name;
    }

    @Override
    protected String getItemNamespace() {
        return ReferenceUpdateFile.Namespace;
    }
}
