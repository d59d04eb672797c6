/*
 * Smaller data contract for a notification, with three string properties, Id, Type and UserName,
 * at indexes 0 to 2. getProperty and setProperty go through the public accessors and convert the
 * id between UUID and text. getPropertyInfo declares all three properties as strings.
 */
package com.renvaro.services.notification;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class NotificationInfo extends WcfSoapObject {
	/**
	 * Must match the three index constants below.
	 */
	private static final int _count = 3;

	public static final String MappingName = "NotificationInfo";
	
	/**
	 * Public copies of the private name constants; the switches use the private ones.
	 */
	public static final String IdProperty = "Id";
	public static final String TypeProperty = "Type";
	public static final String UserNameProperty = "UserName";
	
	public NotificationInfo() {
		super(NotificationInfo.MappingName);
	}
	
	public UUID getId() {
		return _id;
	}
	
	public void setId(UUID value) {
		_id = value;
	}

	public String getUserName() {
		return _userName;
	}
	
	public void setUserName(String value) {
		_userName = value;
	}

	public String getType() {
		return _type;
	}

	public void setType(String value) {
		_type = value;
	}

	@Override
	public Object getProperty(int i) {
		switch(i) {
			case _idIndex : return UUIDUtility.convertToString(this.getId());
			case _typeIndex : return this.getType();
			case _userNameIndex : return this.getUserName();
			default : throw new IndexOutOfBoundsException();
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props, PropertyInfo info) {
		switch(i) {
			case _idIndex :
				info.name = _idPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _typeIndex :
				info.name = _typePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _userNameIndex :
				info.name = _userNamePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default : throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int i, Object val) {
		switch(i) {
			case _idIndex :
	            String guidString = (String)val;
	            // Null or empty text gives UUIDUtility.Empty. Any other text must parse as a UUID,
	            // or IllegalArgumentException is thrown.
	            this.setId(StringUtility.isNullOrEmpty(guidString) ? UUIDUtility.Empty : UUID.fromString(guidString));
				break;
			case _typeIndex :
				// Casts without conversion, so a value that is not a String throws
				// ClassCastException.
				this.setType((String)val);
				break;
			case _userNameIndex :
				this.setUserName((String)val);
				break;
			default : throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	private static final String _idPropertyName = "Id";
	private static final String _typePropertyName = "Type";
	private static final String _userNamePropertyName = "UserName";

	/**
	 * Index order differs from field order: type is 1 and user name is 2.
	 */
	private static final int _idIndex = 0;
	private static final int _typeIndex = 1;
	private static final int _userNameIndex = 2;

    private UUID _id;
	private String _userName;
	
	private String _type;
}
