/*
 * Builds the SOAP request for the GetReferenceUpdatesArchiveData service operation. The request
 * names a set of manifest items and asks for a byte range of the resulting archive data. It has
 * three slots: the requested-files collection, written with ManifestItemCollection as its wire
 * type, a file offset and a byte count. The numbers are sent as decimal text. The files can be
 * given either as a ready collection or as a plain list that is copied into a new collection.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetReferenceUpdatesArchiveDataRequest extends WcfRequestBase {
	private static final String Action = "GetReferenceUpdatesArchiveData";
	private static final String SoapAction = "http://tempuri.org/IReferenceDataService/" + Action;
	
	private static final String RequestedFilesParameter = "requestedFiles";
	private static final String FileOffsetParameter = "fileOffset";
	private static final String NumberOfBytesParameter = "numberOfBytes";
	
	private static final int _requestedFilesIndex = 0;
	private static final int _fileOffsetIndex = _requestedFilesIndex + 1;
	private static final int _numberOfBytesIndex = _fileOffsetIndex + 1;
	
	private static final int _count = _numberOfBytesIndex + 1;
	
	public GetReferenceUpdatesArchiveDataRequest() {
        super(Action);
    }

	/**
	 * Remains null until the getter or a setter assigns it.
	 */
	private ManifestItemCollection _requestedFiles;
	
	public ManifestItemCollection getRequestedFiles() {
		// Creates an empty collection on first access, so callers can add items without setting
		// one first.
		if (_requestedFiles == null) {
			_requestedFiles = new ManifestItemCollection();
		}
		return _requestedFiles;
	}
	
	public void setRequestedFiles(ManifestItemCollection value) {
		this._requestedFiles = value;
	}
	
	/**
	 * Copies the list's items into a fresh collection. Later changes to the given list do not
	 * reach the request, but the items themselves are shared.
	 */
	public void setRequestedFiles(List<ManifestItem> value) {
		ManifestItemCollection requestedFiles = new ManifestItemCollection();
		requestedFiles.addAll(value);
		_requestedFiles = requestedFiles;
	}
	
	private int _fileOffset;
	private int _numberOfBytes;
	
	public int getFileOffset() {
		return this._fileOffset;
	}
	
	public void setFileOffset(int value) {
		this._fileOffset = value;
	}
	
	public int getNumberOfBytes() {
		return this._numberOfBytes;
	}
	
	public void setNumberOfBytes(int value) {
		this._numberOfBytes = value;
	}
		
	@Override
	public int getPropertyCount() {
		return _count;
	}
	
	@Override
    public Object getProperty(int index) {
		switch (index) {
		case _requestedFilesIndex:
			// Reads the field directly rather than through the getter, so a request whose files
			// were never touched or set sends null instead of an empty collection.
			return this._requestedFiles;
			
		case _fileOffsetIndex:
            // The offset goes out as decimal text even though the declared type is integer; 0
            // becomes "0".
            return Integer.toString(this.getFileOffset());
		
		case _numberOfBytesIndex:
			return Integer.toString(this.getNumberOfBytes());
			
		default:
            throw new IndexOutOfBoundsException();
		}
	}

	@Override
    public void getPropertyInfo(int index, Hashtable params, PropertyInfo propertyInfo) {
        switch (index) {
        case _requestedFilesIndex:
            propertyInfo.name = RequestedFilesParameter;
            // Declaring the collection class as the wire type lets the serializer write the nested
            // manifest items.
            propertyInfo.type = ManifestItemCollection.class;
            break;
        case _fileOffsetIndex:
            propertyInfo.name = FileOffsetParameter;
            propertyInfo.type = PropertyInfo.INTEGER_CLASS;
            break;
        case _numberOfBytesIndex:
            propertyInfo.name = NumberOfBytesParameter;
            propertyInfo.type = PropertyInfo.INTEGER_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

	@Override
    public void setProperty(int index, Object property) {
        switch (index) {
        case _requestedFilesIndex:
            // The cast fails with ClassCastException unless the incoming value is already a
            // ManifestItemCollection; null numbers below default to 0.
            this.setRequestedFiles(property == null ? null : (ManifestItemCollection)property);
            break;
        case _fileOffsetIndex:
            this.setFileOffset((property == null) ? 0 : (Integer)property);
            break;
        case _numberOfBytesIndex:
            this.setNumberOfBytes((property == null) ? 0 : (Integer)property);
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
