/*
 * Holds one named, typed condition of a formula: a left operand, an operator and a right-hand
 * value, parsed from a Condition element by reading its direct Operand, Operator and Value
 * children. Each part's kind comes from an element's type attribute or text through valueOf, so
 * names must match the enum constants exactly.
 */
package com.renvaro.forms.formula;

import com.renvaro.forms.formula.ConditionOperand.ConditionOperandType;
import com.renvaro.forms.formula.ConditionValue.ConditionValueType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormulaCondition {

	//----Constants-------------------------------------------------------------------------------------

	protected static final String XML_ELEMENT_NAME_CONDITION = "Condition";
	private static final String XML_ELEMENT_NAME_OPERAND = "Operand";
	private static final String XML_ELEMENT_NAME_OPERATOR = "Operator";
	private static final String XML_ELEMENT_NAME_VALUE = "Value";

	private static final String XML_ATTRIB_NAME_TYPE = "type";
	private static final String XML_ATTRIB_NAME_NAME = "name";

	//----Fields----------------------------------------------------------------------------------------

	private ConditionOperand operand;
	private ConditionOperator operator;
	private ConditionValue value;
	private String name;
	private ValueDataType type;

	//----Constructors----------------------------------------------------------------------------------

	public FormulaCondition(String name, ValueDataType type) {
		this.name = name;
		this.type = type;
	}

	//----Properties------------------------------------------------------------------------------------

	protected String getName() {
		return name;
	}

	protected ValueDataType getType() {
		return type;
	}

	protected ConditionOperand getOperand() {
		return operand;
	}

	protected ConditionOperator getOperator() {
		return operator;
	}

	protected ConditionValue getValue() {
		return value;
	}

	protected static FormulaCondition createConditionFromXml(Element conditionElement) {
		String name = conditionElement.getAttribute(XML_ATTRIB_NAME_NAME);
		// valueOf throws IllegalArgumentException when the type attribute is missing or is not a
		// ValueDataType name.
		ValueDataType type = ValueDataType.valueOf(conditionElement.getAttribute(XML_ATTRIB_NAME_TYPE));
		FormulaCondition condition = new FormulaCondition(name, type);

		//------------------------------------------------------------------------------------------------
		// Now we will process the children of the condition:
		// the operand, the operator and the value (the right hand operand).
		//------------------------------------------------------------------------------------------------

		NodeList children = conditionElement.getChildNodes();
		// Only direct children are read; unrecognised elements are ignored, and a repeated
		// Operand, Operator or Value element overwrites the earlier one.
		for (int cIndex = 0; cIndex < children.getLength(); cIndex++)
			if (children.item(cIndex) instanceof Element) {
				Element child = (Element) children.item(cIndex);
				if (child.getNodeName().equals(XML_ELEMENT_NAME_OPERAND)) {
					// The operand's kind comes from its type attribute and its raw value from the
					// element's text.
					ConditionOperandType operandType = ConditionOperandType.valueOf(child.getAttribute(XML_ATTRIB_NAME_TYPE));
					String operandValue = child.getTextContent();
					condition.operand = new ConditionOperand(operandType, operandValue);
				} else if (child.getNodeName().equals(XML_ELEMENT_NAME_OPERATOR)) {
					// Enum.valueOf does not trim, so an Operator element whose text is exactly
					// GreaterOrEqual parses, but the same name with surrounding whitespace throws
					// IllegalArgumentException.
					condition.operator = ConditionOperator.valueOf(child.getTextContent());
				} else if (child.getNodeName().equals(XML_ELEMENT_NAME_VALUE)) {
					// This is the right hand operand in the condition.
					ConditionValueType valueType = ConditionValueType.valueOf(child.getAttribute(XML_ATTRIB_NAME_TYPE));
					String rhOperandValue = child.getTextContent();
					condition.value = new ConditionValue(valueType, rhOperandValue);
				}

			}
		return condition;
	}

}
