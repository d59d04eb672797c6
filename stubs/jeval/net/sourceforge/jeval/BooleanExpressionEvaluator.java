/*
 * Stand-in for net.sourceforge.jeval.BooleanExpressionEvaluator, which the app uses but the served
 * jeval 0.9.4 does not contain. Written from its callers (Application, FormulaRunner); it hands the
 * work on to jeval's own Evaluator.
 */
package net.sourceforge.jeval;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates a formula summary after its condition names have been replaced by true or false, for
 * example "true && !false" or "true and (false or not false)". The words true, false, and, or and
 * not (any case) are accepted as well as jeval's 1, 0, &&, || and !. An empty expression is false.
 */
public class BooleanExpressionEvaluator implements IBooleanEvaluator {
    private static final Pattern WORD = Pattern.compile("(?i)\\b(true|false|and|or|not)\\b");

    @Override
    public boolean evaluate(String expression) throws BooleanEvaluationException {
        if (expression == null || expression.trim().length() == 0) {
            return false;
        }

        String jevalExpression = toJevalSyntax(expression);
        try {
            // A new Evaluator per call: jeval's keeps parse state, and formulas run on several
            // threads.
            return new Evaluator().getBooleanResult(jevalExpression);
        } catch (EvaluationException e) {
            throw new BooleanEvaluationException("Cannot evaluate \"" + expression + "\"", e);
        }
    }

    /**
     * jeval's Evaluator takes 1 and 0 for true and false, and only the symbolic operators.
     */
    private static String toJevalSyntax(String expression) {
        Matcher matcher = WORD.matcher(expression);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group(1).toLowerCase();
            String replacement;
            if (word.equals("true")) {
                replacement = "1";
            } else if (word.equals("false")) {
                replacement = "0";
            } else if (word.equals("and")) {
                replacement = "&&";
            } else if (word.equals("or")) {
                replacement = "||";
            } else {
                replacement = "!";
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
