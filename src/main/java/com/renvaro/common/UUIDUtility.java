package com.renvaro.common;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 
 * The UUIDUtility class provides commonly used utility methods for managing UUID's
 *
 */
public final class UUIDUtility
{
	/**
	 * Represents an empty UUID, 00000000-0000-0000-0000-000000000000
	 */
	public final static UUID Empty = UUID.fromString("00000000-0000-0000-0000-000000000000");

	/**
	 * Retrieve a UUID value from a named property within json data
	 * <p>
	 * If the property is null or empty the empty UUID is returned instead
	 * </p>
	 * 
	 * @param data The Json data to retrieve the UUID value from
	 * @param name The name of the property containing the UUID value
	 * @return A UUID instance or the UUID#Empty instance if the property is empty
	 */
	public static UUID fromJson(JSONObject data, String name)
	{
		String value;
		// A JSON null and a missing name both give null here, so both end up as the Empty UUID.
		if (data.isNull(name) == true)
			value = null;
		else
			value = data.optString(name);
		if (StringUtility.isNullOrEmpty(value) == true)
		{
			return Empty;
		}
		else
		{
			// A non-empty value that is not in UUID form makes UUID.fromString throw
			// IllegalArgumentException.
			return UUID.fromString(value);
		}
	}

	/**
	 * Transforms a nullable UUID into a string, a null UUID or one whose string form is "0000-0000" is converted into
	 * 00000000-0000-0000-0000-000000000000
	 * 
	 * @param value The UUID instance to transform to a string
	 * @return A representation of the UUID as a string
	 */
	public static String convertToString(UUID value)
	{
		// A null UUID gives the full-length zero form shown in the doc comment.
		String result = "00000000-0000-0000-0000-000000000000";
		if (value != null)
		{
			result = value.toString();
			if (result.equals("0000-0000"))   // Special case for the short empty form
			{
				result = "00000000-0000-0000-0000-000000000000";
			}
		}

		return result;
	}
}
