package com.renvaro.selfservice;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaro.business.referenceupdate.ReferenceUpdateCompletionDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateProgressDetails;
import com.renvaro.common.DataEventObject;
import com.renvaro.server.StandInServer;
import com.renvaro.utilities.ResourceFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuJobTest {
    private static final String Survey = "2d84d92e-c53c-4cd2-94b0-4338000dc758";
    private static final String ContactUs = "c5825615-c507-42da-89e9-34c4e2e316b8";

    // After sign-in the reference update brings the stand-in's forms: the menu lists them as its layout says and a
    // category lists its forms. A form added, changed or removed on the stand-in follows after the next update asked
    // for from the menu; a reset empties the menu until the next update. A form's button opens it.
    @Test
    public void menuListsTheStandInsFormsAndFollowsTheirChanges() throws Exception {
        SignedIn.startServer();
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the menu of the stand-in's forms",
                () -> buttonTexts(viewer).equals(Arrays.asList("Contact us", "Repairs", "Surveys")));
        Button contactUs = SignedIn.findButton(viewer.findViewById(R.id.main_menu_buttons), "Contact us");
        assertEquals(R.drawable.fico_noicon, shadowOf(contactUs.getCompoundDrawables()[0]).getCreatedFromResId());

        SignedIn.findButton(viewer.findViewById(R.id.main_menu_buttons), "Repairs").performClick();
        SignedIn.waitFor("the Repairs category", () -> currentFragment(viewer) instanceof CategoryFragment
                && SignedIn.findButton(viewer.findViewById(R.id.category_buttons), "Report a repair") != null);
        viewer.returnToMainMenu();

        // A new form, the survey under a new name and version, and the repair form gone (its category with it).
        String contactUsForm = new String(Files.readAllBytes(Paths.get("stubs/server/data/referencedata/Resource",
                ContactUs + ".00000001.form")), StandardCharsets.UTF_8);
        String payRent = "0a4c33c1-5b52-4a0e-9d3e-2f7d1c6b8e11";
        StandInServer.getState().putReferenceFile("Resource", payRent + ".00000001.form",
                contactUsForm.replace(ContactUs, payRent).replace("\"Contact Us\"", "\"Pay Rent\"")
                        .getBytes(StandardCharsets.UTF_8), null);
        String survey = new String(Files.readAllBytes(Paths.get("stubs/server/data/referencedata/Resource",
                Survey + ".00000001.form")), StandardCharsets.UTF_8);
        StandInServer.getState().putReferenceFile("Resource", Survey + ".00000002.form",
                survey.replace("\"Household Survey\"", "\"Tenant Survey\"").getBytes(StandardCharsets.UTF_8), null);
        StandInServer.getState().removeReferenceFile("620a290a-f8b8-4495-aeb6-21a2de363116.form");

        shadowOf(viewer).clickMenuItem(R.id.menu_check_ref_data_update);
        SignedIn.waitFor("the menu after the update",
                () -> buttonTexts(viewer).equals(Arrays.asList("Contact us", "Pay Rent", "Surveys")));
        File resources = ResourceFileManager.getResourceDirectory();
        assertTrue(new File(resources, Survey + ".00000002.form").exists());
        assertFalse(new File(resources, Survey + ".00000001.form").exists());

        SignedIn.findButton(viewer.findViewById(R.id.main_menu_buttons), "Surveys").performClick();
        SignedIn.waitFor("the Surveys category", () -> currentFragment(viewer) instanceof CategoryFragment
                && SignedIn.findButton(viewer.findViewById(R.id.category_buttons), "Tenant Survey") != null);

        // Resetting the reference data empties the menu; the next update brings the forms back.
        viewer.returnToMainMenu();
        SignedIn.waitFor("the menu again", () -> buttonTexts(viewer).contains("Pay Rent"));
        shadowOf(viewer).clickMenuItem(R.id.menu_reset_refdata);
        assertEquals(0, resources.list().length);
        SignedIn.waitFor("the menu emptied", () -> buttonTexts(viewer).isEmpty());
        shadowOf(viewer).clickMenuItem(R.id.menu_check_ref_data_update);
        SignedIn.waitFor("the menu after the next update",
                () -> buttonTexts(viewer).equals(Arrays.asList("Contact us", "Pay Rent", "Surveys")));

        SignedIn.findButton(viewer.findViewById(R.id.main_menu_buttons), "Contact us").performClick();
        SignedIn.waitFor("the contact form", () -> currentFragment(viewer) instanceof TaskFragment);
        assertEquals("Contact Us", currentFragment(viewer).getArguments().getString(TaskFragment.FORM_NAME));
    }

    // An update's progress is posted to the UI thread and its completion comes on the update's thread; a completion
    // right after the first progress (a bad checksum) still closes the dialog that progress opens. Two form-set changes
    // that start before the UI thread runs open one Updating dialog, which the change's end closes.
    @Test
    public void updatesInQuickSuccessionLeaveNoDialog() throws Exception {
        SignedIn.startServer();
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        // The app keeps the reference data of the test before, so the menu is the fresh stand-in's only after the update.
        SignedIn.waitFor("the menu after the first update",
                () -> buttonTexts(viewer).equals(Arrays.asList("Contact us", "Repairs", "Surveys"))
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        MainMenuFragment menu = (MainMenuFragment) currentFragment(viewer);
        ReferenceUpdateProgressDetails progress = new ReferenceUpdateProgressDetails("Downloading");
        progress.setTotalFileCount(1);
        progress.setCompletedFileCount(0);
        Thread update = new Thread(() -> {
            menu.onReferenceUpdateUpdating(new DataEventObject<>(this, progress));
            menu.onReferenceUpdateCompleted(new ReferenceUpdateCompletionDetails());
            menu.onFormSetChanging();
            menu.onFormSetChanging();
            menu.onFormSetChanged(new ArrayList<>());
        });
        update.start();
        update.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static Fragment currentFragment(ViewerActivity viewer) {
        return viewer.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts of the main menu's buttons, in order (spacers have none). */
    private static List<String> buttonTexts(ViewerActivity viewer) {
        List<String> texts = new ArrayList<>();
        collectTexts(viewer.findViewById(R.id.main_menu_buttons), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
