/*
 * Response to GetEncryptionKey, whose single result is Base64 text. addMapping registers the class
 * for the GetEncryptionKeyResponse element so the envelope builds it when it parses the reply.
 * setProperty decodes the GetEncryptionKeyResult text into bytes. getProperty encodes the bytes
 * back with Android's Base64.DEFAULT, whose output can contain line breaks. Index 0 is the only
 * valid index.
 */
package com.renvaro.services.identity;

import android.util.Base64;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetEncryptionKeyResponse extends WcfResponseBase {
	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", GetEncryptionKeyResponse.MappingName, GetEncryptionKeyResponse.class);
	}

	private static final int _resultIndex = 0;
	private static final int _count = 1;
	private byte[] _encryptionKey;
	private final static String MappingName = "GetEncryptionKeyResponse";
	private final static String ResultPropertyName = "GetEncryptionKeyResult";

	public GetEncryptionKeyResponse() {
		super(GetEncryptionKeyResponse.MappingName);
	}

	public byte[] getEncryptionKey() {
		return _encryptionKey;
	}

	public void setEncryptionKey(byte[] encryptionKey) {
		_encryptionKey = encryptionKey;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _resultIndex:
			// Encodes on each call instead of keeping the original text; null stays null.
			return _encryptionKey == null ? null
					: Base64.encodeToString(_encryptionKey, Base64.DEFAULT);
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _resultIndex:
			info.name = ResultPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case _resultIndex:
			// A null value clears the key. Any other value must be a String, or the cast throws
			// ClassCastException, and text that is not valid Base64 makes decode throw
			// IllegalArgumentException.
			_encryptionKey = value == null ? null
					: Base64.decode((String)value, Base64.DEFAULT);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
