/*
 * Holds one named, typed calculation of a formula and its JavaScript expressions, parsed from a
 * Calculation element. Parsing walks into Expressions containers only and keeps Expression
 * elements whose language attribute is exactly JavaScript, skipping other languages and all other
 * elements. getExpression then returns the first kept expression, or null when there is none.
 */
package com.renvaro.forms.formula;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormulaCalculation {

	protected static final String XML_ELEMENT_NAME_EXPRESSIONS = "Expressions";

	protected static final String XML_ELEMENT_NAME_CALCULATION = "Calculation";

	private static final String LANGUAGE_JAVASCRIPT = "JavaScript";

	protected static final String XML_ELEMENT_NAME_EXPRESSION = "Expression";

	private static final String XML_ATTRIB_NAME_TYPE = "type";
	private static final String XML_ATTRIB_NAME_NAME = "name";
	private static final String XML_ATTRIB_NAME_LANGUAGE = "language";
	private static final String XML_ATTRIB_NAME_MULTILINE = "isMultiline";

	private String name;
	private ValueDataType type;

	/**
	 * Filled only by the parser, so it holds JavaScript expressions in document order.
	 */
	private List<FormulaExpression> expressions = new ArrayList<FormulaExpression>();

	private FormulaCalculation(String name, ValueDataType dataType) {
		this.name = name;
		type = dataType;
	}

	public String getName() {
		return name;
	}

	public FormulaExpression getExpression() {
		for (FormulaExpression expression : expressions) {
			if (LANGUAGE_JAVASCRIPT.equals(expression.getLanguage()))
				return expression;
		}
		return null;
	}

	public ValueDataType getType() {
		return type;
	}

	protected static FormulaCalculation createCalculationFromXml(Element calculationElement) {
		String name = calculationElement.getAttribute(XML_ATTRIB_NAME_NAME);
		// valueOf throws IllegalArgumentException for a missing or unknown type attribute, while a
		// missing name becomes an empty string, as getAttribute returns.
		ValueDataType type = ValueDataType.valueOf(calculationElement.getAttribute(XML_ATTRIB_NAME_TYPE));
		FormulaCalculation calc = new FormulaCalculation(name, type);

		//Recursively process all children until we find our top-level elements.
		populateCalculationFromChildElement(calc, calculationElement);

		return calc;
	}

	private static void populateCalculationFromChildElement(FormulaCalculation calc, Element parentElement) {
		NodeList children = parentElement.getChildNodes();
		for (int cIndex = 0; cIndex < children.getLength(); cIndex++)
			if (children.item(cIndex) instanceof Element) {
				Element child = (Element) children.item(cIndex);
				// Recursion is opt-in: only an Expressions element is walked into, so Expression
				// elements nested inside any other element are never found.
				boolean dontRecurse = true;
				if (child.getNodeName().equals(XML_ELEMENT_NAME_EXPRESSIONS)) {
					dontRecurse = false;
				} else if (child.getNodeName().equals(XML_ELEMENT_NAME_EXPRESSION)) {
					// We only deal with JavaScript expressions.
					String language = child.getAttribute(XML_ATTRIB_NAME_LANGUAGE);
					if (!LANGUAGE_JAVASCRIPT.equals(language)) {
						continue;
					}
					// A missing isMultiline attribute, or any value other than true, parses as
					// false.
					boolean isMultiline = Boolean.parseBoolean(child.getAttribute(XML_ATTRIB_NAME_MULTILINE));
					// getTextContent returns all of the element's text, surrounding whitespace
					// included, as the code.
					String code = child.getTextContent();
					FormulaExpression newExpression = new FormulaExpression(language, isMultiline, code);
					calc.expressions.add(newExpression);
				}
				if (!dontRecurse) {
					populateCalculationFromChildElement(calc, child);
				}
			}
	}

}
