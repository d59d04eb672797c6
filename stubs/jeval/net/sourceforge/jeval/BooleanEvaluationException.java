/*
 * Stand-in for net.sourceforge.jeval.BooleanEvaluationException, which the app uses but the served
 * jeval 0.9.4 does not contain. Written from its callers (FormulaRunner).
 */
package net.sourceforge.jeval;

/**
 * Thrown when a boolean expression cannot be evaluated.
 */
public class BooleanEvaluationException extends Exception {
    private static final long serialVersionUID = 1L;

    public BooleanEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
