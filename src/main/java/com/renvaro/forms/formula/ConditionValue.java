/*
 * Holds the right-hand side of a formula condition as its kind and its raw string, set once in the
 * constructor with no setters; FormulaCondition builds it from a Value element.
 */
package com.renvaro.forms.formula;

public class ConditionValue {

	//----Types-----------------------------------------------------------------------------------------

	public enum ConditionValueType {
		/**
		 * Matched by valueOf against the element's type attribute, so the names must match
		 * exactly.
		 */
		Constant, FormItem, Calculation
	}

	//----Constructors----------------------------------------------------------------------------------

	public ConditionValue(ConditionValueType type, String value) {
		valueType = type;
		this.value = value;
	}

	//----Fields----------------------------------------------------------------------------------------

	private ConditionValueType valueType;
	private String value;

	//----Properties------------------------------------------------------------------------------------

	public ConditionValueType getType() {
		return valueType;
	}

	public String getValue() {
		return value;
	}

}
