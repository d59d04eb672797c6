/*
 * Declares the single GPS operation: upload a list of operative coordinates with no result,
 * reporting failure only through the listed exceptions.
 */
package com.renvaro.services.gps;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;

public interface IGPSService {
	void insertOperativesCoordinates(List<OperativeGpsCoordinate> coordinates) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
