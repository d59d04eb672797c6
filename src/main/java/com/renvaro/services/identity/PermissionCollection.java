/*
 * Typed collection of Permission items serialized under the "ArrayOfPermission" name; the three
 * overrides tell the generic base which class to create for each item and which element name and
 * namespace each item carries.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class PermissionCollection extends  WcfSoapObjectCollection<Permission> 
{
    public static final String MappingName = "ArrayOfPermission";

    public PermissionCollection() {
        super(MappingName);
    }

	/**
	 * Lets a caller replace the collection's own namespace and name while items keep Permission's.
	 */
	public PermissionCollection(String namespace, String mappingName) {
		super(namespace, mappingName);
	}

    @Override
    protected Class<? extends WcfSoapObject> getItemType()
    {
        return Permission.class;
    }

    @Override
    protected String getItemName() {
        return Permission.MappingName;
    }

    @Override
    protected String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
    }
}
