/*
 * Evaluates a comparison between the values of two valued form items, with the enum constant
 * choosing the comparison. Equality falls back to a case-insensitive match of the values' string
 * forms, ordering operators convert both values to BigDecimal, and text operators work on
 * lower-cased string forms. A missing item or value makes every operator return false, the negated
 * ones included.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.structure.IValuedFormItem;

import java.math.BigDecimal;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public enum ConditionOperator {
	Equal, NotEqual, Greater, Less, GreaterOrEqual, LessOrEqual, Contains, DoesNotContain, StartsWith, DoesNotStartWith, EndsWith, DoesNotEndWith;

	public boolean checkCondition(IValuedFormItem formItem, IValuedFormItem comparisonFormItem) {

		if (formItem == null || comparisonFormItem == null)
			return false;

		Object value = formItem.getValueObject();
		Object operand = comparisonFormItem.getValueObject();
		if (value == null || operand == null)
			return false;

		boolean result = false;
		switch (this) {
			case Equal:
				// True when the objects are the same, equal by equals, or the same as strings
				// ignoring case, so Integer 5 and the String "5" compare equal.
				result = value == operand || value.equals(operand) || equalAsCaseInsensitiveStrings(value, operand);
				break;
			case NotEqual:
				// The exact negation of Equal for non-null values.
				result = value != operand && !value.equals(operand) && !equalAsCaseInsensitiveStrings(value, operand);
				break;
			case Greater:
			case GreaterOrEqual:
			case Less:
			case LessOrEqual:
				// Dates compare by epoch millis and times by millis of day; anything else must
				// parse as a double, so a non-numeric string throws NumberFormatException here.
				// Example: "10" against "9.5" compares 10 with 9.5, so Greater is true, where
				// comparing the strings would give the opposite.
				BigDecimal typeSpecificValueAsDecimal = getComparisonValueForValueObject(value);
				BigDecimal typeSpecificOperandAsDecimal = getComparisonValueForValueObject(operand);
				int comparison = typeSpecificValueAsDecimal.compareTo(typeSpecificOperandAsDecimal);
				switch (this) {
					case Greater:
						// BigDecimal.compareTo returns only -1, 0 or 1, so testing for 1 and -1
						// gives strict greater and strict less.
						result = comparison == 1 ? true : false;
						break;
					case GreaterOrEqual:
						result = comparison >= 0 ? true : false;
						break;
					case Less:
						result = comparison == -1 ? true : false;
						break;
					case LessOrEqual:
						result = comparison <= 0 ? true : false;
						break;
				}
				break;
			case Contains:
			case DoesNotContain:
			case StartsWith:
			case DoesNotStartWith:
			case EndsWith:
			case DoesNotEndWith:
				// Locale.ENGLISH keeps lower-casing independent of the default locale; for
				// example, "Hello World" Contains "WORLD" is true.
				String valueAsString = value.toString().toLowerCase(Locale.ENGLISH);
				String operandAsString = operand.toString().toLowerCase(Locale.ENGLISH);
				switch (this) {
					case Contains:
						result = valueAsString.contains(operandAsString) ? true : false;
						break;
					case DoesNotContain:
						result = !valueAsString.contains(operandAsString) ? true : false;
						break;
					case StartsWith:
						result = valueAsString.startsWith(operandAsString) ? true : false;
						break;
					case DoesNotStartWith:
						result = !valueAsString.startsWith(operandAsString) ? true : false;
						break;
					case EndsWith:
						result = valueAsString.endsWith(operandAsString) ? true : false;
						break;
					case DoesNotEndWith:
						result = !valueAsString.endsWith(operandAsString) ? true : false;
						break;
				}
				break;
		}

		return result;
	}

	/**
	 * Fetches a value for comparison purposes, according to the type of the supplied
	 * valueObject.
	 *
	 * Dates and times are compared by their milliseconds; any other value is parsed
	 * from its string form as a number.
	 * 
	 * @param valueObject the value to convert
	 * @return the value as a decimal suitable for comparison
	 */
	private static BigDecimal getComparisonValueForValueObject(Object valueObject) {
		// Mixed kinds, such as a DateTime against a numeric string, compare the millis with the
		// plain number.
		if (valueObject instanceof DateTime)
			return new BigDecimal(((DateTime) valueObject).getMillis());
		else if (valueObject instanceof LocalTime)
			return new BigDecimal(((LocalTime) valueObject).getMillisOfDay());
		else
			return new BigDecimal(Double.parseDouble((valueObject.toString())));
	}

	private static boolean equalAsCaseInsensitiveStrings(Object value, Object comparisonValue) {
		return value.toString().toLowerCase(Locale.ENGLISH).equals(comparisonValue.toString().toLowerCase(Locale.ENGLISH));
	}

}
