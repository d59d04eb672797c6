/*
 * Describes one outcome of a formula: an optional boolean expression over condition names, the
 * value to write when it holds, and start and final flags. createSummaryFromXml builds a summary
 * from a Summary element, reading the flags from attributes and the Expression and Value entries
 * from its direct child elements.
 */
package com.renvaro.forms.formula;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormulaSummary {

    private String expression;
    private SummaryValue value;
    private boolean isStart;
    private boolean isFinal;

    public FormulaSummary(boolean isStart, boolean isFinal) {
        this.isStart = isStart;
        this.isFinal = isFinal;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public String getExpression() {
        return expression;
    }

    public SummaryValue getValue() {
        return value;
    }

    protected static final String XML_ELEMENT_NAME_SUMMARY = "Summary";
    private static final String XML_ELEMENT_NAME_EXPRESSION = "Expression";
    private static final String XML_ATTRIB_NAME_TYPE = "type";
    private static final String XML_ATTRIB_NAME_FINAL = "isFinal";
    private static final String XML_ATTRIB_NAME_START = "isStart";
    private static final String XML_ELEMENT_NAME_VALUE = "Value";

    /**
     * A missing flag attribute reads as an empty string, which parses to false. If a child element
     * appears more than once the last one wins, and with no Value child the summary's value stays
     * null. The Value element's type attribute must match a SummaryValueType constant name
     * exactly, or valueOf throws IllegalArgumentException.
     */
    protected static FormulaSummary createSummaryFromXml(Element xmlSummary) {

        String isStartAttrib = xmlSummary.getAttribute(XML_ATTRIB_NAME_START);
        String isFinalAttrib = xmlSummary.getAttribute(XML_ATTRIB_NAME_FINAL);
        boolean isStart = Boolean.parseBoolean(isStartAttrib);
        boolean isFinal = Boolean.parseBoolean(isFinalAttrib);

        FormulaSummary summary = new FormulaSummary(isStart, isFinal);

        NodeList nodes = xmlSummary.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                Element child = (Element) nodes.item(i);
                if (child.getNodeName().equals(XML_ELEMENT_NAME_EXPRESSION)) {
                    summary.expression = child.getTextContent();

                } else if (child.getNodeName().equals(XML_ELEMENT_NAME_VALUE)) {
                    SummaryValue.SummaryValueType type = SummaryValue.SummaryValueType.valueOf(child.getAttribute(XML_ATTRIB_NAME_TYPE));
                    String value = child.getTextContent();

                    summary.value = new SummaryValue(type, value);
                }

            }

        }

        return summary;
    }

}
