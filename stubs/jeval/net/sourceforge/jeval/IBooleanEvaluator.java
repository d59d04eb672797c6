/*
 * Stand-in for net.sourceforge.jeval.IBooleanEvaluator, which the app uses but the served jeval
 * 0.9.4 does not contain. Written from its callers (BooleanEvaluatorFactory, FormulaRunner).
 */
package net.sourceforge.jeval;

/**
 * Evaluates a boolean expression such as "true && !false".
 */
public interface IBooleanEvaluator {
    boolean evaluate(String expression) throws BooleanEvaluationException;
}
