// Stand-in for the script engine of a phone's WebView, which Robolectric's own ShadowWebView lacks (it records
// loads but runs no script and finishes no page). This shadow keeps ShadowWebView's behaviour and adds: the
// page's <script> elements, javascript: URLs and evaluateJavascript's scripts run in Rhino (org.mozilla:rhino) when
// JavaScript is enabled; objects given to addJavascriptInterface are visible to the next page, their
// @JavascriptInterface methods only; WebViewClient.onPageStarted/onPageFinished and
// WebChromeClient.onConsoleMessage are called on the main looper.
// As on a phone, scripts run one after another on one background thread, and the interface methods are called
// on it; a Java exception in one reaches the script as "Error: Java exception was raised during method invocation".
package com.renvaro.shadows;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    /**
     * The one script thread of the process, like a WebView's renderer: loads and javascript: URLs run on it in the
     * order they were made.
     */
    private static final ExecutorService scriptThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "JavaBridge");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    /** The global object of the page last loaded; only the script thread touches it. */
    private ScriptableObject page;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            if (getSettings().getJavaScriptEnabled()) {
                final String script = url.substring("javascript:".length());
                scriptThread.execute(() -> run(script, ""));
            }
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        String html = "";
        if (url.startsWith("data:")) {
            String head = url.substring(0, url.indexOf(','));
            String body = url.substring(head.length() + 1);
            html = head.endsWith(";base64") ? new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8) : body;
        }
        loadPage(url, html);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        if (getSettings().getJavaScriptEnabled()) {
            scriptThread.execute(() -> run(script, ""));
        }
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        boolean base64 = "base64".equals(encoding);
        loadPage("data:" + mimeType + (base64 ? ";base64," : ",") + data,
                base64 ? new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8) : data);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loadPage(baseUrl == null || baseUrl.isEmpty() ? "about:blank" : baseUrl, data == null ? "" : data);
    }

    /**
     * Starts a new page: a fresh global object holding the interfaces added so far, then the page's scripts in
     * document order, then onPageFinished.
     */
    private void loadPage(final String url, final String html) {
        final WebView view = (WebView) realView;
        final boolean scriptsEnabled = getSettings().getJavaScriptEnabled();
        final Map<String, Object> pageInterfaces = new LinkedHashMap<>(interfaces);
        scriptThread.execute(() -> {
            onMainLooper(() -> {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageStarted(view, url, null);
                }
            });
            page = newPage(pageInterfaces);
            if (scriptsEnabled) {
                for (Element script : Jsoup.parse(html).select("script")) {
                    run(script.data(), url);
                }
            }
            onMainLooper(() -> {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageFinished(view, url);
                }
            });
        });
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        // Interpreted: Rhino defines no classes of its own inside Robolectric's class loader.
        cx.setOptimizationLevel(-1);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    private ScriptableObject newPage(Map<String, Object> pageInterfaces) {
        Context cx = enter();
        try {
            // Safe standard objects: scripts reach Java only through the interfaces, as in a browser.
            ScriptableObject global = cx.initSafeStandardObjects();
            global.put("window", global, global);
            Scriptable console = cx.newObject(global);
            console.put("log", console, new ConsoleFunction(ConsoleMessage.MessageLevel.LOG, global));
            console.put("info", console, new ConsoleFunction(ConsoleMessage.MessageLevel.LOG, global));
            console.put("debug", console, new ConsoleFunction(ConsoleMessage.MessageLevel.DEBUG, global));
            console.put("warn", console, new ConsoleFunction(ConsoleMessage.MessageLevel.WARNING, global));
            console.put("error", console, new ConsoleFunction(ConsoleMessage.MessageLevel.ERROR, global));
            global.put("console", global, console);
            for (Map.Entry<String, Object> entry : pageInterfaces.entrySet()) {
                global.put(entry.getKey(), global, bridge(entry.getValue(), global));
            }
            return global;
        } finally {
            Context.exit();
        }
    }

    /** Runs one script in the current page; an error it does not catch goes to the console, as in a browser. */
    private void run(String script, String sourceName) {
        if (page == null) {
            page = newPage(new LinkedHashMap<>(interfaces));
        }
        Context cx = enter();
        try {
            cx.evaluateString(page, script, sourceName, 1, null);
        } catch (RhinoException ex) {
            String error = ex instanceof EvaluatorException && !(ex instanceof WrappedException)
                    ? "SyntaxError: " + ex.details() : ex.details();
            console(ConsoleMessage.MessageLevel.ERROR, "Uncaught " + error, ex.sourceName(), ex.lineNumber());
        } finally {
            Context.exit();
        }
    }

    private void console(final ConsoleMessage.MessageLevel level, final String message, final String sourceId, final int line) {
        onMainLooper(() -> {
            WebChromeClient client = getWebChromeClient();
            if (client != null) {
                client.onConsoleMessage(new ConsoleMessage(message, sourceId, line, level));
            }
        });
    }

    private static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The script's view of a Java object: one function per name of its @JavascriptInterface methods. */
    private static Scriptable bridge(Object target, Scriptable scope) {
        Map<String, List<Method>> methods = new LinkedHashMap<>();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                // The class itself may be private, as the app's interface classes are.
                method.setAccessible(true);
                methods.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(method);
            }
        }
        Context cx = Context.getCurrentContext();
        Scriptable object = cx.newObject(scope);
        for (Map.Entry<String, List<Method>> entry : methods.entrySet()) {
            object.put(entry.getKey(), object, new BridgeFunction(target, entry.getValue(), scope));
        }
        return object;
    }

    private static class BridgeFunction extends BaseFunction {
        private final Object target;
        private final List<Method> overloads;

        BridgeFunction(Object target, List<Method> overloads, Scriptable scope) {
            this.target = target;
            this.overloads = overloads;
            ScriptRuntime.setFunctionProtoAndParent(this, scope);
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // As in a WebView, the overload is chosen by the number of arguments.
            for (Method method : overloads) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length != args.length) {
                    continue;
                }
                Object[] javaArgs = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    javaArgs[i] = toJava(args[i], types[i]);
                }
                Object result;
                try {
                    result = method.invoke(target, javaArgs);
                } catch (InvocationTargetException ex) {
                    throw ScriptRuntime.constructError("Error", "Java exception was raised during method invocation");
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
                if (method.getReturnType() == void.class) {
                    return Undefined.instance;
                }
                if (result == null || result instanceof String || result instanceof Boolean) {
                    return result;
                }
                if (result instanceof Number) {
                    return ((Number) result).doubleValue();
                }
                if (result instanceof Character) {
                    return result.toString();
                }
                return bridge(result, getParentScope());
            }
            throw ScriptRuntime.constructError("Error", "Method not found");
        }

        private static Object toJava(Object value, Class<?> type) {
            boolean missing = value == null || Undefined.isUndefined(value);
            if (type == String.class) {
                return missing ? null : Context.toString(value);
            }
            if (type == boolean.class || type == Boolean.class) {
                return Context.toBoolean(value);
            }
            if (type == double.class || type == Double.class) {
                return Context.toNumber(value);
            }
            if (type == float.class || type == Float.class) {
                return (float) Context.toNumber(value);
            }
            if (type == long.class || type == Long.class) {
                return (long) Context.toNumber(value);
            }
            if (type == int.class || type == Integer.class) {
                return (int) Context.toNumber(value);
            }
            return missing ? null : Context.jsToJava(value, type);
        }
    }

    private class ConsoleFunction extends BaseFunction {
        private final ConsoleMessage.MessageLevel level;

        ConsoleFunction(ConsoleMessage.MessageLevel level, Scriptable scope) {
            this.level = level;
            ScriptRuntime.setFunctionProtoAndParent(this, scope);
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            StringBuilder message = new StringBuilder();
            for (Object arg : args) {
                message.append(message.length() > 0 ? " " : "").append(Context.toString(arg));
            }
            // Where the call was made, as a browser's console reports it.
            EcmaError at = ScriptRuntime.constructError("Error", "");
            console(level, message.toString(), at.sourceName(), at.lineNumber());
            return Undefined.instance;
        }
    }
}
