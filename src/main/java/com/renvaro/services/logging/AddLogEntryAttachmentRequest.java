/*
 * Holds the three arguments of the AddLogEntryAttachment SOAP call and lets the serializer read
 * and write them by index. getPropertyCount, getPropertyInfo and getProperty together describe
 * each slot. Slot 0 is the log entry id as text, slot 1 is the file name and slot 2 is the file
 * bytes as Base64 text. setProperty undoes those conversions. The three switch statements share
 * the index constants, so any added slot needs a case in each and a larger _count.
 */
package com.renvaro.services.logging;

import android.util.Base64;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AddLogEntryAttachmentRequest extends WcfRequestBase {
	public AddLogEntryAttachmentRequest() {
		super(Action);
	}

	private static final String Action = "AddLogEntryAttachment";
	/**
	 * Returned by getSoapAction; LoggingServiceClient passes it with the envelope when it invokes
	 * the call.
	 */
	private static final String SoapAction = "http://tempuri.org/ILoggingService/AddLogEntryAttachment";
	private static final String _logEntryIdProperty = "logEntryId";
	private static final String _fileNameProperty = "fileName";
	private static final String _fileDataProperty = "fileData";
	/**
	 * Must equal the number of index cases below, or the serializer asks for a slot that throws
	 * IndexOutOfBoundsException.
	 */
	private static final int _count = 3;
	private static final int _logEntryIdIndex = 0;
	private static final int _fileNameIndex = 1;
	private static final int _fileDataIndex = 2;
	private UUID _logEntryId;
	private String _fileName;
	private byte[] _fileData;

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String value) {
		_fileName = value;
	}

	public UUID getLogEntryId() {
		return _logEntryId;
	}

	public void setLogEntryId(UUID value) {
		_logEntryId = value;
	}

	public byte[] getFileData() {
		return _fileData;
	}

	public void setFileData(byte[] value) {
		_fileData = value;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public Object getProperty(int i) {
		switch (i) {
			case _logEntryIdIndex: {
				// The id goes out as a string, which setProperty parses back with UUID.fromString.
				return UUIDUtility.convertToString(getLogEntryId());
			}
			case _fileNameIndex: {
				return getFileName();
			}
			case _fileDataIndex: {
				byte[] value = getFileData();
				if (value == null) {
					return null;
				} else {
					// A null array is sent as null rather than as an empty string. DEFAULT mode
					// breaks long output into lines, and Base64.decode accepts that; for example,
					// 3 bytes encode to 4 characters.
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
			case _logEntryIdIndex: {
				propertyInfo.name = _logEntryIdProperty;
				// All three slots are declared as strings, the id and bytes included, because
				// getProperty has already turned them into text.
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _fileNameIndex: {
				propertyInfo.name = _fileNameProperty;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			}
			case _fileDataIndex: {
				propertyInfo.name = _fileDataProperty;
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
			case _logEntryIdIndex: {
				String str = (String)propertyValue;
				// Null or empty text gives UUIDUtility.Empty instead of null, while malformed text
				// makes UUID.fromString throw IllegalArgumentException.
				UUID value = StringUtility.isNullOrEmpty(str) ? UUIDUtility.Empty : UUID.fromString(str);
				setLogEntryId(value);
				break;
			}
			case _fileNameIndex: {
				setFileName((String)propertyValue);
				break;
			}
			case _fileDataIndex: {
				String valueString = (String)propertyValue;
				// An empty array encodes to an empty string, so on the way back it becomes null
				// and not an empty array.
				if (StringUtility.isNullOrEmpty(valueString)) {
					setFileData(null);
				} else {
					setFileData(Base64.decode(valueString, Base64.DEFAULT));
				}
				break;
			}
			default: {
				throw new IndexOutOfBoundsException();
			}
		}
	}
}
