/*
 * Body of the InsertOperativesCoordinates SOAP call. It exposes exactly one property, the
 * coordinate array at index 0, through the indexed getProperty, getPropertyInfo and setProperty
 * methods, and getPropertyCount bounds those indexes at 1. The constructor is protected, so
 * GPSServiceClient builds it from inside the package.
 */
package com.renvaro.services.gps;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class InsertOperativesCoordinatesRequest extends WcfRequestBase {
	private static final String Action = "InsertOperativesCoordinates";
	/**
	 * Returned by getSoapAction and sent alongside the envelope when GPSServiceClient invokes the
	 * call.
	 */
	private static final String SoapAction = "http://tempuri.org/IGPSService/InsertOperativesCoordinates";
	private static final String GPSCoordinatesParameterName = "gpsCoordinates";
	private static final int _gpsCoordinatesIndex = 0;
	private static final int _count = 1;
	private OperativeGpsCoordinateArray _gpsCoordinates;
	
	protected InsertOperativesCoordinatesRequest() {
		super(InsertOperativesCoordinatesRequest.Action);
	}

	/**
	 * Creates an empty array on first use so callers can add to it directly; getProperty reads the
	 * field itself, so it yields null when neither this getter nor the setter has run.
	 */
	public OperativeGpsCoordinateArray getGPSCoordinates() {
		if (_gpsCoordinates == null)
			_gpsCoordinates = new OperativeGpsCoordinateArray();

		return _gpsCoordinates;
	}

	public void setGPSCoordinates(OperativeGpsCoordinateArray gpsCoordinates) {
		_gpsCoordinates = gpsCoordinates;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _gpsCoordinatesIndex:
			return _gpsCoordinates;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _gpsCoordinatesIndex:
			info.name = GPSCoordinatesParameterName;
			// Only name and type are set for this parameter, unlike the coordinate fields, which
			// also carry the GPS namespace.
			info.type = OperativeGpsCoordinateArray.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case _gpsCoordinatesIndex:
			// The conditional gives back value in both branches, and the cast throws
			// ClassCastException for anything other than an OperativeGpsCoordinateArray.
			_gpsCoordinates = (OperativeGpsCoordinateArray)(value == null ? null : value);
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
