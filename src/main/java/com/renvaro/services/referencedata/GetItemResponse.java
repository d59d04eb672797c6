/*
 * Holds the reply to GetItem: one slot with the whole item's bytes, carried as Base64 text.
 * addMapping registers the class with an envelope so the reply element is built into this type.
 * setProperty then decodes the text into bytes.
 */
package com.renvaro.services.referencedata;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetItemResponse extends WcfResponseBase {
	private static final String MappingName = "GetItemResponse";
	
	private static final String ResultPropertyName = "GetItemResult";
	
	private static final int _resultIndex = 0;	
	private static final int _count = _resultIndex + 1;
	
	public GetItemResponse() {
        super(MappingName);
    }
	
	private byte[] _itemData;
	
	public byte[] getItemData() {
		return this._itemData;
	}
	
	public void setItemData(byte[] value) {
		this._itemData = value;
	}
	
	@Override
	public int getPropertyCount() {
		return _count;
	}
	
	@Override
    public Object getProperty(int index) {
		switch (index) {
		case _resultIndex:
			// NO_WRAP produces a single line without breaks, unlike the DEFAULT flag 0 used by
			// GetItemDataResponse.
			return this.getItemData() == null ? null : Base64.encodeToString(this.getItemData(), Base64.NO_WRAP);
			
		default:
            throw new IndexOutOfBoundsException();
		}
	}

	@Override
    public void getPropertyInfo(int index, Hashtable params, PropertyInfo propertyInfo) {
        switch (index) {
        case _resultIndex:
            propertyInfo.name = ResultPropertyName;
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

	@Override
    public void setProperty(int index, Object property) {
        switch (index) {
        case _resultIndex:
            // A null value leaves the item data null; otherwise the text is decoded with the
            // DEFAULT flag.
            this.setItemData(property == null ? null : Base64.decode((String) property, 0));
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }
	
	/**
	 * Call this on the envelope before parsing, so the GetItemResponse element maps to this class.
	 */
	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, GetItemResponse.class);
	}
}
