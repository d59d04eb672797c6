/*
 * Holds a SummaryValueType together with a string value. Both are set once in the constructor and
 * only read afterwards. Nothing checks either of them for null.
 */
package com.renvaro.forms.formula;

public class SummaryValue {

    private SummaryValueType valueType;

    private String value;


    public SummaryValue(SummaryValueType valueType, String value) {
        this.valueType = valueType;
        this.value = value;
    }

    public SummaryValueType getType() {
        return this.valueType;
    }

    public String getValue() {
        return this.value;
    }

    public enum SummaryValueType {
        Constant,
        FormItem,
        Calculation,
        NoValue
    }
}
