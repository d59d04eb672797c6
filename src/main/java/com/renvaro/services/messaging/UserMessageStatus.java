/*
 * Pairs a message id with a recipient status for SOAP exchange, using the same index scheme as
 * UserMessage: index 0 is Id, index 1 is Status, and getPropertyCount returns 2. Both values are
 * sent as strings and parsed back into UUID and MessageRecipientStatus.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class UserMessageStatus extends WcfSoapObject {
	static final String Name = "UserMessageStatus";
	public static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
	private static final String _idPropertyName = "Id";
	private static final int _idIndex = 0;
	private static final String _statusPropertyName = "Status";
	private static final int _statusIndex = 1;
	private static final int _count = 2;
	private java.util.UUID _id;
	private MessageRecipientStatus _status;

	public UserMessageStatus() {
		super(Name);
	}

	public java.util.UUID getId() {
		return this._id;
	}

	public void setId(java.util.UUID id) {
		this._id = id;
	}

	public MessageRecipientStatus getStatus() {
		return this._status;
	}

	public void setStatus(MessageRecipientStatus status) {
		this._status = status;
	}

	/**
	 * _status must be non-null here, since name() on null throws NullPointerException; an index
	 * other than 0 or 1 throws IndexOutOfBoundsException.
	 */
	public Object getProperty(int i) {
		switch (i) {
			case _idIndex:
				return UUIDUtility.convertToString(this._id);
			case _statusIndex:
				return this._status.name();
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Uses the literal cases 0 and 1, which must stay in step with _idIndex and _statusIndex used
	 * by the other two switches.
	 */
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
		switch (i) {
			case 0:
				info.name = "Id";
				info.type = PropertyInfo.STRING_CLASS;
				return;
			case 1:
				info.name = "Status";
				info.type = PropertyInfo.STRING_CLASS;
				return;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * A malformed id makes UUID.fromString throw IllegalArgumentException, and the status text
	 * must match a MessageRecipientStatus constant name exactly or valueOf throws
	 * IllegalArgumentException.
	 */
	public void setProperty(int i, Object value) {
		switch (i) {
			case _idIndex:
				this._id = UUID.fromString((String) value);
				return;
			case _statusIndex:
				this._status = MessageRecipientStatus.valueOf((String) value);
				return;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
