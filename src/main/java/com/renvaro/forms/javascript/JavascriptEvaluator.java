/*
 * Runs form formula scripts inside a hidden WebView and returns each result as a string through a
 * callback. The constructor loads a page that holds the bundled local scripts plus wrapper
 * functions, and the wrappers forward to the Java bridge object registered under the name
 * JavascriptEvaluator. evaluateFormulaScript puts form item values into the script text, and
 * callJsWebView queues the call or dispatches it straight away. Only one call runs at a time:
 * processJsWebView records the call in flight in shared fields, and each report of a result, error
 * or uncaught console error hands over the next queued call. jsProcessing starts true, so calls
 * made before the page finishes loading wait until onPageFinished dispatches the first one.
 */
package com.renvaro.forms.javascript;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.business.forms.datasources.DataList;
import com.renvaro.common.FileUtility;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.formula.FormItemValueStringifier;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.formula.RuntimeFormula;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.structure.IGroupFormItem;
import com.renvaro.forms.structure.IValuedFormItem;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class JavascriptEvaluator implements IJavascriptEvaluator {
    /**
     * Hidden WebView that runs every script. All work on it is posted to the main looper.
     */
    private WebView jsWebView;
    private static final String TAG = JavascriptEvaluator.class.getSimpleName();
    /**
     * Supplies the Android context plus the user, property and environment providers that the
     * bridge methods read.
     */
    private JavascriptAppContext jsAppContext;
    private LocalScriptManagement scriptMgr;
    /**
     * Callback of the call now in flight. processJsWebView replaces it on each dispatch, so the
     * result handlers copy it into a local before starting a thread.
     */
    private FormulaRunner.IFormulaRunnerCallback jsCallback;
    /**
     * Form context of the call in flight. The bridge methods look up items and subscribe to
     * changes through it, so its value is only meaningful while that call runs.
     */
    private JavascriptFormContext jsRuntimeContext;

    /**
     * Set at the end of a constructor that threw nothing. errorInInit is set instead when the
     * constructor throws, and waitForInitialisation stops polling once either flag is true.
     */
    private boolean initialised = false;
    private boolean errorInInit = false;
    /**
     * Polling interval of waitForInitialisation, in milliseconds.
     */
    private static final int INIT_WAIT_ROUND_TIME = 200;
    private final Object initialisationLock = new Object();

    /**
     * Calls waiting for the WebView. It is used as the lock for itself and for jsProcessing.
     */
    private Queue<JavaScriptCall> jsQueue = new LinkedList<>();
    /**
     * True while a call is in the WebView or the page is still loading. Starting at true makes
     * early calls queue until onPageFinished runs.
     */
    private boolean jsProcessing = true;

    // Last script sent, shown in error messages
    private String jsScript = "";

    /**
     * Blocks the calling thread, polling every 200 ms, until the constructor has either finished
     * or failed. It returns false only when errorInInit is set. An interrupt is printed and the
     * polling carries on.
     */
    @Override
    public boolean waitForInitialisation() {
        if (initialised || errorInInit) {
            return initialised;
        }

        while (true) {
            if (initialised || errorInInit) {
                return initialised;
            }

            try {
                Thread.sleep(INIT_WAIT_ROUND_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void evaluateFormulaScript(JavascriptFormContext jsRuntimeContext, String script, boolean isExpression, final FormulaRunner.IFormulaRunnerCallback callback) {
        // The script is only posted to the main looper from here, and its result comes back
        // through the bridge, so callers are required to be on another thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot call JavascriptEvaluator.evaluateFormulaScript() from UI thread");
        }

        // Bracket references are resolved first, then $formItem references, so both syntaxes may
        // appear in one script. A reference to a non-valued item throws IllegalArgumentException
        // here, before anything is queued.
        String vaScript = replaceVarsInScript(jsRuntimeContext, script);
        vaScript = replaceVersaaVarsInScript(jsRuntimeContext, vaScript);

        // An expression is trimmed, which also drops the trailing space added by
        // replaceVersaaVarsInScript. A statement body is wrapped in an immediately invoked
        // function, so its return value becomes the result, and a body with no return yields the
        // string undefined.
        JavaScriptCall jsCall = new JavaScriptCall(
                isExpression ? vaScript.trim() : "(function() { " + vaScript + " })()",
                jsRuntimeContext,
                callback);

        callJsWebView(jsCall);
    }

    /**
     * Replaces each [name] with the literal that getValueFromFormItem builds for that item. For
     * example, with Qty an integer item holding 3, the script [Qty] * 2 becomes 3 * 2. An unknown
     * name is logged, and its brackets stay in the script.
     */
    private String replaceVarsInScript(JavascriptFormContext jsRuntimeContext, String script) {
        // replace all formula variables so scripts can use values: [item name]
        Matcher matcher = Pattern
                .compile("\\[(.+?)\\]")
                .matcher(script);

        // The matcher keeps scanning the original text even though script is reassigned below. A
        // name that appears twice is found twice, and the second replace finds nothing left to
        // change.
        while (matcher.find()) {
            String itemName = matcher.group(1);
            FormItem formItem = FormulaRunner.findFormItem(itemName, jsRuntimeContext.getContainer());

            if (formItem == null) {
                EventLog.addLogEntry(LogSeverity.Warning, "Cannot get value - item not found for name " + itemName);
                // Give up for this one.
                continue;
            }

            String substitutionValue = getValueFromFormItem(formItem);

            if (substitutionValue == null) {
                continue;
            }

            // String.replace swaps every occurrence of the bracketed text, not just this match.
            script = script.replace(matcher.group(0), substitutionValue);
        }

        return script;
    }

    /**
     * Replaces $formItem.name references with item values, using the underscore-aware lookup. For
     * example, with Total_Cost a decimal item holding 4.5, the script $formItem.Total_Cost*2
     * becomes 4.5*2 followed by a space. The appended space stays in the returned text.
     */
    private String replaceVersaaVarsInScript(JavascriptFormContext jsRuntimeContext, String script) {
        // Replaces $formItem.{formitem} references with the item's value.
        // Item names may contain underscores, so the lookup has to allow for them.
        // Add an extra space at the end in case the last item in the script is one of these
        script += " ";
        Matcher matcher;
        // The lazy group stops before the first character outside letters, digits, underscore and
        // dollar. That terminating character is part of the match, which is why the space is
        // appended so that a reference at the very end still matches.
        String vaRegex = "\\$formItem.(.+?)[^a-zA-Z0-9_$]";
        matcher = Pattern
                .compile(vaRegex)
                .matcher(script);
        while (matcher.find()) {
            String itemName = matcher.group(1);
            FormItem formItem = FormulaRunner.findFormItemWithUnderscores(itemName, jsRuntimeContext.getContainer());

            if (formItem == null) {
                EventLog.addLogEntry(LogSeverity.Warning, "Cannot get value - item not found for name " + itemName);
                // Give up for this one.
                continue;
            }

            // Remove the extra character matched at the end from the match string
            String fullMatch = matcher.group(0).substring(0, matcher.group(0).length() - 1);

            String substitutionValue = getValueFromFormItem(formItem);

            if (substitutionValue == null) {
                continue;
            }

            // Puts the terminator back after the value, so operators or brackets that follow the
            // reference are kept.
            script = script.replace(matcher.group(0), substitutionValue + matcher.group(0).substring(fullMatch.length()));
        }
        return script;
    }

    /**
     * Turns an item's value into JavaScript source text that can sit inside an expression. Numbers
     * become bare literals, dates become new Date(...) calls, and any other value becomes a
     * single-quoted, escaped string literal. It throws IllegalArgumentException for an item that
     * does not implement IValuedFormItem.
     */
    private String getValueFromFormItem(FormItem formItem) {
        // The value may be subbed into the middle of an expression: if not numerical or a date, quote it and escape the contents.
        boolean quoteAndEscape = true;

        if (!(formItem instanceof IValuedFormItem)) {
            throw new IllegalArgumentException("Cannot get value - item not of valued type, is: " + formItem.getClass());
        }

        IValuedFormItem valuedFormItem = (IValuedFormItem) formItem;

        String substitutionValue;

        // Special cases
        if (valuedFormItem.getValueObject() == null) {
            // If it's a decimal/integer field, then we should chuck in a zero; if not, return an empty string
            if ((formItem instanceof DecimalFormItem) || (formItem instanceof IntegerFormItem)) {
                substitutionValue = "0";
                quoteAndEscape = false;
            } else {
                substitutionValue = "";
            }
        } else if ((formItem instanceof DecimalFormItem) || (formItem instanceof IntegerFormItem)) {
            quoteAndEscape = false;
            if (formItem != null && formItem instanceof DecimalFormItem) {
                DecimalFormItem decimalFormItem = (DecimalFormItem) formItem;
                // Double.toString gives forms such as 2.5 or 1.0E7, and both parse as JavaScript
                // number literals.
                substitutionValue = Double.toString(decimalFormItem.getValue());
            } else if (formItem != null && formItem instanceof IntegerFormItem) {
                IntegerFormItem integerFormItem = (IntegerFormItem) formItem;
                substitutionValue = Integer.toString(integerFormItem.getValue());
            } else {
                substitutionValue = "0";
            }
        } else if ((formItem instanceof TimeFormItem) || (formItem instanceof DateTimeFormItem) || (formItem instanceof DateFormItem)) {
            quoteAndEscape = false;
            Object dateTimeObj = valuedFormItem.getValueObject();

            if (dateTimeObj instanceof DateTime) {
                // The DateTime is printed with its zone offset, so the Date built in the WebView
                // refers to the same instant.
                substitutionValue = "new Date('" + DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").print((DateTime) dateTimeObj) + "')";
            } else if (dateTimeObj instanceof LocalTime) {
                // A time of day has no date, so Joda attaches today's date in the default zone
                // before it is formatted the same way as a DateTime.
                substitutionValue = "new Date('" + DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").print(((LocalTime) dateTimeObj).toDateTimeToday()) + "')";
            } else {
                substitutionValue = "new Date('" + valuedFormItem.getValueObject().toString() + "')";
            }
        } else {
            // Any other valued item uses its value object's toString, which is quoted and escaped
            // below.
            substitutionValue = valuedFormItem.getValueObject().toString();
        }

        if (quoteAndEscape) {
            // escapeEcmaScript escapes quotes and backslashes, so a value such as O'Neil becomes
            // 'O\'Neil' and cannot end the literal early.
            substitutionValue = "'" + StringEscapeUtils.escapeEcmaScript(substitutionValue) + "'";
        }

        Log.v(TAG, "Form item " + formItem.getName() + " had value " + substitutionValue + "; will be sub'd into expression");

        return substitutionValue;
    }

    /**
     * One pending evaluation: the finished script text plus the context and callback that become
     * current when it is dispatched.
     */
    private class JavaScriptCall {
        private String script;
        private JavascriptFormContext jsRuntimeContext;
        private FormulaRunner.IFormulaRunnerCallback callback;

        private JavaScriptCall(String script, JavascriptFormContext jsRuntimeContext, FormulaRunner.IFormulaRunnerCallback callback) {
            this.script = script;
            this.jsRuntimeContext = jsRuntimeContext;
            this.callback = callback;
        }
    }

    /**
     * Starts the call at once only when nothing is in flight. Otherwise it waits in jsQueue. Both
     * the check and the flag change happen under the queue lock, so two callers cannot both
     * dispatch.
     */
    private void callJsWebView(JavaScriptCall jsCall) {

        synchronized(jsQueue) {
            if (jsProcessing) {
                jsQueue.add(jsCall);
            } else {
                jsProcessing = true;
                processJsWebView(jsCall);
            }
        }
    }

    /**
     * Every dispatched call must report back exactly once: through returnResultToJava, through
     * returnErrorToJava, or as an uncaught-error console message. Each of those hands over the next queued
     * call. A call that never reports leaves jsProcessing true, and every later call waits
     * forever.
     */
    private void processJsWebView(final JavaScriptCall jsCall)
    {
        // These fields must be set before the script runs, because the bridge methods read
        // jsRuntimeContext and the error paths read jsCallback and jsScript while the script
        // executes.
        jsRuntimeContext = jsCall.jsRuntimeContext;
        jsCallback = jsCall.callback;
        jsScript = jsCall.script;
        // Wraps the script so that every outcome reports back exactly once: undefined is sent as
        // the text undefined, a valid Date is formatted, anything else is sent via toString, and a
        // thrown error is sent to returnErrorToJava. An invalid Date falls to the toString branch.
        final StringBuilder jsCode = new StringBuilder()
                .append("try { ")
                .append("var result = " + jsCall.script + "; ")
                .append("if (result === undefined) { ")
                .append("JavascriptEvaluator.returnResultToJava('undefined');")
                .append(" } else if (result instanceof Date && !isNaN(result)) { ")
                .append("JavascriptEvaluator.returnResultToJava(result.getFullYear() + \"/\" + (result.getMonth() < 9 ? \"0\" : \"\") + (result.getMonth() + 1) + \"/\" + (result.getDate() < 10 ? \"0\" : \"\") + result.getDate() + \" \" +")
                .append( "(result.getHours() < 10 ? \"0\" : \"\") + result.getHours() + \":\" + (result.getMinutes() < 10 ? \"0\" : \"\") + result.getMinutes() + \":\" + (result.getSeconds() < 10 ? \"0\" : \"\") + result.getSeconds());")
                .append(" } else { ")
                .append("JavascriptEvaluator.returnResultToJava(result.toString());")
                .append(" }")
                .append(" } catch (e) { ")
                .append("JavascriptEvaluator.returnErrorToJava(e.message);")
                .append(" }");

        EventLog.addLogEntry(LogSeverity.Trace, "Preparing JavaScript: " + jsCall.script);
        // The WebView may only be used on the main thread, so the evaluation is posted there. Its
        // outcome arrives later through the bridge, not through this method.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                EventLog.addLogEntry(LogSeverity.Trace, "Sending JavaScript: " + jsCall.script);
                // The value callback is null because the wrapped script delivers its result
                // through the JavascriptEvaluator bridge instead.
                jsWebView.evaluateJavascript(jsCode.toString(), null);
            }
        });
    }

    /**
     * Builds the WebView, registers the bridge and console handler, and posts the page load to the
     * main thread. initialised is set as soon as the load is posted, not when the page finishes.
     * Any exception before that sets errorInInit, and then no page is loaded.
     */
    public JavascriptEvaluator(JavascriptAppContext jsAppContext) {
        synchronized (this.initialisationLock) {
            try {
                this.jsAppContext = jsAppContext;
                this.scriptMgr = new LocalScriptManagement(jsAppContext.getContext());
                this.jsWebView = new WebView(jsAppContext.getContext());

                // The view is only used for running scripts, so it is marked as never drawing.
                jsWebView.setWillNotDraw(true);

                WebSettings webSettings = jsWebView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");

                // The name given here is the global object that the generated wrapper code and the
                // wrapper functions below call into.
                jsWebView.addJavascriptInterface(new JavascriptEvaluatorCallback(), "JavascriptEvaluator");
                jsWebView.setWebChromeClient(new JavascriptEvaluatorWebChromeClient());

                // Inject the local scripts and all the API functions.
                StringBuilder sb = new StringBuilder();
                sb.append("<script>");

                // Each local script file is inlined, in the order getScriptFiles returns them,
                // into a single script tag. A file that cannot be read is skipped, and the
                // remaining files still load.
                for (File js : scriptMgr.getScriptFiles()) {
                    try {
                        sb.append(FileUtility.readAllText(js));
                    } catch (IOException ignore) {
                        continue;
                    }
                }

                // Each wrapper exposes a bridge method under the name that formulas use, for
                // example Sum(group, field) calls getSumOfGroup.
                sb.append("function GetUserProperty(propertyName) { return JavascriptEvaluator.getUserProperty(propertyName); }\n");
                sb.append("function GetSharedStorageValue(key) { return JavascriptEvaluator.getSharedStorageValue(key); }\n");
                sb.append("function GetTranslatedValue(originalValue) { return JavascriptEvaluator.getTranslatedValue(originalValue); }\n");
                sb.append("function UserName() { return JavascriptEvaluator.getUserName(); }\n");
                sb.append("function UserDisplayName() { return JavascriptEvaluator.getUserDisplayName(); }\n");
                sb.append("function Sum(groupName, fieldName) { return JavascriptEvaluator.getSumOfGroup(groupName, fieldName); }\n");
                sb.append("function Min(groupName, fieldName) { return JavascriptEvaluator.getMinOfGroup(groupName, fieldName); }\n");
                sb.append("function Max(groupName, fieldName) { return JavascriptEvaluator.getMaxOfGroup(groupName, fieldName); }\n");
                sb.append("function Mean(groupName, fieldName) { return JavascriptEvaluator.getMeanOfGroup(groupName, fieldName); }\n");
                sb.append("function GetSelectedItemValue(groupName, fieldName) { return JavascriptEvaluator.getSelectedItemInGroup(groupName, fieldName); }\n");
                sb.append("function GetItemValueFromGroup(groupFormItemName, returnChildItemName, compareChildItemName, compareParentItemName) { return JavascriptEvaluator.getItemValueFromGroup(groupFormItemName, returnChildItemName, compareChildItemName, compareParentItemName); }\n");
                sb.append("function GetNameFromListValue(dataListFilename, value) { return JavascriptEvaluator.getNameFromListValue(dataListFilename, value); }\n");
                sb.append("function Count(groupName) { return JavascriptEvaluator.getGroupCount(groupName); }\n");
                sb.append("function GetValueFromTimeFormItem(itemName) { return JavascriptEvaluator.getValueFromTimeFormItem(itemName); }\n");
                sb.append("function ApplicationName() { return JavascriptEvaluator.applicationName(); }\n");
                sb.append("function ApplicationVersion() { return JavascriptEvaluator.applicationVersion(); }\n");
                sb.append("function DeviceName() { return JavascriptEvaluator.deviceName(); }\n");
                sb.append("function OsName() { return JavascriptEvaluator.osName(); }\n");
                sb.append("function OsVersion() { return JavascriptEvaluator.osVersion(); }\n");
                sb.append("function PackageName() { return JavascriptEvaluator.packageName(); }\n");
                sb.append("function EnvironmentName() { return JavascriptEvaluator.environmentName(); }\n");
                sb.append("function IsSupported(capability) { return JavascriptEvaluator.isSupported(capability); }\n");

                sb.append("</script>");

                String html = sb.toString();
                // The page is sent as a base64 data URL, so characters such as % or # in the
                // scripts need no URL escaping.
                final String base64 = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);

                Handler mainThreadHandler = new Handler(Looper.getMainLooper());

                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The client is installed on the main thread right before loadUrl, so
                        // onPageFinished for this page is always caught.
                        jsWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                EventLog.addLogEntry(LogSeverity.Warning, String.format("Page loaded"));
                                synchronized (jsQueue) {

                                    // Dispatches the first call that queued during loading. If
                                    // none did, jsProcessing is cleared, so the next call is
                                    // dispatched directly.
                                    if (jsQueue.size() > 0) {
                                        JavaScriptCall jsCall = jsQueue.poll();
                                        processJsWebView(jsCall);
                                    } else {
                                        jsProcessing = false;
                                    }
                                }
                                super.onPageFinished(view, url);
                            }
                        });
                        jsWebView.loadUrl("data:text/html;charset=utf-8;base64," + base64);
                    }
                });

                this.initialised = true;
            }
            catch (Exception ex) {
                this.initialised = false;
                this.errorInInit = true;
            }
        }
    }

    /**
     * Treats uncaught script errors reported to the console as the failure of the call in flight.
     * They arise outside the try block, for example from a syntax error in the generated code.
     */
    private class JavascriptEvaluatorWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // jsCallback is null until the first call is dispatched, so errors raised by the
            // bootstrap scripts before then are only logged. An uncaught error here is treated as
            // the failure of the call in flight.
            if (jsCallback != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                    && consoleMessage.message() != null && consoleMessage.message().startsWith("Uncaught")) {
                EventLog.addLogEntry(LogSeverity.Warning, "JavaScript error: " + consoleMessage.message());
                // The toast shows the error with the last script sent, so the failing formula can
                // be identified on the device.
                Toast.makeText(jsAppContext.getContext(), "JavaScript error: " + consoleMessage.message() + "\n\n" + jsScript, Toast.LENGTH_LONG).show();

                // Captured before the next call is dispatched below, because that dispatch
                // replaces jsCallback.
                final FormulaRunner.IFormulaRunnerCallback callback = jsCallback;

                // The failure is reported to the caller as a null result, on its own thread.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        callback.onCalculationResult(null);
                    }
                });

                thread.start();

                // Hands the WebView to the next queued call, exactly as the result and error
                // handlers do.
                synchronized (jsQueue) {
                    if (jsQueue.size() > 0) {
                        JavaScriptCall jsCall = jsQueue.poll();
                        processJsWebView(jsCall);
                    } else {
                        jsProcessing = false;
                    }
                }
            } else {
                EventLog.addLogEntry(LogSeverity.Trace, "WebView message: " + consoleMessage.message());
            }

            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class JavascriptEvaluatorCallback {
        @JavascriptInterface
        public void returnResultToJava(final String val) {
            EventLog.addLogEntry(LogSeverity.Trace, "JavaScript result: " + val);
            final FormulaRunner.IFormulaRunnerCallback callback = jsCallback;

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    callback.onCalculationResult(val);
                }
            });

            thread.start();

            synchronized (jsQueue) {

                if (jsQueue.size() > 0) {
                    JavaScriptCall jsCall = jsQueue.poll();
                    processJsWebView(jsCall);
                } else {
                    jsProcessing = false;
                }
            }
        }
        @JavascriptInterface
        public void returnErrorToJava(String errorMessage) {
            EventLog.addLogEntry(LogSeverity.Warning, "JavaScript error: " + errorMessage);
            final FormulaRunner.IFormulaRunnerCallback callback = jsCallback;

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    callback.onCalculationResult(null);
                }
            });

            thread.start();

            synchronized (jsQueue) {

                if (jsQueue.size() > 0) {
                    JavaScriptCall jsCall = jsQueue.poll();
                    processJsWebView(jsCall);
                } else {
                    jsProcessing = false;
                }
            }
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getUserProperty(String propertyName) {
            Log.v(TAG, "getUserProperty() called, prop name " + propertyName);
            // Returns whatever the properties provider holds for the name, with no conversion.
            return jsAppContext.getPropertiesProvider().getProperty(propertyName);
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getSharedStorageValue(String name) {
            Log.v(TAG, "getSharedStorageValue() called; with key " + name);
            // Stub: always returns a fixed value
            return "SharedValue";
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getTranslatedValue(String originalValue) {
            // No translation is done; the original value is returned
            return originalValue;
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getUserName() {
            Log.v(TAG, "getUserName() called");
            // User name from the user info provider of the app context.
            return jsAppContext.getUserInfoProvider().getUserName();
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getUserDisplayName() {
            Log.v(TAG, "getUserDisplayName() called");
            return jsAppContext.getUserInfoProvider().getUserDisplayName();
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public double getSumOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            // Adds the numeric field across every row of the group. For rows holding 2, 5 and 8 it
            // returns 15. An empty group throws NoValueAvailableException, and an unknown or
            // non-group name throws IllegalArgumentException from getNamedGroup.
            Log.v(TAG, "getSumOfGroup() called, group " + groupName + " and field " + fieldName);
            GroupFormItem gfi = getNamedGroup(groupName);

            if (gfi != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            }

            if (gfi == null || gfi.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            } else {
                double total = 0.0;

                for (FormItemGroup fig : gfi.getItemGroups()) {
                    total += getNumericValueFromItem(fig, fieldName);
                }

                return total;
            }
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public double getMinOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            Log.v(TAG, "getMinOfGroup() called, group " + groupName + " and field " + fieldName);
            GroupFormItem gfi = getNamedGroup(groupName);

            if (gfi != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            }

            if (gfi == null || gfi.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            } else {
                // Starts at the largest double so the first row always replaces it. For rows
                // holding 2, 5 and 8 it returns 2.
                double minimum = Double.MAX_VALUE;

                for (FormItemGroup fig : gfi.getItemGroups()) {
                    minimum = Math.min(minimum, getNumericValueFromItem(fig, fieldName));
                }

                return minimum;
            }
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public double getMaxOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            Log.v(TAG, "getMaxOfGroup() called, group " + groupName + " and field " + fieldName);
            GroupFormItem gfi = getNamedGroup(groupName);

            if (gfi != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            }

            if (gfi == null || gfi.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            } else {
                // Starts at the most negative double, not Double.MIN_VALUE, which is positive. For
                // rows holding 2, 5 and 8 it returns 8.
                double max = -Double.MAX_VALUE;

                for (FormItemGroup fig : gfi.getItemGroups()) {
                    max = Math.max(max, getNumericValueFromItem(fig, fieldName));
                }

                return max;
            }
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public double getMeanOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            Log.v(TAG, "getMeanOfGroup() called, group " + groupName + " and field " + fieldName);
            GroupFormItem gfi = getNamedGroup(groupName);

            if (gfi != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            }

            // The empty-group check keeps count above zero, so the division below never divides by
            // zero. For rows holding 2, 5 and 8, total is 15, count is 3, and the result is 5.
            if (gfi == null || gfi.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            } else {
                double total = 0;
                int count = 0;

                for (FormItemGroup fig : gfi.getItemGroups()) {
                    total += getNumericValueFromItem(fig, fieldName);

                    count++;
                }

                return total / count;
            }
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getSelectedItemInGroup(String groupName, String fieldName) {
            // Returns the field of the group's selected row as a string from
            // FormItemValueStringifier, unquoted because it is a return value and not substituted
            // script text. It returns "" when no row is selected and throws when the field is not
            // valued.
            Log.v(TAG, "getSelectedItemInGroup() called, group " + groupName + " and field " + fieldName);
            GroupFormItem gfi = getNamedGroup(groupName);
            FormItemGroup selGroupIt = gfi.getSelectedItem();

            if (gfi != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            }

            if (selGroupIt == null) {
                return "";
            }

            FormItem selGroupItem = selGroupIt.findFormItem(fieldName);

            if (!(selGroupItem instanceof IValuedFormItem)) {
                throw new IllegalArgumentException("Item is not valued");
            }

            return FormItemValueStringifier.getValueFromFormItem((IValuedFormItem) selGroupItem);
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getItemValueFromGroup(String groupFormItemName, String returnChildItemName, String compareChildItemName, String compareParentItemName) {
            // Finds the first row whose compare child equals the compare item in the current
            // container and returns that row's return child as a string, or "" when no row
            // matches. Each item compared is subscribed, so a change to any of them affects the
            // result.
            IGroupFormItem groupFi;

            // In a root container the group is looked up directly. Otherwise it is looked up in
            // the parent container, while the compare item still comes from the current container.
            if (jsRuntimeContext.getContainer().isRoot()) {
                groupFi = (IGroupFormItem) jsRuntimeContext.getContainer()
                        .findFormItem(groupFormItemName);
            } else {
                groupFi = (IGroupFormItem) jsRuntimeContext.getContainer().getParentDataContainer()
                        .findFormItem(groupFormItemName);
            }

            if (groupFi != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(groupFi);
            }

            FormItem compareFi = jsRuntimeContext.getContainer().findFormItem(compareParentItemName);

            if (compareFi == null || !(compareFi instanceof IValuedFormItem)) {
                throw new IllegalArgumentException(String.format("Cannot find the group form item named '%1$s'", compareParentItemName));
            }

            jsRuntimeContext.getRuntimeFormula().subscribeFormItemChanged((IValuedFormItem) compareFi);

            // Rows are scanned in order and the first match wins. A row missing the compare child
            // throws rather than being skipped.
            for (FormItemGroup group : groupFi.getItemGroups()) {
                FormItem childFi = group.findFormItem(compareChildItemName);

                if (childFi == null || !(childFi instanceof IValuedFormItem)) {
                    throw new IllegalArgumentException(String.format("Cannot find form item '%1$s' in group '%2$s'", compareChildItemName, groupFormItemName));
                }

                jsRuntimeContext.getRuntimeFormula().subscribeFormItemChanged((IValuedFormItem) childFi);

                if (((IValuedFormItem) childFi).isValueEqualTo((IValuedFormItem) compareFi)) {
                    childFi = group.findFormItem(returnChildItemName);

                    if (childFi == null || !(childFi instanceof IValuedFormItem)) {
                        throw new IllegalArgumentException(String.format("Cannot find form item '%1$s' in group '%2$s'", returnChildItemName, groupFormItemName));
                    }

                    jsRuntimeContext.getRuntimeFormula().subscribeFormItemChanged((IValuedFormItem) childFi);
                    return FormItemValueStringifier.getValueFromFormItem((IValuedFormItem) childFi);
                }
            }

            return "";
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getNameFromListValue(String dataListFilename, String valueToFind) {
            Log.v(TAG, "getNameFromListValue() called, file " + dataListFilename + " and value " + valueToFind);
            // Looks up the display name for a stored value in the named data list. An absent value
            // gives "" rather than an error.
            DataList dataList = new DataList(dataListFilename);
            NameValuePair nvp = dataList.findItemWithValue(valueToFind);

            // Tell the caller the string was not found.
            if (nvp == null) {
                return "";
            }

            return nvp.getName();
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public int getGroupCount(String groupName) {
            // Returns the number of rows in the group, which may be 0. An unknown or non-group
            // name throws IllegalArgumentException from getNamedGroup.
            Log.v(TAG, "getGroupCount() called, group " + groupName);
            GroupFormItem gfi = getNamedGroup(groupName);

            if (gfi == null) {
                throw new IllegalArgumentException("No such group item of name: " + groupName);
            }

            jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            return gfi.getItemGroupCount();
        }

        /**
         * Resolves a name in the current container to a group item and subscribes the formula to
         * it. It throws IllegalArgumentException when the name is missing or the item is not a
         * GroupFormItem, so callers never receive null from it.
         */
        private GroupFormItem getNamedGroup(String groupName) {
            FormItem fi = jsRuntimeContext.getContainer().findFormItem(groupName);

            if (fi == null) {
                throw new IllegalArgumentException("No item found for name: " + groupName);
            }

            if (!(fi instanceof GroupFormItem)) {
                throw new IllegalArgumentException("Item is not a group");
            }

            GroupFormItem gfi = (GroupFormItem) fi;

            jsRuntimeContext.getRuntimeFormula().subscribeGroupChanged(gfi);
            return gfi;
        }

        /**
         * Reads a field of one row as a double. Integer values are widened, and any other
         * non-decimal type throws IllegalArgumentException.
         */
        private double getNumericValueFromItem(FormItemGroup gfi, String fieldName) {
            FormItem childItem = gfi.findFormItem(fieldName);
            if (childItem == null) {
                throw new IllegalArgumentException("No item found for name: " + fieldName);
            }

            if (childItem instanceof IntegerFormItem) {
                return ((IntegerFormItem) childItem).getValue();
            }

            if (!(childItem instanceof DecimalFormItem)) {
                throw new IllegalArgumentException("Found item " + fieldName + " but was of non-numeric type: " + childItem.getClass());
            }

            return ((DecimalFormItem) childItem).getValue();
        }

        // This will be exposed through the JavaScript interface: has a lower case first letter.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public long getValueFromTimeFormItem(String itemName) throws NoValueAvailableException {
            // Uses the same lookup as the [name] substitution, rather than the container lookup
            // used by the group functions.
            FormItem formItem = FormulaRunner.findFormItem(itemName, jsRuntimeContext.getContainer());
            if (formItem == null) {
                throw new IllegalArgumentException("No item found for name: " + itemName);
            }

            if (!(formItem instanceof TimeFormItem)) {
                throw new IllegalArgumentException("Item is not a time item");
            }

            if (formItem != null) {
                jsRuntimeContext.getRuntimeFormula().subscribeFormItemChanged((TimeFormItem) formItem);
            }
            TimeFormItem timePicker = (TimeFormItem) formItem;

            if (timePicker == null || timePicker.getValue() == null) {
                throw new NoValueAvailableException();
            } else {
                // Returns milliseconds since midnight. For example, 01:30 gives 5,400,000.
                return timePicker.getValue().getMillisOfDay();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String applicationName() {
            // This method and the others below pass values straight through from the task
            // environment provider.
            return jsAppContext.getTaskEnvironmentProvider().getApplicationName();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String applicationVersion() {
            return jsAppContext.getTaskEnvironmentProvider().getApplicationVersion();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String deviceName() {
            return jsAppContext.getTaskEnvironmentProvider().getDeviceName();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String osName() {
            return jsAppContext.getTaskEnvironmentProvider().getOsName();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String osVersion() {
            return jsAppContext.getTaskEnvironmentProvider().getOsVersion();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String packageName() {
            return jsAppContext.getTaskEnvironmentProvider().getPackageName();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String environmentName() {
            return jsAppContext.getTaskEnvironmentProvider().getEnvironmentName();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public int isSupported(String verb) {
            // Returns the provider's int result for the capability name unchanged, so scripts
            // receive a number, not a boolean.
            return jsAppContext.getTaskEnvironmentProvider().isSupported(verb);
        }
    }
}
