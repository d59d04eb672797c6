/*
 * Carries the two parameters of the identity service's ResetPassword operation, a user name and a
 * new password, as a two-slot indexed property set for ksoap2. The operation name goes to the base
 * constructor and is also appended to the service contract path to form the SOAP action returned
 * by getSoapAction.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ResetPasswordRequest extends WcfRequestBase {

	private static final String Action = "ResetPassword";
	/**
	 * The trailing part is the same operation name passed to super, so the SOAP action and the
	 * request element stay in step.
	 */
	private static final String SoapAction = "http://tempuri.org/IIdentityService/" + Action;

	private static final String UserNameParameter = "userName";
	private static final String NewPasswordParameter = "newPassword";

	/**
	 * Index 0 is userName and 1 is newPassword in getProperty, getPropertyInfo and setProperty
	 * alike; parameters are written in that order.
	 */
	private static final int _userNameIndex = 0;
	private static final int _newPasswordIndex = 1;
	private static final int _count = 2;

	private String _userName;
	private String _newPassword;

	public ResetPasswordRequest()
	{
		super(Action);
	}

	public String getUserName() { return _userName; }
	public void setUserName(String value) { _userName = value; }

	public String getNewPassword() { return _newPassword; }
	public void setNewPassword(String value) { _newPassword = value; }

	@Override
	public int getPropertyCount() { return _count; }

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case _userNameIndex:
				return _userName;
			case _newPasswordIndex:
				return _newPassword;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo)
	{
		switch (index) {
			case _userNameIndex:
				// No namespace is assigned to either parameter, unlike the Permission fields,
				// which set one per slot.
				propertyInfo.name = UserNameParameter;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _newPasswordIndex:
				propertyInfo.name = NewPasswordParameter;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case _userNameIndex:
				// toString accepts any non-null value, so a non-string input is stored as its text
				// rather than throwing; null stays null.
				_userName = value != null ? value.toString() : null;
				break;
			case _newPasswordIndex:
				_newPassword = value != null ? value.toString() : null;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

}
