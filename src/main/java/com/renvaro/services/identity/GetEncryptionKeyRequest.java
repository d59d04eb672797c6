/*
 * Request for GetEncryptionKey, which has no parameters. It supplies only the action name and the
 * SOAP action and defines no indexed properties.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

public class GetEncryptionKeyRequest extends WcfRequestBase {
	private static final String Action = "GetEncryptionKey";
	private static final String SoapAction = "http://tempuri.org/IIdentityService/GetEncryptionKey";
	
	public GetEncryptionKeyRequest() {
		super(GetEncryptionKeyRequest.Action);
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}
}
