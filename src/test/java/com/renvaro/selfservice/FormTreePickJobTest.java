package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvaro.business.tasks.Task;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormTreePickJobTest extends FormScreens {

    // Report a Repair: a fault picked in the tree (from the stand-in's Faults data) is kept, so the page's mandatory
    // fault no longer stops Next.
    @Test
    public void treePickIsKeptForTheNextPage() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the scheduled repair", () -> task("Report a Repair") != null);
        SignedIn.waitFor("the main menu", () -> view("Repairs") != null);
        view("Repairs").performClick();
        SignedIn.waitFor("the category", () -> view("Report a repair") != null);
        view("Report a repair").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor("the form", () -> view("Type of fault") != null);

        touch(next(view("Type of fault")));
        SignedIn.waitFor("the tree", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Plumbing") != null);
        Dialog tree = ShadowDialog.getLatestDialog();
        pick(tree, "Plumbing");
        pick(tree, "Leak");
        tree.findViewById(R.id.button_ok).performClick();
        tapNext();
        assertTrue(view("Type of fault") == null && view("Previous").isShown());
    }

}
