/*
 * Holds a formula for one property of a target: lists of calculations, conditions and summaries
 * plus a data type, id and enabled flag. createFormulaFromXml builds it by walking the Formula
 * element's children recursively, and section elements set parsingFocus so that each entry element
 * goes to its own class's factory. The id is kept as a UUID but is written to and read from XML
 * without dashes. A formula can also hold one RuntimeFormula created for a form data container,
 * which clearRuntimeFormula cleans up.
 */
package com.renvaro.forms.formula;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.structure.FormDataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Formula implements Cloneable {

	/**
	 * One value for each section element; an entry element is accepted only when it matches the
	 * current section.
	 */
	private enum ParsingFocus {
		CALCULATIONS, CONDITIONS, SUMMARIES
	}

	public static final String XML_ELEMENT_NAME_FORMULA = "Formula";

	private static final String XML_ELEMENT_NAME_CALCULATIONS = "Calculations";
	private static final String XML_ELEMENT_NAME_CONDITIONS = "Conditions";
	private static final String XML_ELEMENT_NAME_SUMMARIES = "Summaries";

	private static final String XML_ATTRIB_NAME_ID = "id";
	private static final String XML_ATTRIB_NAME_TYPE = "type";
	private static final String XML_ATTRIB_NAME_PROPERTY = "propertyName";
	private static final String XML_ATTRIB_NAME_ENABLED = "enabled";

	/**
	 * The section most recently entered while this formula's XML is parsed. Each formula keeps its
	 * own, so form definitions parsed on different threads at once cannot mix their sections.
	 */
	private ParsingFocus parsingFocus;

	private List<FormulaCalculation> calculations;
	private List<FormulaCondition> conditions;
	private List<FormulaSummary> summaries;
	private ValueDataType type;
	private String propertyName;
	private IFormulaTarget formulaTarget;
	private UUID id;
	private boolean enabled;
	private RuntimeFormula runtimeFormula;

	// ----Constructors----------------------------------------------------------------------------------

	public Formula(IFormulaTarget formulaTarget, String propertyName, UUID id) {
		calculations = new ArrayList<FormulaCalculation>();
		conditions = new ArrayList<FormulaCondition>();
		summaries = new ArrayList<FormulaSummary>();
		this.propertyName = propertyName;
		this.formulaTarget = formulaTarget;
		this.id = id;
	}

	// ----Methods---------------------------------------------------------------------------------------

	@Override
	public Formula clone() {

		// The copy gets new lists that hold the same calculation, condition and summary objects,
		// so the entries themselves are shared with this formula.
		Formula newFormula = new Formula(formulaTarget, propertyName, id);
		newFormula.type = type;
		newFormula.calculations.addAll(calculations);
		newFormula.conditions.addAll(conditions);
		newFormula.summaries.addAll(summaries);
		newFormula.setEnabled(isEnabled());

		return newFormula;
	}

	protected List<FormulaCalculation> getCalculations() {
		return calculations;
	}

	/**
	 * Linear search that returns the first calculation whose name equals the given one, or null
	 * when none matches.
	 */
	protected FormulaCalculation getCalculationByName(String name) {
		FormulaCalculation requiredCalc = null;
		for (FormulaCalculation calc : calculations) {
			if (calc.getName().equals(name)) {
				requiredCalc = calc;
				break;
			}
		}
		return requiredCalc;
	}

	protected List<FormulaCondition> getConditions() {
		return conditions;
	}

	protected List<FormulaSummary> getSummaries() {
		return summaries;
	}

	protected ValueDataType getType() {
		return type;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public String getName() {
		// Example: a dashed UUID becomes its 32 hex digits, the form that toXml writes and
		// createFormulaFromXml expects.
		return getId().toString().replace("-", "");

	}

	public RuntimeFormula createRuntimeFormula(String runtimeFormName, IFormulaTarget formulaTarget,
			FormDataContainer container) {
		// The new runtime formula replaces any stored reference, and only clearRuntimeFormula
		// calls cleanup on it.
		runtimeFormula = new RuntimeFormula(this, formulaTarget, container);
		return runtimeFormula;
	}

	public void clearRuntimeFormula() {
		// Calling this again, or before any runtime formula exists, does nothing more than leave
		// the field null.
		if (runtimeFormula != null)
			runtimeFormula.cleanup();

		runtimeFormula = null;
	}

	public Element toXml(Document document) {
		//	<Formula id="" propertyName="" enabled="true|false">
		Element ele = document.createElement(XML_ELEMENT_NAME_FORMULA);
		ele.setAttribute(XML_ATTRIB_NAME_ID, getName());
		ele.setAttribute(XML_ATTRIB_NAME_PROPERTY, getPropertyName());
		ele.setAttribute(XML_ATTRIB_NAME_ENABLED, Boolean.toString(isEnabled()));

		return ele;
	}

	public static Formula createFormulaFromXml(IFormulaTarget formulaTarget, Element formulaElement) {
		// Extract the property values
		String propertyName = formulaElement.getAttribute(XML_ATTRIB_NAME_PROPERTY);
		String idStr = formulaElement.getAttribute(XML_ATTRIB_NAME_ID);
		String enabledStr = formulaElement.getAttribute(XML_ATTRIB_NAME_ENABLED);
		String typeStr = formulaElement.getAttribute(XML_ATTRIB_NAME_TYPE);

		UUID id = UUID.fromString("00000000-0000-0000-0000-000000000000");
		// An id that is empty or not exactly 32 characters is rejected before the dashes go back
		// in; a 32-character string that is not hex still fails inside UUID.fromString.
		if (StringUtility.isNullOrEmpty(idStr) || idStr.length() != 32) {
			throw new IllegalArgumentException("Invalid Formula Element: missing name");
		} else {
			// The id is stored without dashes, so put them back before parsing
			idStr = idStr.substring(0, 8) + "-" + idStr.substring(8, 12) + "-" + idStr.substring(12, 16) + "-"
					+ idStr.substring(16, 20) + "-" + idStr.substring(20, 32);
			id = UUID.fromString(idStr);
		}
		if (StringUtility.isNullOrEmpty(propertyName)) {
			throw new IllegalArgumentException("Invalid Formula Element: missing propertyName");
		}
		// A missing enabled attribute, or any value other than true ignoring case, yields null
		// instead of a formula, so callers must handle null. The id and propertyName checks run
		// first and still throw for a disabled formula.
		if (StringUtility.isNullOrEmpty(enabledStr) || !Boolean.parseBoolean(enabledStr)) {
			return null;
		}

		Formula result = new Formula(formulaTarget, propertyName, id);
		// valueOf throws IllegalArgumentException when the type attribute is missing or is not a
		// ValueDataType name, because getAttribute returns an empty string for a missing
		// attribute.
		result.type = ValueDataType.valueOf(typeStr);

		//Recursively process all children until we find our top-level elements.
		populateFormulaFromChildElement(result, formulaElement);

		// A parsed formula needs at least one summary; calculations and conditions may be empty.
		if (result.getSummaries().size() == 0) {
			throw new IllegalStateException("No summaries found");
		}
		return result;
	}

	private static void populateFormulaFromChildElement(Formula formula, Element parentElement) {
		NodeList children = parentElement.getChildNodes();
		for (int cIndex = 0; cIndex < children.getLength(); cIndex++)
			if (children.item(cIndex) instanceof Element) {
				Element child = (Element) children.item(cIndex);
				// Section elements are walked into, while entry elements are parsed whole by their
				// own factory and not walked further.
				boolean dontRecurse = false;
				// The focus set here stays in force for later siblings and descendants until
				// another section element changes it; for example, a Calculation met while the
				// focus is CONDITIONS falls through to the exception below.
				if (child.getNodeName().equals(XML_ELEMENT_NAME_CALCULATIONS)) {
					formula.parsingFocus = ParsingFocus.CALCULATIONS;
				} else if (child.getNodeName().equals(XML_ELEMENT_NAME_CONDITIONS)) {
					formula.parsingFocus = ParsingFocus.CONDITIONS;
				} else if (child.getNodeName().equals(XML_ELEMENT_NAME_SUMMARIES)) {
					formula.parsingFocus = ParsingFocus.SUMMARIES;
				} else if (formula.parsingFocus == ParsingFocus.CALCULATIONS
						&& child.getNodeName().equals(FormulaCalculation.XML_ELEMENT_NAME_CALCULATION)) {
					FormulaCalculation newCalculation = FormulaCalculation.createCalculationFromXml(child);
					formula.calculations.add(newCalculation);
					dontRecurse = true;
				} else if (formula.parsingFocus == ParsingFocus.CONDITIONS
						&& child.getNodeName().equals(FormulaCondition.XML_ELEMENT_NAME_CONDITION)) {
					FormulaCondition newCondition = FormulaCondition.createConditionFromXml(child);
					formula.conditions.add(newCondition);
					dontRecurse = true;
				} else if (formula.parsingFocus == ParsingFocus.SUMMARIES
						&& child.getNodeName().equals("Summary")) {
					FormulaSummary newSummary = FormulaSummary.createSummaryFromXml(child);
					formula.summaries.add(newSummary);
					dontRecurse = true;
				} else {
					// Any element that is neither a section nor an entry matching the current
					// focus stops parsing.
					throw new IllegalArgumentException(
							"Unexpected XML element within formula  of type " + child.getNodeName());
				}
				if (!dontRecurse) {
					populateFormulaFromChildElement(formula, child);
				}
			}
	}

}
