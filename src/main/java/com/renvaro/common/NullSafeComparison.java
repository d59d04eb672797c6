package com.renvaro.common;

/**
 * Compares two objects that may be null
 */
public class NullSafeComparison {
	/**
	 * Holds static helpers only, so no instances are made.
	 */
	private NullSafeComparison() {
	}

	/**
	 * Returns true if both arguments are null, or if both are not null and
	 * equal to each other.
	 * <p>
	 * 
	 * @param obj1 An object
	 * @param obj2 An object
	 * @return True if both arguments are null, or if both are not null and
	 *         equal to each other
	 */
	public static boolean isEqual(Object obj1, Object obj2) {
		// True when exactly one argument is null; the equals call below is reached only with both
		// non-null.
		if ((obj1 == null) != (obj2 == null)) {
			return false;
		} else if (obj1 == null && obj2 == null) {
			return true;
		} else {
			return obj1.equals(obj2);
		}
	}
}
