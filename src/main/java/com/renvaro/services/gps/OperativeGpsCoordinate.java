/*
 * Holds one GPS sample for an operative and exchanges it as the SOAP object
 * OperativeGpsCoordinate. A serializer walks indexes 0 to 8, taking each wire name, namespace and
 * type from getPropertyInfo and each value from getProperty; when reading, it passes each value to
 * setProperty. Latitude, longitude, speed and the timestamp travel as text: getProperty turns them
 * into strings and setProperty parses them back. Accuracy is the one property declared and read as
 * an integer. The name constants, index constants and _count have to stay in step with the three
 * switch methods.
 */
package com.renvaro.services.gps;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class OperativeGpsCoordinate extends WcfSoapObject {
	static final String Name = "OperativeGpsCoordinate";
	/**
	 * Element names on the wire, in the GPS namespace; they must match the names the server
	 * expects exactly.
	 */
	private static final String _accuracyPropertyName = "Accuracy";
	private static final String _dateTimeStampPropertyName = "DateTimeStamp";
	private static final String _jobDataXmlPropertyName = "JobDataXml";
	private static final String _latitudePropertyName = "Latitude";
	private static final String _latitudeTextPropertyName = "LatitudeText";
	private static final String _longitudePropertyName = "Longitude";
	private static final String _longitudeTextPropertyName = "LongitudeText";
	private static final String _operativeNamePropertyName = "OperativeName";
	private static final String _speedPropertyName = "Speed";
	/**
	 * Indexes give the order in which the properties are walked. Adding a field needs a new index,
	 * a case in each of the three switch methods, and a higher _count.
	 */
	private static final int _accuracyIndex = 0;
	private static final int _dateTimeStampIndex = 1;
	private static final int _jobDataXmlIndex = 2;
	private static final int _latitudeIndex = 3;
	private static final int _latitudeTextIndex = 4;
	private static final int _longitudeIndex = 5;
	private static final int _longitudeTextIndex = 6;
	private static final int _operativeNameIndex = 7;
	private static final int _speedIndex = 8;
	/**
	 * Number of properties; getPropertyCount returns it, so valid indexes run from 0 to 8.
	 */
	private static final int _count = 9;
	private int _accuracy;
	private DateTime _dateTimeStamp;
	private String _jobDataXml;
	private double _latitude;
	private String _latitudeText;
	private double _longitude;
	private String _longitudeText;
	private String _operativeName;
	private double _speed;
	
	public OperativeGpsCoordinate() {
		super(OperativeGpsCoordinate.Name);
	}

	public int getAccuracy() {
		return _accuracy;
	}

	public void setAccuracy(int accuracy) {
		_accuracy = accuracy;
	}

	public DateTime getDateTimeStamp() {
		return _dateTimeStamp;
	}

	public void setDateTimeStamp(DateTime dateTimeStamp) {
		_dateTimeStamp = dateTimeStamp;
	}

	public String getJobDataXml() {
		return _jobDataXml;
	}

	public void setJobDataXml(String jobDataXml) {
		_jobDataXml = jobDataXml;
	}

	public double getLatitude() {
		return _latitude;
	}

	public void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public String getLatitudeText() {
		return _latitudeText;
	}

	public void setLatitudeText(String latitudeText) {
		_latitudeText = latitudeText;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setLongitude(double longitude) {
		_longitude = longitude;
	}

	public String getLongitudeText() {
		return _longitudeText;
	}

	public void setLongitudeText(String longitudeText) {
		_longitudeText = longitudeText;
	}

	public String getOperativeName() {
		return _operativeName;
	}

	public void setOperativeName(String operativeName) {
		_operativeName = operativeName;
	}

	public double getSpeed() {
		return _speed;
	}

	public void setSpeed(double speed) {
		_speed = speed;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _accuracyIndex:
			return _accuracy;
		case _dateTimeStampIndex:
			// The timestamp must be set before serializing, because toString is called on the
			// field. Joda writes ISO 8601 text, which DateTime.parse in setProperty reads back.
			return _dateTimeStamp.toString();
		case _jobDataXmlIndex:
			return _jobDataXml;
		case _latitudeIndex:
			// String.valueOf turns 51.5 into "51.5", and very small values into exponent form such
			// as 1.0E-4; Double.parseDouble reads both forms back.
			return String.valueOf(_latitude);
		case _latitudeTextIndex:
			return _latitudeText;
		case _longitudeIndex:
			return String.valueOf(_longitude);
		case _longitudeTextIndex:
			return _longitudeText;
		case _operativeNameIndex:
			return _operativeName;
		case _speedIndex:
			return String.valueOf(_speed);
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _accuracyIndex:
			info.name = _accuracyPropertyName;
			info.namespace = GPSServiceClient.Namespace;
			// Only Accuracy is declared as an integer; every other entry is declared a string,
			// matching the String values that getProperty returns for them.
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case _dateTimeStampIndex:
			info.name = _dateTimeStampPropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _jobDataXmlIndex:
			info.name = _jobDataXmlPropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _latitudeIndex:
			info.name = _latitudePropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _latitudeTextIndex:
			info.name = _latitudeTextPropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _longitudeIndex:
			info.name = _longitudePropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _longitudeTextIndex:
			info.name = _longitudeTextPropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _operativeNameIndex:
			info.name = _operativeNamePropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case _speedIndex:
			info.name = _speedPropertyName;
			info.namespace = GPSServiceClient.Namespace;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case _accuracyIndex:
			// The value is cast to Integer and then unboxed, so a null value throws
			// NullPointerException and a non-Integer value throws ClassCastException.
			_accuracy = (Integer)value;
			break;
		case _dateTimeStampIndex:
			// Expects ISO text like the text getProperty produces.
			_dateTimeStamp = DateTime.parse((String)value);
			break;
		case _jobDataXmlIndex:
			_jobDataXml = (String)value;
			break;
		case _latitudeIndex:
			// Parses text such as "51.5" into 51.5; text that is not a number throws
			// NumberFormatException.
			_latitude = Double.parseDouble((String)value);
			break;
		case _latitudeTextIndex:
			_latitudeText = (String)value;
			break;
		case _longitudeIndex:
			_longitude = Double.parseDouble((String)value);
			break;
		case _longitudeTextIndex:
			_longitudeText = (String)value;
			break;
		case _operativeNameIndex:
			_operativeName = (String)value;
			break;
		case _speedIndex:
			_speed = Double.parseDouble((String)value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
