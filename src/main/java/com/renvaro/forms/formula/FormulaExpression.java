/*
 * Immutable holder for a script's text, its language name and whether it spans several lines, with
 * a plain getter for each.
 */
package com.renvaro.forms.formula;

public class FormulaExpression {
    private String language;
    private boolean isMultline;
    private String expression;

    public FormulaExpression(String language, boolean isMultline, String expression) {
        this.language = language;
        this.isMultline = isMultline;
        this.expression = expression;
    }

    public String getLanguage() {
        return language;
    }

    public String getExpression() {
        return expression;
    }

    public boolean isMultiline() {
        return isMultline;
    }
}
