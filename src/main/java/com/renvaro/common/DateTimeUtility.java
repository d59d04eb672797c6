package com.renvaro.common;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class DateTimeUtility
{
	/**
	 * A missing, JSON null or empty value gives null; otherwise the value is parsed with the pattern.
	 */
	public static DateTime fromJson(JSONObject data, String name, String pattern)
	{
		if (data.isNull(name) == true)
			return null;
		String value = data.optString(name);
		if (StringUtility.isNullOrEmpty(value) == true)
			return null;
		return DateTime.parse(value, DateTimeFormat.forPattern(pattern));
	}
}
