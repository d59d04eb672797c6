/*
 * Holds a list of coordinates and serializes it as ArrayOfOperativeGpsCoordinate. The three
 * overrides tell WcfSoapObjectCollection that each element is an OperativeGpsCoordinate, written
 * under that element name in the GPS namespace. The second constructor hands an existing list to
 * the base class.
 */
package com.renvaro.services.gps;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

import java.util.List;

public class OperativeGpsCoordinateArray extends WcfSoapObjectCollection<OperativeGpsCoordinate> implements List<OperativeGpsCoordinate> {
	public static final String Name = "ArrayOfOperativeGpsCoordinate";

	public OperativeGpsCoordinateArray() {
		super(Name);
	}

	public OperativeGpsCoordinateArray(List<OperativeGpsCoordinate> input) {
		super(Name, input);
	}

	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return OperativeGpsCoordinate.class;
	}

	@Override
	protected String getItemName() {
		return OperativeGpsCoordinate.Name;
	}

	@Override
	protected String getItemNamespace() {
		return GPSServiceClient.Namespace;
	}
}
