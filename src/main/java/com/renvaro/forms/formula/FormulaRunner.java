/*
 * Evaluates a formula for a target in three stages. Each calculation script goes in turn to the
 * shared script evaluator, and its string result is parsed into a typed value. The named
 * conditions are then tested against those results, form items and constants, and the first
 * summary whose boolean expression holds writes its value into the target through a reflected
 * setter. One process-wide runner is created with the evaluator and fetched through getInstance.
 * getSubscriptionList walks the same definitions to list the form items whose changes matter to a
 * formula, and items are found by plain name or by a two-part reference whose "^" prefix selects
 * the parent container.
 */
package com.renvaro.forms.formula;

import android.os.Looper;
import android.util.Log;

import com.renvaro.common.StringUtility;
import com.renvaro.forms.booleanevaluator.BooleanEvaluatorFactory;
import com.renvaro.forms.javascript.IJavascriptEvaluator;
import com.renvaro.forms.javascript.JavascriptFormContext;
import com.renvaro.forms.structure.FormDataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.IValuedFormItem;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jeval.BooleanEvaluationException;

public class FormulaRunner {

    private final static String TAG = "FormulaRunner";

    private IJavascriptEvaluator jsEvaluator;

    private static FormulaRunner instance;

    private static final ExecutorService formulaThread = Executors.newSingleThreadExecutor();

    /**
     * Must run before any getInstance call; calling it again replaces the runner, and later
     * getInstance calls return the new one.
     */
    public static void createInstance(IJavascriptEvaluator jsEvaluator) {
        instance = new FormulaRunner(jsEvaluator);
    }

    public static FormulaRunner getInstance() {
        // Fails with an error instead of returning null when createInstance has not run yet.
        if (instance == null) {
            throw new IllegalAccessError("No formula runner created yet");
        }
        return instance;
    }

    private FormulaRunner(IJavascriptEvaluator jsEvaluator) {
        this.jsEvaluator = jsEvaluator;
    }

    public void run(Formula formula, IFormulaTarget target, FormDataContainer container, RuntimeFormula runtimeFormula) {
        final FormulaRunnerInstance runnerInstance = new FormulaRunnerInstance(formula, target, container, runtimeFormula);
        // A user's edit arrives on the UI thread, where the script evaluator refuses to run, so a
        // formula with calculations runs there on the formula thread, one formula after another.
        if (!formula.getCalculations().isEmpty() && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            formulaThread.execute(new Runnable() {
                @Override
                public void run() {
                    runnerInstance.run();
                }
            });
        } else {
            // A formula with no calculations needs no script evaluation, so it runs at once on
            // whatever thread called, the UI thread included; off the UI thread the caller blocks
            // until the whole formula finishes.
            runnerInstance.run();
        }
    }

    /**
     * Collects every item referenced by each calculation, by each condition's operand and value,
     * and by each summary whose value is a form item. The same item can appear several times, e.g.
     * once for a calculation that names it and again for a condition that refers to that
     * calculation.
     */
    public List<IValuedFormItem> getSubscriptionList(Formula formula, FormDataContainer container) {

        List<IValuedFormItem> subscribeList = new ArrayList<IValuedFormItem>();
        for (FormulaCalculation formulaCalc : formula.getCalculations()) {
            //from each calculation need to subscribe to all of the items
            subscribeList.addAll(getSubscriptionListFromCalculation(formulaCalc, container));
        }

        for (FormulaCondition condition : formula.getConditions()) {
            subscribeList.addAll(getSubscriptionListFromCondition(condition, formula, container));
        }

        for (FormulaSummary summary : formula.getSummaries()) {
            IValuedFormItem summaryItem = getSubscriptionReqFromSummary(summary, formula, container);
            if (summaryItem != null) {
                subscribeList.add(summaryItem);
            }
        }

        return subscribeList;

    }

    /**
     * Resolves both sides of a condition and hands them to its operator. A calculation side reads
     * calcResults by name, so an unknown name or a failed calculation yields null. A constant side
     * is parsed with the condition's own data type, e.g. Integer and "5" give an Integer 5.
     */
    private boolean testCondition(FormulaCondition condition, FormDataContainer container, Map<String, IValuedFormItem> calcResults) {
        IValuedFormItem operand = null;
        ConditionOperand conditionOperand = condition.getOperand();
        switch (conditionOperand.getType()) {
            case Calculation:
                operand = calcResults.get(conditionOperand.getValue());
                break;
            case FormItem:
                operand = (IValuedFormItem) FormulaRunner.findFormItem(conditionOperand.getValue(), container);
                break;
            // The operand becomes a Boolean constant saying whether the item currently holds a
            // value, so the condition can compare it with true or false.
            case FormItemValueCheck:
                IValuedFormItem formItem = (IValuedFormItem) FormulaRunner.findFormItem(conditionOperand.getValue(), container);
                operand = new GenericConstantValueItem<Boolean>(hasFormItemGotValue(formItem));
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        IValuedFormItem value = null;
        ConditionValue conditionValue = condition.getValue();
        switch (conditionValue.getType()) {
            case Calculation:
                value = calcResults.get(conditionValue.getValue());
                break;
            case Constant:
                value = GenericConstantValueItem.createValueItem(condition.getType(), conditionValue.getValue());
                break;
            case FormItem:
                value = (IValuedFormItem) FormulaRunner.findFormItem(conditionValue.getValue(), container);
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        ConditionOperator conditionOperator = condition.getOperator();
        return conditionOperator.checkCondition(operand, value);
    }

    /**
     * A final summary always passes, so when placed last it acts as the fallback. Otherwise each
     * condition name in the expression, matched as a space-delimited word, is swapped for its
     * result: with C1 true and C2 false, "C1 && C2" becomes "true && false" before the boolean
     * evaluator sees it.
     */
    private boolean testSummary(FormulaSummary summary, FormDataContainer container, Map<String, Boolean> conditionResults) {
        if (summary.isFinal()) {
            return true;
        }
        // Padding with spaces lets names at the very start or end match the space-delimited
        // pattern, and it keeps C1 from matching inside C10.
        String expression = " " + summary.getExpression() + " ";
        for (Map.Entry<String, Boolean> conditionResult : conditionResults.entrySet()) {
            expression = expression.replaceAll(" " + conditionResult.getKey() + " ", " " + Boolean.toString(conditionResult.getValue()) + " ");
        }
        expression = expression.trim();

        try {
            return BooleanEvaluatorFactory.getInstance().evaluate(expression);
        } catch (BooleanEvaluationException e) {
            throw new IllegalArgumentException("Problem parsing boolean string: " + expression, e);
        }

    }

    /**
     * Writes the summary's value by calling a public setter whose single parameter type equals the
     * value's getValueType exactly, so Boolean constants need a setter taking primitive boolean
     * and Double values need one taking Double. NoValue leaves the target untouched, and a null
     * value, such as a missing calculation result, is skipped without error.
     */
    private void setSummaryOnTarget(SummaryValue summaryValue, IFormulaTarget target, FormDataContainer container, Formula formula, Map<String, IValuedFormItem> calcResults) {

        IValuedFormItem value = null;

        switch (summaryValue.getType()) {
            case Calculation:
                value = calcResults.get(summaryValue.getValue());
                break;
            case Constant:
                value = GenericConstantValueItem.createValueItem(formula.getType(), summaryValue.getValue());
                break;
            case FormItem:
                value = (IValuedFormItem) FormulaRunner.findFormItem(summaryValue.getValue(), container);
                break;
            case NoValue:
                return;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        if (value != null) {
            Class<?> localClass = value.getValueType();
            String methodName = null;
            try {

                // We don't have access to the local variable field names, so we get the property name used within the
                // binding, e.g. "MyBool" to derive the name of the setter method "setMyBool".
                // As an extra, we strip off an "Is" prefix if present, e.g. from "IsMyBool" to get the same method.
                String varName = formula.getPropertyName();
                // The prefix is dropped only before an upper-case letter: "IsValid" gives
                // "setValid", while "Isolated" keeps its prefix and gives "setIsolated".
                methodName = "set" + (varName.matches("^(Is)[A-Z]+.*") ? varName.substring(2) : varName);

                Method method = target.getClass().getMethod(methodName, localClass);
                method.invoke(target, value.getValueObject());
            } catch (NoSuchMethodException noSuchMethod) {
                noSuchMethod.printStackTrace();
                throw new IllegalArgumentException("Setting value failed because no method " + methodName + " on class " + target.getClass().getName(), noSuchMethod);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException("Setting value failed", e);
            }
        }

    }

    private static String getSetterMethodName(String getterName) {
        String property = null;
        if ((getterName.startsWith("is"))) {
            property = getterName.substring(2);
        } else {
            property = getterName;
        }
        property = property.substring(0, 1).toUpperCase(Locale.ENGLISH)
                + property.substring(1);
        return "set" + property;
    }

    /**
     * Counts null and the empty string as no value; any other object, including false or zero,
     * counts as having one.
     */
    private static boolean hasFormItemGotValue(IValuedFormItem formItem) {
        Object valueObject = formItem.getValueObject();
        if (valueObject == null) {
            return false;
        }
        if (valueObject instanceof String) {
            if (StringUtility.isNullOrEmpty(valueObject.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A calculation on either side is looked up by name on the formula and expanded into the items
     * its expression references, and an unknown name throws. A constant value adds nothing. A
     * found item that is not valued makes the cast throw ClassCastException.
     */
    private List<IValuedFormItem> getSubscriptionListFromCondition(FormulaCondition condition, Formula formula, FormDataContainer container) {

        List<IValuedFormItem> subscribeList = new ArrayList<IValuedFormItem>();

        ConditionOperand operand = condition.getOperand();
        switch (operand.getType()) {
            case Calculation:
                FormulaCalculation calc = formula.getCalculationByName(operand.getValue());
                if (calc == null) {
                    throw new IllegalArgumentException("Unknown calculation of name " + operand.getValue());
                }
                subscribeList.addAll(getSubscriptionListFromCalculation(calc, container));
                break;
            case FormItem:
            case FormItemValueCheck:
                FormItem formItem = FormulaRunner.findFormItem(operand.getValue(), container);
                IValuedFormItem valuedFormItem = (IValuedFormItem) formItem;
                subscribeList.add(valuedFormItem);
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        ConditionValue value = condition.getValue();
        switch (value.getType()) {
            case Calculation:
                FormulaCalculation calc = formula.getCalculationByName(value.getValue());
                if (calc == null) {
                    throw new IllegalArgumentException("Unknown calculation of name " + value.getValue());
                }
                subscribeList.addAll(getSubscriptionListFromCalculation(calc, container));
                break;
            case Constant:
                break;
            case FormItem:
                FormItem formItem = FormulaRunner.findFormItem(value.getValue(), container);
                IValuedFormItem valuedFormItem = (IValuedFormItem) formItem;
                subscribeList.add(valuedFormItem);
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        return subscribeList;
    }

    /**
     * Only a summary whose value is a form item yields an item; constant, calculation and NoValue
     * summaries return null, which the caller drops.
     */
    private IValuedFormItem getSubscriptionReqFromSummary(FormulaSummary summary, Formula fromula, FormDataContainer container) {

        // Only want a subscription to an item (NOT a calculation)
        if (summary.getValue().getType() == SummaryValue.SummaryValueType.FormItem) {
            return (IValuedFormItem) FormulaRunner.findFormItem(summary.getValue().getValue(), container);
        }

        return null;
    }


    /**
     * Scans the calculation script for two reference forms, bracketed names and $formItem.<name>,
     * and resolves each one. A name that resolves to nothing is logged as a warning and skipped,
     * while an item that is not valued throws. A name written twice is added twice.
     */
    private List<IValuedFormItem> getSubscriptionListFromCalculation(FormulaCalculation formulaCalc, FormDataContainer container) {
        List<IValuedFormItem> subscribeList = new ArrayList<IValuedFormItem>();
        //from each calculation need to subscribe to all of the items
        Pattern pattern = Pattern.compile("\\[(.+?)\\]");
        Matcher matcher = pattern.matcher(formulaCalc.getExpression().getExpression());

        while (matcher.find()) {
            String name = matcher.group(1);

            FormItem item = FormulaRunner.findFormItem(name, container);
            if (item == null) {
                EventLog.addLogEntry(LogSeverity.Warning, "Unsatisfied reference in formula - item not found for name " + name);
            } else {
                if (item instanceof IValuedFormItem) {
                    IValuedFormItem valuedFormItem = (IValuedFormItem) item;
                    subscribeList.add(valuedFormItem);
                } else {
                    throw new IllegalArgumentException("Cannot get value - item not of valued type, is: " + item.getClass());
                }
            }
        }

        // Also subscribe to items referenced as $formItem.<name> in the script
        Pattern pattern2 = Pattern.compile("\\$formItem.(.+?)[^a-zA-Z0-9_$]");
        // The appended space gives a reference at the very end of the script a terminating
        // character. The lazy group stops at the first character that is not a letter, digit,
        // underscore or dollar, so "$formItem.Total_Cost + 1" yields Total_Cost.
        Matcher matcher2 = pattern2.matcher(formulaCalc.getExpression().getExpression() + " ");

        while (matcher2.find()) {
            String name = matcher2.group(1);

            // These names are resolved with the container's underscore-aware search instead of the
            // plain-name lookup used for bracketed names.
            FormItem item = FormulaRunner.findFormItemWithUnderscores(name, container);
            if (item == null) {
                EventLog.addLogEntry(LogSeverity.Warning, "Unsatisfied reference in formula - item not found for name " + name);
            } else {
                if (item instanceof IValuedFormItem) {
                    IValuedFormItem valuedFormItem = (IValuedFormItem) item;
                    subscribeList.add(valuedFormItem);
                } else {
                    throw new IllegalArgumentException("Cannot get value - item not of valued type, is: " + item.getClass());
                }
            }
        }

        return subscribeList;
    }

    /**
     * A plain name is looked up in the given container. A two-part reference "^.Name" looks up
     * Name in the parent container, while any other prefix, as in "Group.Name", still looks in the
     * given container. Three or more parts, e.g. "a.b.c", return null.
     */
    public static FormItem findFormItem(String nameOrReference, FormDataContainer container) {
        if (!nameOrReference.contains(".")) {
            return container.findFormItem(nameOrReference);
        } else {
            String[] parts = nameOrReference.split("\\.");
            if (parts.length == 2) {
                String container_str = parts[0];
                String formitem_str = parts[1];
                if ("^".equals(container_str)) {
                    return container.getParentDataContainer().findFormItem(formitem_str);
                }
                return container.findFormItem(formitem_str);
            }
            return null;
        }
    }

    /**
     * Follows the same reference rules as findFormItem but uses the container's underscore-aware
     * lookup.
     */
    public static FormItem findFormItemWithUnderscores(String nameOrReference, FormDataContainer container) {
        if (!nameOrReference.contains(".")) {
            return container.findFormItemWithUnderscores(nameOrReference);
        } else {
            String[] parts = nameOrReference.split("\\.");
            if (parts.length == 2) {
                String container_str = parts[0];
                String formitem_str = parts[1];
                if ("^".equals(container_str)) {
                    return container.getParentDataContainer().findFormItemWithUnderscores(formitem_str);
                }
                return container.findFormItemWithUnderscores(formitem_str);
            }
            return null;
        }
    }

    /**
     * Receives one calculation's script result as a string, or null when the script gave none.
     */
    public interface IFormulaRunnerCallback {
        public void onCalculationResult(String result);
    }

    /**
     * Holds the state of one run of one formula: the calculation now awaiting its result, the
     * results gathered so far keyed by calculation name, and the script context. Each run creates
     * a new instance, so queued runs never share results.
     */
    private class FormulaRunnerInstance implements IFormulaRunnerCallback {

        private FormulaCalculation calculation;
        private List<FormulaCalculation> calculationsToProcess;
        private JavascriptFormContext jsFormContext;
        private Map<String, IValuedFormItem> calcResults = new HashMap<String, IValuedFormItem>();
        private Formula formula;
        private IFormulaTarget target;
        private FormDataContainer container;
        private RuntimeFormula runtimeFormula;

        private FormulaRunnerInstance(Formula formula, IFormulaTarget target, FormDataContainer container, RuntimeFormula runtimeFormula) {
            this.formula = formula;
            this.target = target;
            this.container = container;
            this.runtimeFormula = runtimeFormula;
        }

        public void run() {

            jsFormContext = new JavascriptFormContext(container, runtimeFormula);

            calculationsToProcess = new ArrayList<FormulaCalculation>(formula.getCalculations());

            for (FormulaCalculation calc : calculationsToProcess) {
                // The monitor is held from setting calculation until wait() releases it. A result
                // delivered on another thread therefore cannot enter the notify block in
                // onCalculationResult before this thread waits, and calculation always names the
                // script whose result comes back, so calculations finish one at a time in list
                // order.
                synchronized (this) {
                    calculation = calc;

                    jsEvaluator.evaluateFormulaScript(jsFormContext, calc.getExpression().getExpression(), !calc.getExpression().isMultiline(), this);

                    EventLog.addLogEntry(LogSeverity.Trace, "FormulaRunnerInstance wait() " + calc.getExpression().getExpression());
                    try {
                        this.wait();
                        //until the javascript posts back the results (one expression at a time)
                    } catch (InterruptedException e) {
                    }
                }
            }

            // A condition that throws is logged and leaves no entry, so its name stays as plain
            // text in any summary expression that uses it.
            Map<String, Boolean> conditionResults = new HashMap<String, Boolean>();
            for (FormulaCondition condition : formula.getConditions()) {

                try {
                    boolean result = testCondition(condition, container, calcResults);
                    conditionResults.put(condition.getName(), result);
                } catch (Exception e) {
                    Log.e(TAG, "Formula exception evaluating condition", e);
                }
            }

            boolean hasQuit = false;
            // Summaries are tried in order, and the first one that passes and writes its value
            // ends the loop. One that throws while testing or writing is logged, and the next is
            // tried.
            for (FormulaSummary summary : formula.getSummaries()) {

                try {
                    boolean result = testSummary(summary, container, conditionResults);

                    if (result) {
                        setSummaryOnTarget(summary.getValue(), target, container, formula, calcResults);

                        // Only set one summary (either there's not conditions doesn't matter, or conditions
                        // are exclusive)
                        hasQuit = true;
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Formula exception setting summary", e);
                }
            }
            // Reaching this point means no summary passed or every passing one failed to write;
            // the target keeps whatever value it had.
            if (!hasQuit) {
                Log.e(TAG, "Reached unexpected point with no satisfied summary");
            }
        }

        /**
         * Called by the script evaluator with the current calculation's result. The string is
         * parsed into the calculation's declared type, e.g. Decimal and "2.5" give a Double 2.5. A
         * null result or a parse failure is logged and stored as null under the calculation's
         * name. The notify then wakes run() so it can start the next calculation.
         */
        @Override
        public void onCalculationResult(String result) {

            IValuedFormItem value = null;
            try {
                if (result != null) {
                    value = GenericConstantValueItem.createValueItem(calculation.getType(), result);
                }
            } catch (Exception e) {
                Log.e(TAG, "Formula exception evaluating calculation", e);
            }
            if (value == null) {
                Log.e(TAG, "Formula returned null when evaluating calculation");
            }

            calcResults.put(calculation.getName(), value);
            EventLog.addLogEntry(LogSeverity.Trace, "FormulaRunnerInstance notify() " + calculation.getExpression().getExpression());

            synchronized (this) {
                this.notify();
            }
        }
    }
}
