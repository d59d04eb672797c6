package com.renvaro.forms.formelements.utils;

/**
 * A provider for latitude and longitude readings.
 */
public interface ILocationProvider {
	/**
	 * Called when information is required upon a location.
	 *
	 * @param locationSourceName
	 *            the name of the source of location data. This is either a
	 *            predefined location or a GPS reading for example.
	 * @return an array containing the latitude and longitude, in that order.
	 */
	double[] getLocation(String locationSourceName);

	/**
	 * The name used when an operator pre-defines a location.
	 */
	String PREDEF_LOCATION = "Predefined";
}
