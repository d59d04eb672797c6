package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

/**
 * Response for the archive call. The single result arrives as Base64 text and is kept as decoded
 * bytes.
 */
public class GetReferenceUpdatesArchiveResponse extends WcfResponseBase {

	private static final String MappingName = "GetReferenceUpdatesArchiveResponse";
	private static final int _count = 1;
	private static final int _encodingFlags = 0;
	private static final int _resultIndex = 0;
	private static final String ResultPropertyName = "GetReferenceUpdatesArchiveResult";


	public GetReferenceUpdatesArchiveResponse() {
		super(MappingName);
	}
	
	static void addMapping(WcfSoapEnvelope soapEnvelope){
		// Register all custom mappings used in
		// this message type
		soapEnvelope.addMapping("http://tempuri.org/", MappingName, GetReferenceUpdatesArchiveResponse.class);
	
	}
	
	private byte[] _itemData;

	@Override
	public Object getProperty(int index) {
		
		if (index==_resultIndex)
		{
			return _itemData;
		}
		
		throw new IndexOutOfBoundsException();
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {

		if (index==_resultIndex) {
			info.name=ResultPropertyName;
			// Declared as a string because the wire value is Base64 text; setProperty decodes it.
			info.type = PropertyInfo.STRING_CLASS;
		}else{
			throw new IndexOutOfBoundsException();
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		if (index==_resultIndex) {
			// A null value stays null rather than an empty array. Flags 0 is Base64.DEFAULT, and
			// text that is not valid Base64 throws IllegalArgumentException.
			_itemData = value==null ? null : Base64.decode((String)value, _encodingFlags);
			return;
		}
		throw new IndexOutOfBoundsException();
		
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
	
	public byte [] getItemData(){
		
		return _itemData;
	}
	
	public void setItemData(byte [] itemBytes){
		this._itemData = itemBytes;
	}

}
