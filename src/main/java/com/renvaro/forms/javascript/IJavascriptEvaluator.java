/*
 * Contract for running formula JavaScript against a form context, with results reported through a
 * FormulaRunner callback, plus a wait for initialisation.
 */
package com.renvaro.forms.javascript;

import com.renvaro.forms.formula.FormulaRunner;

public interface IJavascriptEvaluator {


    void evaluateFormulaScript(JavascriptFormContext context, String javascriptCode, boolean isExpression, FormulaRunner.IFormulaRunnerCallback callback);

    boolean waitForInitialisation();
}
