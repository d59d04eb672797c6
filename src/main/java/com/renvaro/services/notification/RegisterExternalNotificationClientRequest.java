/*
 * Builds the request that registers an external notification client, carrying a client type and a
 * client ID as two string properties. The client type starts as DefaultClientType unless changed.
 * getSoapAction supplies the fixed action URI that NotificationServiceClient sends with the
 * envelope.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class RegisterExternalNotificationClientRequest extends WcfRequestBase {
	private final static String _clientTypeProperty = "clientType";
	private final static String _clientIDProperty = "clientID";
	private final static String Action = "RegisterExternalNotificationClient";

	/**
	 * The client type is index 0 and the ID is index 1. Serialization follows index order, not the
	 * order of the switch cases below.
	 */
	private final static int _clientTypeIndex = 0;
	private final static int _clientIDIndex = 1;
	/**
	 * This is sent as the SOAP action, while Action goes to the base constructor.
	 */
	private static final String SoapAction = "http://tempuri.org/INotificationService/RegisterExternalNotificationClient";

	public final static String DefaultClientType = "Android";

	private static final int _count = 2;

	private String _clientType = DefaultClientType;
	/**
	 * The ID starts empty rather than null.
	 */
	private String _clientID = "";

	public RegisterExternalNotificationClientRequest() {
		super(Action);
	}

	public String getClientType() {
		return _clientType;
	}

	public void setClientType(final String clientType) {
		this._clientType = clientType;
	}

	public String getClientID() {
		return _clientID;
	}

	public void setClientID(final String clientId) {
		// Stores null as given, unlike setProperty, which replaces null with an empty string.
		this._clientID = clientId;
	}

	@Override
	public Object getProperty(final int index) {
		switch(index) {
			case _clientIDIndex:
				return _clientID;
			case _clientTypeIndex:
				return _clientType;

			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
		switch(index) {
			case _clientIDIndex:
				info.name = _clientIDProperty;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _clientTypeIndex:
				info.name = _clientTypeProperty;
				info.type = PropertyInfo.STRING_CLASS;
				break;

			default:
				throw new IndexOutOfBoundsException();
		}

	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch(index) {
			case _clientIDIndex:
				// A null value from deserialization becomes "", so the ID field is never null
				// after this path.
				_clientID = (value != null) ? (String)value : "";
				break;
			case _clientTypeIndex:
				_clientType = (value != null) ? (String)value : "";
				break;

			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}
}
