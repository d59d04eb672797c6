/*
 * Loads a form whose Total and Greeting items take their values from JavaScript calculations,
 * binds task data with Qty 4 and checks the results. Setup installs a FormulaRunner backed by
 * JavascriptEvaluator with a fixed user-info provider. It then binds the data on formThread while
 * onFormThread keeps idling the main looper. Changes that re-run formulas also go through
 * onFormThread, but values are read directly on the test thread. After each test the form thread
 * is shut down.
 */
package com.renvaro.forms.javascript;

import static org.junit.Assert.assertEquals;

import com.renvaro.business.forms.ITask;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.PlainApplication;
import com.renvaro.forms.booleanevaluator.BooleanEvaluatorFactory;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.structure.FullFormDefinition;
import com.renvaro.forms.structure.TaskFormDataContainer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sourceforge.jeval.BooleanExpressionEvaluator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;

/**
 * Form calculations written in JavaScript, run by the form's formulas through FormulaRunner and
 * JavascriptEvaluator in its hidden WebView (a script engine stands in for the phone's, see
 * stubs/robolectric). As in the app, formulas run off the main thread, which the test keeps
 * turning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlainApplication.class)
public class JavascriptEvaluatorTest {

    /**
     * Total comes from the cost calculation, [Qty] * 2.5, so 4 gives 10.0 and 6 gives 15.0.
     * Greeting has two calculations: "broken", whose expression ends on a dangling +, and the
     * multiline "dear", which uses return and is the only one the final summary reads.
     */
    private static final String FORM =
            "<Form id=\"1b0e7c52-3f0a-4d7e-9a61-5c2f8e9d0a11\" name=\"Costs\" version=\"1\" category=\"Demo\">"
            + "<FormItems>"
            + "<FormItem type=\"Integer\" name=\"Qty\"><Properties>"
            + "<Property name=\"maxValue\"><Value>100</Value></Property></Properties></FormItem>"
            + "<FormItem type=\"Decimal\" name=\"Total\"><Properties><Property name=\"value\"><Value/>"
            + "<Formula id=\"00112233445566778899aabbccddeeff\" propertyName=\"Value\" type=\"Decimal\" enabled=\"true\">"
            + "<Calculations><Calculation name=\"cost\" type=\"Decimal\"><Expressions>"
            + "<Expression language=\"JavaScript\" isMultiline=\"false\">[Qty] * 2.5</Expression>"
            + "</Expressions></Calculation></Calculations>"
            + "<Summaries><Summary isFinal=\"true\"><Value type=\"Calculation\">cost</Value></Summary></Summaries>"
            + "</Formula></Property></Properties></FormItem>"
            + "<FormItem type=\"String\" name=\"Greeting\"><Properties><Property name=\"value\"><Value/>"
            + "<Formula id=\"ffeeddccbbaa99887766554433221100\" propertyName=\"Value\" type=\"String\" enabled=\"true\">"
            + "<Calculations>"
            + "<Calculation name=\"broken\" type=\"String\"><Expressions>"
            + "<Expression language=\"JavaScript\" isMultiline=\"false\">'Dear ' +</Expression>"
            + "</Expressions></Calculation>"
            + "<Calculation name=\"dear\" type=\"String\"><Expressions>"
            + "<Expression language=\"JavaScript\" isMultiline=\"true\">var name = UserDisplayName(); return 'Dear ' + name;</Expression>"
            + "</Expressions></Calculation></Calculations>"
            + "<Summaries><Summary isFinal=\"true\"><Value type=\"Calculation\">dear</Value></Summary></Summaries>"
            + "</Formula></Property></Properties></FormItem>"
            + "</FormItems>"
            + "<Branch name=\"Main\"><Blocks><Block name=\"Start\"><FormElements>"
            + "<LabelElement><Properties>"
            + "<Property name=\"caption\"><Value>Costs</Value></Property>"
            + "<Property name=\"visible\"><Value>true</Value></Property></Properties></LabelElement>"
            + "</FormElements></Block></Blocks></Branch>"
            + "</Form>";

    /**
     * Qty 4 is below Qty's maximum of 100.
     */
    private static final String TASK_DATA =
            "<DataItems><DataItem name=\"Qty\" type=\"int\">4</DataItem></DataItems>";

    /**
     * A single thread runs all form work in submission order. It is created per test instance and
     * shut down in stopFormThread.
     */
    private final ExecutorService formThread = Executors.newSingleThreadExecutor();
    private TaskFormDataContainer dataContainer;

    @Before
    public void loadFormWithTheEvaluator() throws Exception {
        if (FormElementFactory.getInstance() == null) {
            FormElementFactory.createFactory(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        }
        BooleanEvaluatorFactory.setInstance(new BooleanExpressionEvaluator());
        // UserDisplayName() in the script reaches this provider, so the greeting test expects "Ann
        // Example".
        IUserInfoProvider user = new IUserInfoProvider() {
            @Override
            public String getUserName() {
                return "ann";
            }

            @Override
            public String getUserDisplayName() {
                return "Ann Example";
            }
        };
        FormulaRunner.createInstance(new JavascriptEvaluator(
                new JavascriptAppContext(RuntimeEnvironment.getApplication(), null, user, null)));

        final FullFormDefinition definition = new FullFormDefinition();
        definition.loadFromXml(parse(FORM));
        definition.getTrunk();
        // As in the other form tests, only getFormDefinition answers; every other ITask method
        // returns null.
        ITask task = (ITask) Proxy.newProxyInstance(ITask.class.getClassLoader(), new Class<?>[] { ITask.class },
                (proxy, method, args) -> method.getName().equals("getFormDefinition") ? definition : null);
        // Binding the data creates the formulas, and each one runs at once.
        onFormThread(() -> {
            // The field is written on the form thread. The get() at the end of onFormThread makes
            // the write visible to the test thread that reads it afterwards.
            dataContainer = new TaskFormDataContainer(task, false);
            dataContainer.loadFromXml(parse(TASK_DATA).getDocumentElement(), false);
            definition.setFormDataContainer(dataContainer);
            return null;
        });
    }

    @After
    public void stopFormThread() {
        // shutdownNow also interrupts work still running after a test that timed out.
        formThread.shutdownNow();
    }

    @Test
    public void calculationFollowsTheQuantity() throws Exception {
        DecimalFormItem total = (DecimalFormItem) dataContainer.findFormItem("Total");
        // 4 * 2.5 = 10.0, already in place when setup returns; a delta of 0 demands an exact
        // match.
        assertEquals(10.0, total.getValue(), 0);

        onFormThread(() -> {
            ((IntegerFormItem) dataContainer.findFormItem("Qty")).setValue(6);
            return null;
        });
        // After the change, 6 * 2.5 = 15.0.
        assertEquals(15.0, total.getValue(), 0);
    }

    @Test
    public void aScriptErrorGivesNoResultAndLaterScriptsStillRun() {
        // "broken" is a syntax error; "dear" after it reaches the app through its API function.
        assertEquals("Dear Ann Example", ((StringFormItem) dataContainer.findFormItem("Greeting")).getValue());
    }

    /**
     * Runs form work off the main thread, as the app's task screen does, and turns the main looper,
     * where the WebView lives, until the work is done.
     */
    private void onFormThread(Callable<Void> work) throws Exception {
        // The work starts on the form thread at once, while this thread keeps turning the main
        // looper.
        Future<Void> done = formThread.submit(work);
        // The loop gives up after 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.isDone() && System.currentTimeMillis() < deadline) {
            // Runs whatever the WebView side posted to the main looper; the 5 ms sleep keeps the
            // loop from spinning flat out.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // With a zero timeout, work still unfinished at the deadline throws TimeoutException, and
        // work that failed throws ExecutionException carrying its cause.
        done.get(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Encodes the string as UTF-8 bytes and parses it with a default, non-namespace-aware
     * DocumentBuilder.
     */
    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
