/*
 * Request for the ChangePassword operation, carrying three string parameters: userName,
 * oldPassword and newPassword. The index constants, not the order the fields are declared in,
 * decide the order: _newPassword is declared before _oldPassword, but oldPassword takes index 1
 * and newPassword index 2. Each indexed method switches on the same three indexes and throws
 * IndexOutOfBoundsException for any other. setProperty keeps null as null and stores any other
 * value as its toString text.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ChangePasswordRequest extends WcfRequestBase {
	private static final String Action = "ChangePassword";
	private static final String SoapAction = "http://tempuri.org/IIdentityService/ChangePassword";
	private static final String UserNameParameter = "userName";
	private static final String NewPasswordParameter = "newPassword";
	private static final String OldPasswordParameter = "oldPassword";
	/**
	 * The wire order is userName, then oldPassword, then newPassword. Changing a number here moves
	 * that parameter in all three switch methods at once.
	 */
	private static final int _userNameIndex = 0;
	private static final int _oldPasswordIndex = 1;
	private static final int _newPasswordIndex = 2;
	/**
	 * Must equal the number of indexes above, because getPropertyCount returns it as the bound.
	 */
	private static final int _count = 3;
	private String _userName;
	private String _newPassword;
	private String _oldPassword;
	
	public ChangePasswordRequest() {
		super(ChangePasswordRequest.Action);
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public String getNewPassword() {
		return _newPassword;
	}

	public void setNewPassword(String newPassword) {
		_newPassword = newPassword;
	}

	public String getOldPassword() {
		return _oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		_oldPassword = oldPassword;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _userNameIndex:
			return _userName;
		case _oldPasswordIndex:
			return _oldPassword;
		case _newPasswordIndex:
			return _newPassword;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _userNameIndex:
			info.name = UserNameParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _oldPasswordIndex:
			info.name = OldPasswordParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _newPasswordIndex:
			info.name = NewPasswordParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case _userNameIndex:
			// A non-null value of any type is stored as its toString text.
			_userName = value == null ? null : value.toString();
			break;
		case _oldPasswordIndex:
			_oldPassword = value == null ? null : value.toString();
			break;
		case _newPasswordIndex:
			_newPassword = value == null ? null : value.toString();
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
