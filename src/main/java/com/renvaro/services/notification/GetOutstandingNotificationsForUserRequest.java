/*
 * Builds the request for the GetOutstandingNotificationsForUser SOAP action. Its one string
 * property, userName, sits at index 0, and the three index methods expose it to the SOAP layer.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetOutstandingNotificationsForUserRequest extends WcfRequestBase {
	private static final int _count = 1;
	private static final String Action = "GetOutstandingNotificationsForUser";
	
	public GetOutstandingNotificationsForUserRequest() {
		super(GetOutstandingNotificationsForUserRequest.Action);
		
		// Starts as an empty string, not null.
		_userName = "";
	}
	
	public String getUserName() {
		return _userName;	
	}
	
	public void setUserName(String value) {
		_userName = value;
	}
	
	@Override
	public Object getProperty(int i) {
		if(i == _userNameIndex) {
			return this.getUserName();
		}
		throw new IndexOutOfBoundsException();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props, PropertyInfo info) {
		if(i == _userNameIndex) {
			info.name = UserNameProperty;
			info.type = PropertyInfo.STRING_CLASS;
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int i, Object val) {
		if(i == _userNameIndex) {
			// Any non-null value is stored through toString, so non-string input is accepted. A
			// null value stays null, unlike the constructor's empty default.
			_userName = val == null ? null : val.toString();
		}
		else {
			throw new IndexOutOfBoundsException();
		}			
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	/**
	 * Together with the action name, this gives the value that getSoapAction returns.
	 */
	private static final String SoapAction = "http://tempuri.org/INotificationService/" + Action;
	
	@Override
	public String getSoapAction() { 
		return SoapAction; 
	}

    private static final String UserNameProperty = "userName";
	private static final int _userNameIndex = 0;

    private String _userName;
}
