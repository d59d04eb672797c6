/*
 * Holds the left-hand operand of a formula condition as its kind and its raw string, set once in
 * the constructor with no setters; FormulaCondition builds it from an Operand element.
 */
package com.renvaro.forms.formula;

public class ConditionOperand {

	// ----Types-----------------------------------------------------------------------------------------

	public enum ConditionOperandType {
		/**
		 * Parsing uses valueOf on the element's type attribute, so the XML must spell these names
		 * exactly.
		 */
		FormItem, FormItemValueCheck, Calculation
	}

	// ----Constructors----------------------------------------------------------------------------------

	public ConditionOperand(ConditionOperandType type, String value) {
		operandType = type;
		this.value = value;
	}

	// ----Fields----------------------------------------------------------------------------------------

	private ConditionOperandType operandType;
	private String value;

	// ----Properties------------------------------------------------------------------------------------

	public ConditionOperandType getType() {
		return operandType;
	}

	public String getValue() {
		return value;
	}

}
