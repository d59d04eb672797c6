/*
 * Describes the parameterless GetEnvironment call, supplying only the operation name to the base
 * request and the SOAP action for the call.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfRequestBase;

public class GetEnvironmentRequest extends WcfRequestBase {
    private static final String Action = "GetEnvironment";
    private static final String SoapAction = "http://tempuri.org/IDiscoveryService/GetEnvironment";

    public GetEnvironmentRequest() {
        super("GetEnvironment");
    }

    @Override
	public String getSoapAction() {
        return SoapAction;
    }
}
