/*
 * Holds the environment, user and compressed log arguments of the AddMobileLogData SOAP call and
 * lets the serializer read and write them by index. The count, the property names and types, and
 * the get/set switches all share the index constants, so they must stay aligned. The two strings
 * pass through unchanged, while the log bytes travel as Base64 text in both directions.
 */
package com.renvaro.services.logging;

import android.util.Base64;

import com.renvaro.common.StringUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AddMobileLogDataRequest extends WcfRequestBase {
	public AddMobileLogDataRequest() {
		super(Action);
	}

	private static final String Action = "AddMobileLogData";
	private static final String SoapAction = "http://tempuri.org/ILoggingService/AddMobileLogData";
	private static final String _environmentProperty = "environment";
	/**
	 * The wire name is "user", not the field name, and it must match what the service expects.
	 */
	private static final String _userNameProperty = "user";
	private static final String _compressedLogFileProperty = "compressedLogFile";
	/**
	 * Must equal the number of index cases, or a slot the serializer requests will throw.
	 */
	private static final int _count = 3;
	private static final int _environmentIndex = 0;
	private static final int _userNameIndex = 1;
	private static final int _compressedLogFileIndex = 2;
	private String _environment;
	private String _userName;
	private byte[] _compressedLogFile;

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	public String getEnvironment() {
		return _environment;
	}

	public void setEnvironment(String value) {
		_environment = value;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String value) {
		_userName = value;
	}

	public byte[] getCompressedLogFile() {
		return _compressedLogFile;
	}

	public void setCompressedLogFile(byte[] value) {
		_compressedLogFile = value;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public Object getProperty(int i) {
		switch (i) {
			case _environmentIndex: {
				return getEnvironment();
			}
			case _userNameIndex: {
				return getUserName();
			}
			case _compressedLogFileIndex: {
				byte[] value = getCompressedLogFile();
				if (value == null) {
					return null;
				} else {
					// A null array is sent as null. Otherwise the bytes are Base64 text with line
					// breaks in DEFAULT mode, so 3 bytes encode to 4 characters.
					return Base64.encodeToString(value, Base64.DEFAULT);
				}
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		switch (index) {
			case _environmentIndex: {
				propertyInfo.name = _environmentProperty;
				// Every slot is declared as a string, even the byte payload, because getProperty
				// has already encoded it.
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _userNameIndex: {
				propertyInfo.name = _userNameProperty;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _compressedLogFileIndex: {
				propertyInfo.name = _compressedLogFileProperty;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public void setProperty(int i, Object propertyValue) {
		switch (i) {
			case _environmentIndex: {
				setEnvironment((String)propertyValue);
				break;
			}
			case _userNameIndex: {
				setUserName((String)propertyValue);
				break;
			}
			case _compressedLogFileIndex: {
				String value = (String)propertyValue;
				// Both null and an empty string give a null array, so an empty array sent out
				// comes back as null.
				if (StringUtility.isNullOrEmpty(value)) {
					setCompressedLogFile(null);
				} else {
					setCompressedLogFile(Base64.decode(value, Base64.DEFAULT));
				}
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}
}
