/*
 * Defines the typed SOAP collection that holds FileUpdateInstruction items. The base class uses
 * the collection's mapping name and, for each entry, the item element name and item class supplied
 * here.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class FileUpdateInstructionCollection extends WcfSoapObjectCollection<FileUpdateInstruction> {
	public static final String MappingName = "ArrayOfFileUpdateInstruction";
	
	public FileUpdateInstructionCollection()
    {
        super(MappingName);
    }
	
	/**
	 * Lets a caller give the element name and namespace explicitly instead of the default mapping
	 * name.
	 */
	public FileUpdateInstructionCollection(String name, String namespace) {
        super(name, namespace);
    }
	
	@Override
	protected String getItemName() {
        return FileUpdateInstruction.MappingName;
    }
	
	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return FileUpdateInstruction.class;
	}
}
