package com.renvaro.forms.javascript;

import com.renvaro.forms.formula.RuntimeFormula;
import com.renvaro.forms.structure.FormDataContainer;

/**
 * Represents a form context for the javascript evaluator.
 */
public class JavascriptFormContext {

    /**
     * Both fields are fixed at construction and never replaced.
     */
    private FormDataContainer container;
    private RuntimeFormula runtimeFormula;

    /**
     * Creates a new JavascriptFormContext.
     *
     * @param container       The data container to base operations on.
     * @param runtimeFormula  The runtime formula for this context.
     */
    public JavascriptFormContext(FormDataContainer container, RuntimeFormula runtimeFormula) {
        this.container = container;
        this.runtimeFormula = runtimeFormula;
    }

    /**
     * Retrieves the form container.
     *
     * @return The form container.
     */
    public FormDataContainer getContainer() {
        return container;
    }

    /**
     * Returns the formula given to the constructor, which does not check for null.
     */
    public RuntimeFormula getRuntimeFormula() {
        return runtimeFormula;
    }
}
