package com.renvaro.common;

public class QualifiedUserName {
	private String _userName="";
	private String _domain="";

	public QualifiedUserName(String value) {
		parseUserName(value);
	}

	public QualifiedUserName(String userName, String domain) {
		_userName = userName;
		_domain = domain;
	}

	/**
	 * The text is parsed before comparing, so "bob@d" equals "D\BOB".
	 */
	public boolean equalsUsernameString(String value) {
		return this.equals(new QualifiedUserName(value));
	}

	private void parseUserName(String value) {
		int pos = value.indexOf("\\");
		if (pos >= 0) {
			_domain = value.substring(0, pos);
			_userName = value.substring(pos + 1);
		} else {
			int atPos = value.indexOf("@");
			if (atPos >= 0) {
				_userName = value.substring(0, atPos);
				_domain = value.substring(atPos + 1);
			} else {
				// Text with no separator becomes the user name with an empty domain.
				_userName = value;
				_domain = "";
			}
		}
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String value) {
		_userName = value;
	}

	public String getDomain() {
		return _domain;
	}

	public void setDomain(String value) {
		_domain = value;
	}

	public boolean hasDomain() {
		return !StringUtility.isNullOrEmpty(_domain);
	}

	@Override
	public String toString() {
		return StringUtility.isNullOrEmpty(_domain) ? _userName : _domain + "\\" + _userName;
	}

	public String asUserPrincipleName() {
		return StringUtility.isNullOrEmpty(_domain) ? _userName : _userName + "@" + _domain;
	}

	@Override
	public boolean equals(Object obj) {
		boolean res = (obj instanceof QualifiedUserName);
		if (res) {
			QualifiedUserName u = (QualifiedUserName) obj;
			res = _userName.equalsIgnoreCase(u.getUserName()) && _domain.equalsIgnoreCase(u.getDomain());
		}
		return res;
	}

	@Override
	public int hashCode() {
		// Upper-casing toString gives names that differ only in case the same hash, which keeps
		// hashCode in line with the case-insensitive equals.
		return this.toString().toUpperCase().hashCode();
	}
}
