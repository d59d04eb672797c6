package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The form job from sign-in against the stand-in: alice opens the Household Survey from the main menu, starts again
 * rather than take up the survey the server scheduled for her, fills its pages (validation refuses a page until it is right, a JavaScript
 * calculation and a condition follow her edits), leaves and resumes it, and completes it; the server then holds the
 * values.
 */
@RunWith(RobolectricTestRunner.class)
public class FormJobTest extends FormScreens {

    @Test
    public void fillsPagesResumesAndCompletesTheHouseholdSurvey() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the scheduled survey", () -> task("Household Survey") != null);
        // The survey the server scheduled (Adults 2) is offered; starting again gives an empty form.
        openInCategory("Surveys", "Household Survey", Dialog.BUTTON_NEGATIVE, "Adults");

        // Page 1: the mandatory Adults empty, then out of range: the page stays and says why.
        EditText adults = field("Adults");
        assertEquals("", adults.getText().toString());
        tapNext();
        assertTrue(validationMessage().contains("Adults"));
        adults.setText("25");
        tapNext();
        assertTrue(validationMessage().contains("Adults"));
        View childrenNote = view("Add each child to who lives here, on the last page");
        assertFalse(childrenNote.isShown());
        adults.setText("3");
        field("Children").setText("3");
        field("Weekly income").setText("310.50");
        // HouseholdSize is a JavaScript calculation of the two edits; the note's Visible is a condition.
        SignedIn.waitFor("the household size", () -> "6".equals(field("People in the household").getText().toString()));
        assertTrue(childrenNote.isShown());

        // Leave the form on page 2 and come back to it: the resume dialog brings back the page and what was typed.
        tapNext();
        viewer.onBackPressed();
        openInCategory("Surveys", "Household Survey", Dialog.BUTTON_POSITIVE, "Moved in");
        view("Previous").performClick();
        SignedIn.waitFor("page 1", () -> view("Adults") != null);
        assertEquals("3", field("Adults").getText().toString());
        tapNext();

        // Page 2: date-time and time pickers.
        touch(((ViewGroup) next(view("Moved in"))).getChildAt(0));
        DatePickerDialog datePicker = SignedIn.waitForDialog("the date picker", DatePickerDialog.class, shown -> true);
        datePicker.updateDate(2019, 3, 1);
        datePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        touch(field("Best time to call"));
        TimePickerDialog timePicker = SignedIn.waitForDialog("the time picker", TimePickerDialog.class, shown -> true);
        timePicker.updateTime(18, 30);
        timePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        tapNext();

        // Page 3: option and data-bound combo boxes, a check list and a list box.
        ((Spinner) next(view("Heating"))).setSelection(2);
        ((Spinner) next(view("Main living room"))).setSelection(2);
        previous(view("Parking")).performClick();
        previous(view("Assured")).performClick();
        tapNext();

        // Page 4: a group row added through its own page, then the end of the form.
        view("Add").performClick();
        SignedIn.waitFor("the group page", () -> view("Name") != null);
        field("Name").setText("Sam");
        field("Age").setText("9");
        tapNext();
        SignedIn.waitFor("the group row", () -> view("Sam, ?9") != null);
        // The data grid's own Add, under its column headings.
        ((ViewGroup) view("Condition").getParent().getParent().getParent()).getChildAt(1).performClick();
        SignedIn.waitFor("the grid page", () -> view("Good") != null);
        field("Room").setText("Kitchen");
        previous(view("Poor")).performClick();
        tapNext();
        SignedIn.waitFor("the grid row", () -> view("Kitchen") != null);
        // The declaration branch opens its page; Previous at its start comes back.
        view("Sign the declaration").performClick();
        SignedIn.waitFor("the branch", () -> view("I confirm the answers I have given are true.") != null);
        view("Previous").performClick();
        SignedIn.waitFor("the last page", () -> view("Sign the declaration") != null);
        tapNext();
        AlertDialog confirm = confirmation();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();

        ServerState state = StandInServer.getState();
        SignedIn.waitFor("the completion upload", () -> !state.getCompletedTasks().isEmpty());
        ServerState.CompletedTask completed = state.getCompletedTasks().get(0);
        assertEquals("Household Survey", completed.getFormName());
        Map<String, String> values = completed.getDataItems();
        assertEquals("3", values.get("Adults"));
        assertEquals("6", values.get("HouseholdSize"));
        assertEquals("310.5", values.get("WeeklyIncome"));
        assertEquals("Electric", values.get("Heating"));
        assertEquals("BED", values.get("MainRoom"));
        assertEquals("Assured", values.get("Tenure"));
        assertTrue(values.get("Features").contains("Parking"));
        assertTrue(values.get("MovedIn").startsWith("2019/04/01"));
        assertEquals("18:30:00", values.get("BestTimeToCall"));
        assertTrue(completed.getEvent().getContent().contains("Sam"));
        assertTrue(completed.getEvent().getContent().contains("Kitchen"));
    }

}
