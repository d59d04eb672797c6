/*
 * Loads the FORM definition, binds it to TASK_DATA, then checks rendering and validation in one
 * test and formula results in the other. loadAndBind runs before each test. It sets the shared
 * FormElementFactory, boolean evaluator and FormulaRunner, parses FORM into a FullFormDefinition,
 * wraps that definition in a proxied ITask, and loads the task data into a TaskFormDataContainer
 * before attaching the container to the definition. The rendering test drives a FormRenderer
 * inside a Robolectric activity, with HostFragment as its host. It idles the main looper after
 * each page change so that posted view work has finished before anything is asserted.
 */
package com.renvaro.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renvaro.business.forms.ITask;
import com.renvaro.forms.booleanevaluator.BooleanEvaluatorFactory;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.IFormControlWithActivityResult;
import com.renvaro.forms.controls.IFormControlWithPermissionRequest;
import com.renvaro.forms.controls.SingleOptionListControl;
import com.renvaro.forms.controls.utils.SwitchableScrollView;
import com.renvaro.forms.formelements.IFormElement;
import com.renvaro.forms.formelements.IFormElementWithFormItem;
import com.renvaro.forms.formelements.OptionsListBoxElement;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.rendering.FormNavigationHistory;
import com.renvaro.forms.rendering.FormPanel;
import com.renvaro.forms.rendering.FormRenderer;
import com.renvaro.forms.rendering.IFormRendererHost;
import com.renvaro.forms.rendering.NextButtonTextHint;
import com.renvaro.forms.rendering.PreviousButtonTextHint;
import com.renvaro.forms.structure.FullFormDefinition;
import com.renvaro.forms.structure.TaskFormDataContainer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sourceforge.jeval.BooleanExpressionEvaluator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A hand-written form definition run through the form engine: loaded, bound to task data,
 * rendered, validated, with a formula condition evaluated. No JavaScript is involved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlainApplication.class)
public class FormEngineTest {

    /**
     * Five items: FullName is mandatory, Age has a maximum of 130, Colour lists three options,
     * AgeGroup takes its value from a formula, and More is a branch. AgeGroup gives "Adult" when
     * the "adult and not retired" summary holds and otherwise falls through to the final "Other".
     * For Age 30, adult is true and retired is false, so "Adult"; for Age 200 both are true, so
     * "Other". The page break ends the first page, leaving the label alone after it.
     */
    private static final String FORM =
            "<Form id=\"6f1c0c1e-4b8a-4a55-9a55-0d3d4c2b1a10\" name=\"Simple\" version=\"1\" category=\"Demo\">"
            + "<FormItems>"
            + "<FormItem type=\"String\" name=\"FullName\"><Properties>"
            + "<Property name=\"isMandatory\"><Value>true</Value></Property></Properties></FormItem>"
            + "<FormItem type=\"Integer\" name=\"Age\"><Properties>"
            + "<Property name=\"maxValue\"><Value>130</Value></Property></Properties></FormItem>"
            + "<FormItem type=\"Option List\" name=\"Colour\"><Properties>"
            + "<Property name=\"items\"><Value>Red;Green;Blue</Value></Property></Properties></FormItem>"
            + "<FormItem type=\"String\" name=\"AgeGroup\"><Properties><Property name=\"value\"><Value/>"
            + "<Formula id=\"0123456789abcdef0123456789abcdef\" propertyName=\"Value\" type=\"String\" enabled=\"true\">"
            + "<Conditions>"
            + "<Condition name=\"adult\" type=\"Integer\"><Operand type=\"FormItem\">Age</Operand>"
            + "<Operator>GreaterOrEqual</Operator><Value type=\"Constant\">18</Value></Condition>"
            + "<Condition name=\"retired\" type=\"Integer\"><Operand type=\"FormItem\">Age</Operand>"
            + "<Operator>GreaterOrEqual</Operator><Value type=\"Constant\">65</Value></Condition>"
            + "</Conditions><Summaries>"
            + "<Summary><Expression>adult and not retired</Expression><Value type=\"Constant\">Adult</Value></Summary>"
            + "<Summary isFinal=\"true\"><Value type=\"Constant\">Other</Value></Summary>"
            + "</Summaries></Formula></Property></Properties></FormItem>"
            + "<FormItem type=\"Branch\" name=\"More\"/>"
            + "</FormItems>"
            + "<Branch name=\"Main\"><Blocks><Block name=\"Start\"><FormElements>"
            + "<TextBoxElement><FormItem name=\"FullName\"/><Properties>"
            + "<Property name=\"id\"><Value>name</Value></Property>"
            + "<Property name=\"caption\"><Value>Name</Value></Property>"
            + "<Property name=\"visible\"><Value>true</Value></Property></Properties></TextBoxElement>"
            + "<IntegerBoxElement><FormItem name=\"Age\"/><Properties>"
            + "<Property name=\"caption\"><Value>Age</Value></Property>"
            + "<Property name=\"visible\"><Value>false</Value></Property></Properties></IntegerBoxElement>"
            + "<OptionsListBoxElement><FormItem name=\"Colour\"/><Properties>"
            + "<Property name=\"caption\"><Value>Colour</Value></Property>"
            + "<Property name=\"visible\"><Value>true</Value></Property></Properties></OptionsListBoxElement>"
            + "<BranchButtonElement><FormItem name=\"More\"/><Properties>"
            + "<Property name=\"caption\"><Value>Tell us more</Value></Property>"
            + "<Property name=\"buttonWidth\"><Value>0</Value></Property>"
            + "<Property name=\"visible\"><Value>true</Value></Property></Properties></BranchButtonElement>"
            + "<PageBreakElement/>"
            + "<LabelElement><Properties>"
            + "<Property name=\"caption\"><Value>Thank you</Value></Property>"
            + "<Property name=\"visible\"><Value>true</Value></Property></Properties></LabelElement>"
            + "</FormElements></Block></Blocks></Branch>"
            + "</Form>";

    /**
     * Age 200 is above the form's maximum of 130, so it would fail validation if it were checked;
     * the rendering test depends on the Age element being hidden. Green is one of Colour's listed
     * items.
     */
    private static final String TASK_DATA =
            "<DataItems>"
            + "<DataItem name=\"Age\" type=\"int\">200</DataItem>"
            + "<DataItem name=\"Colour\" type=\"string\">Green</DataItem>"
            + "</DataItems>";

    /**
     * Both fields are rebuilt by loadAndBind before every test, so a value set in one test does
     * not carry into the next.
     */
    private FullFormDefinition definition;
    private TaskFormDataContainer dataContainer;

    @Before
    public void loadAndBind() throws Exception {
        // The factory is a shared singleton that outlives a single test, so it is created only
        // when no earlier test has already made it.
        if (FormElementFactory.getInstance() == null) {
            FormElementFactory.createFactory(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        }
        // Set before the definition is loaded and bound, so formulas built from it evaluate
        // summary expressions such as "adult and not retired" with this evaluator.
        BooleanEvaluatorFactory.setInstance(new BooleanExpressionEvaluator());
        // Only conditions and constants run here; a calculation would need a script engine.
        FormulaRunner.createInstance(null);

        definition = new FullFormDefinition();
        definition.loadFromXml(parse(FORM));
        definition.getTrunk();

        // The proxy handler captures this local rather than the field, so it keeps returning this
        // definition even if the field is later reassigned.
        final FullFormDefinition taskDefinition = definition;
        // Only getFormDefinition answers; every other ITask method returns null. A method with a
        // primitive return type would turn that null into a NullPointerException.
        ITask task = (ITask) Proxy.newProxyInstance(ITask.class.getClassLoader(), new Class<?>[] { ITask.class },
                (proxy, method, args) -> method.getName().equals("getFormDefinition") ? taskDefinition : null);
        // The data is loaded into the container before the container is attached to the
        // definition.
        dataContainer = new TaskFormDataContainer(task, false);
        dataContainer.loadFromXml(parse(TASK_DATA).getDocumentElement(), false);
        // From here, findFormItem on the container returns bound items, and AgeGroup already
        // reflects Age 200 when the formula test first reads it.
        definition.setFormDataContainer(dataContainer);
    }

    @Test
    public void rendersBoundPageAndRefusesToLeaveItUntilValid() {
        // setup() takes the activity through creation to resumed, so it can host a fragment and
        // views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HostFragment host = new HostFragment();
        // commitNow attaches the host fragment synchronously, so it is in place before the
        // renderer is built.
        activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);

        // The host fragment is passed twice, once as the fragment and once as the renderer host.
        // The renderer fills the given layout through the FormPanel and takes its items from the
        // definition's container.
        FormRenderer renderer = new FormRenderer(host, host, definition.getFormItemContainer(),
                new FormPanel(layout, 480, 800), new FormNavigationHistory(), false, null);
        // The first page runs up to the page break: the text box, the integer box, the options
        // list and the branch button.
        renderer.displayFirstPage();
        // Runs work the renderer posted to the main thread, so the views and their visibility are
        // settled before the asserts.
        ShadowLooper.idleMainLooper();

        List<IFormElement> elements = definition.getTrunk().getFirstBlock().getElements();
        // The Age element is hidden: hide(), then setVisible(false), then show() must leave it out.
        assertEquals(View.VISIBLE, rootOf(elements.get(0)).getVisibility());
        // GONE rather than INVISIBLE: the hidden element takes no space.
        assertEquals(View.GONE, rootOf(elements.get(1)).getVisibility());
        // The list box shows the value from the task data.
        OptionsListBoxElement listBox = (OptionsListBoxElement) elements.get(2);
        // The value reaches the control through the container's binding, not through anything the
        // test set.
        assertEquals("Green", ((SingleOptionListControl) listBox.getControl()).getValue());
        // A button given no width still shows its caption.
        assertEquals("Tell us more", ((ButtonControl) elements.get(3).getControl()).getText());

        // The mandatory name is empty; the hidden Age (200, above its maximum) is not checked.
        try {
            // A page with errors makes displayNextPage throw FormValidationException instead of
            // returning false, so reaching fail() means validation passed.
            renderer.displayNextPage();
            fail("The page has an empty mandatory item");
        } catch (FormValidationException e) {
            // Exactly one error is reported: the empty FullName. The hidden Age with its
            // out-of-range 200 adds none.
            assertEquals(1, e.getValidationErrors().size());
            // The error carries the element's caption "Name", not the item name "FullName".
            assertEquals("Name", e.getValidationErrors().get(0).getDisplayName());
        }

        ((StringFormItem) ((IFormElementWithFormItem) elements.get(0)).getItem()).setValue("Ann");
        // Lets any view updates posted after the value change run before the page is checked
        // again.
        ShadowLooper.idleMainLooper();
        // With the name filled in and Age still hidden, validation passes and the renderer moves
        // on.
        assertTrue(renderer.displayNextPage());
        ShadowLooper.idleMainLooper();
        // The second page shows only the label, so the layout holds a single child.
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void formulaConditionFollowsTheBoundAge() {
        // Items are looked up by their form item names, not by element ids.
        StringFormItem ageGroup = (StringFormItem) dataContainer.findFormItem("AgeGroup");
        IntegerFormItem age = (IntegerFormItem) dataContainer.findFormItem("Age");
        // Age 200 from the task data: adult but retired.
        assertEquals("Other", ageGroup.getValue());

        // Setting the value re-runs the formula at once: 30 >= 18 is true and 30 >= 65 is false,
        // so the first summary gives "Adult".
        age.setValue(30);
        assertEquals("Adult", ageGroup.getValue());
    }

    /**
     * Visibility is read from the control's root view, the view the renderer shows or hides.
     */
    private static View rootOf(IFormElement element) {
        return ((FormControl) element.getControl()).getRootView();
    }

    /**
     * Encodes the string as UTF-8 bytes and parses it with a default DocumentBuilderFactory, which
     * is not namespace-aware.
     */
    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Stands in for the task screen that hosts the renderer.
     */
    public static class HostFragment extends Fragment implements IFormRendererHost {
        /**
         * Intentionally empty: the renderer's requests to start activities are ignored in these
         * tests.
         */
        @Override
        public void startActivityForResult(IFormControlWithActivityResult control, Intent intent, int requestCode) {
        }

        /**
         * Intentionally empty: permission requests are ignored.
         */
        @Override
        public void startPermissionRequest(IFormControlWithPermissionRequest control, String[] permissionsToRequest) {
        }

        /**
         * Intentionally empty: navigation history is not saved.
         */
        @Override
        public void saveFormNavigationHistory() {
        }

        @Override
        public SwitchableScrollView getScrollView() {
            // The renderer is given no scroll view.
            return null;
        }

        /**
         * Intentionally empty: button text hints are ignored.
         */
        @Override
        public void setNextButtonText(NextButtonTextHint hint) {
        }

        /**
         * Intentionally empty, like the next-button hint.
         */
        @Override
        public void setPreviousButtonText(PreviousButtonTextHint hint) {
        }
    }
}
