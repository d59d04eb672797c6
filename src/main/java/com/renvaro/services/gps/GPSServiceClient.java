/*
 * Sends a list of operative GPS coordinates to the remote service as one SOAP call. The
 * list-taking method wraps the list in an OperativeGpsCoordinateArray and sets it on a new
 * InsertOperativesCoordinatesRequest. It then builds an envelope from that request with the
 * inherited createEnvelope and passes the envelope and the request's SOAP action to the
 * two-argument overload, which hands both to the inherited invoke. The URL, keep-alive flag and
 * credentials given to the constructor all go to WcfClientBase.
 */
package com.renvaro.services.gps;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class GPSServiceClient extends WcfClientBase implements IGPSService {
	/**
	 * Data-contract namespace that each OperativeGpsCoordinate property and each array item is
	 * written under.
	 */
	static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";

	public GPSServiceClient(URL url, boolean keepAliveHttps, String userName, String passToken) {
		super(url, keepAliveHttps, userName, passToken);
	}

	@Override
	public void insertOperativesCoordinates(List<OperativeGpsCoordinate> coordinates) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		InsertOperativesCoordinatesRequest request = new InsertOperativesCoordinatesRequest();

		request.setGPSCoordinates(new OperativeGpsCoordinateArray(coordinates));

		insertOperativesCoordinates(createEnvelope(request), request.getSoapAction());
	}

	/**
	 * Lets a caller send an envelope it built itself; nothing is returned, and every exception
	 * from invoke reaches the caller unchanged.
	 */
	public void insertOperativesCoordinates(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		invoke(envelope, soapAction);
	}
}
