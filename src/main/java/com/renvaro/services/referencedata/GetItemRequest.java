/*
 * Builds the SOAP request for the GetItem service operation. It sends a single slot, the resource
 * file name, as a string. The base class receives the operation name, and getSoapAction returns
 * the contract prefix with that operation appended.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetItemRequest extends WcfRequestBase {	
	private static final String Action = "GetItem";
	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/" + Action;
	
	private static final String ResourceFileNameParameter = "resourceFileName";
	
	private static final int _resourceFileNameIndex = 0;
	
	private static final int _count = _resourceFileNameIndex + 1;
	
	protected GetItemRequest() {
        // The literal equals the Action constant; the two must stay the same or the operation name
        // and the SOAP action will disagree.
        super("GetItem");
    }
	
	private String _resourceFileName;
	
	public String getResourceFileName() {
		return this._resourceFileName;
	}
	
	public void setResourceFileName(String value) {
		this._resourceFileName = value;
	}
	
	@Override
	public int getPropertyCount() {
		return _count;
	}
	
	@Override
    public Object getProperty(int index) {
		switch (index) {
		case _resourceFileNameIndex:
			return this.getResourceFileName();
			
		default:
            throw new IndexOutOfBoundsException();
		}
	}

	@Override
    public void getPropertyInfo(int index, Hashtable params, PropertyInfo propertyInfo) {
        switch (index) {
        case _resourceFileNameIndex:
            propertyInfo.name = ResourceFileNameParameter;
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

	@Override
    public void setProperty(int index, Object property) {
        switch (index) {
        case _resourceFileNameIndex:
            // Converts any non-null value with toString, so a non-string value is stored as its
            // text form.
            this.setResourceFileName(property == null ? null : property.toString());
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

	@Override
	public String getSoapAction() {
		return SoapAction;
	}
}
