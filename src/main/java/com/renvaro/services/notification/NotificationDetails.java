/*
 * Data contract for one notification record. Its nine properties are exchanged with the SOAP layer
 * by index: id, type, user name, four timestamps, send count and status. getProperty turns the id
 * and timestamps into text, getPropertyInfo declares every property except SendCount as a string,
 * and setProperty parses incoming text back into UUID and Joda DateTime values. The index
 * constants, the name constants, the three switches and the count of nine must all agree.
 */
package com.renvaro.services.notification;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class NotificationDetails extends WcfSoapObject {
	/**
	 * Must equal the number of index constants, 0 through 8; getPropertyCount reports it as the
	 * bound for indexes.
	 */
	private static final int _count = 9;
	
	public static final String Name = "NotificationDetails";
	/**
	 * Namespace of each item element inside an array. Both collection classes return it from
	 * getItemNamespace.
	 */
	public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Notification";
	
	public NotificationDetails() {
		super(NotificationDetails.Name);
	}
	
	public UUID getId() {
		return _id;
	}
	
	public void setId(UUID id) {
		_id = id;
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

	public DateTime getAcknowledgedAt() {
		return _acknowledgedAt;
	}

	public void setAcknowledgedAt(DateTime value) {
		_acknowledgedAt = value;
	}

	public DateTime getFirstSentAt() {
		return _firstSentAt;
	}

	public void setFirstSentAt(DateTime value) {
		_firstSentAt = value;
	}

	public DateTime getLastSentAt() {
		return _lastSentAt;
	}

	public void setLastSentAt(DateTime value) {
		_lastSentAt = value;
	}

	public DateTime getReceivedAt() {
		return _receivedAt;
	}

	public void setReceivedAt(DateTime value) {
		_receivedAt = value;
	}

	public int getSendCount() {
		return _sendCount;
	}

	public void setSendCount(int value) {
		_sendCount = value;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String value) {
		_status = value;
	}

	@Override
	public Object getProperty(int i) {
		switch(i) {
			// The id goes out as text; the type, status and user name are returned as stored.
			case _idIndex : return UUIDUtility.convertToString(_id);
			case _typeIndex : return _type;
			case _statusIndex : return _status;
			case _userNameIndex : return _userName;
			// Timestamps go out as DateTime.toString text, the ISO 8601 form that DateTime.parse
			// reads back in setProperty.
			case _acknowledgedAtIndex : return _acknowledgedAt.toString();
			case _firstSentAtIndex : return _firstSentAt.toString();
			case _lastSentAtIndex : return _lastSentAt.toString();
			case _receivedAtIndex : return _receivedAt.toString();
			// Returned boxed as an Integer, matching the INTEGER_CLASS declared for this index.
			case _sendCountIndex : return _sendCount;
			default : throw new IndexOutOfBoundsException();
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props,
			PropertyInfo info) {
		// Only SendCount is declared INTEGER_CLASS. The id and the timestamps are declared as
		// strings because they travel as text.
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
			case _acknowledgedAtIndex :
				info.name = _acknowledgedAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _firstSentAtIndex :
				info.name = _firstSentAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _lastSentAtIndex :
				info.name = _lastSentAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _receivedAtIndex :
				info.name = _receivedAtPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _sendCountIndex :
				info.name = _sendCountPropertyName;
				info.type = PropertyInfo.INTEGER_CLASS;
				break;
			case _statusIndex :
				info.name = _statusPropertyName;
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
	            // Null or empty text gives UUIDUtility.Empty rather than null. Other text must be
	            // a standard UUID, or UUID.fromString throws IllegalArgumentException.
	            _id = StringUtility.isNullOrEmpty(guidString) ? UUIDUtility.Empty : UUID.fromString(guidString);
				break;
			case _typeIndex :
				_type = (String)val;
				break;
			case _userNameIndex :
				_userName = (String)val;
				break;
			case _acknowledgedAtIndex :
				// Null or empty text gives null. Otherwise expects ISO 8601 text. Any other format
				// makes DateTime.parse throw IllegalArgumentException.
				String acknowledgedAtString = (String)val;
				_acknowledgedAt = StringUtility.isNullOrEmpty(acknowledgedAtString) ? null : DateTime.parse(acknowledgedAtString);
				break;
			case _firstSentAtIndex :
				// Unlike AcknowledgedAt, this timestamp and the next two have no empty check, so
				// their text must be ISO 8601 for DateTime.parse to succeed.
				_firstSentAt = DateTime.parse((String)val);
				break;
			case _lastSentAtIndex :
				_lastSentAt = DateTime.parse((String)val);
				break;
			case _receivedAtIndex :
				_receivedAt = DateTime.parse((String)val);
				break;
			case _sendCountIndex :
				// Expects an Integer: unboxing null throws NullPointerException, and any other
				// type throws ClassCastException.
				_sendCount = (Integer)val;
				break;
			case _statusIndex :
				_status = (String)val;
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
	private static final String _statusPropertyName = "Status";
	private static final String _userNamePropertyName = "UserName";
	private static final String _acknowledgedAtPropertyName = "AcknowledgedAt";
	private static final String _firstSentAtPropertyName = "FirstSentAt";
	private static final String _lastSentAtPropertyName = "LastSentAt";
	private static final String _receivedAtPropertyName = "ReceivedAt";
	private static final String _sendCountPropertyName = "SendCount";

	/**
	 * These indexes fix the order in which properties are reported. Status is last at 8, even
	 * though its name constant is listed third.
	 */
	private static final int _idIndex = 0;
	private static final int _typeIndex = 1;
	private static final int _userNameIndex = 2;
	private static final int _acknowledgedAtIndex = 3;
	private static final int _firstSentAtIndex = 4;
	private static final int _lastSentAtIndex = 5;
	private static final int _receivedAtIndex = 6;
	private static final int _sendCountIndex = 7;
	private static final int _statusIndex = 8;

    private UUID _id;
    private String _type;
    private String _status;
    private String _userName;
    private DateTime _acknowledgedAt;
    private DateTime _firstSentAt;
    private DateTime _lastSentAt;
    private DateTime _receivedAt;
    /**
     * Stays 0 until setProperty or setSendCount assigns it; the object fields stay null until set.
     */
    private int _sendCount;
}
