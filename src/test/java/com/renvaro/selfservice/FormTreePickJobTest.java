/*
 * Opens Report a repair, backs out and resumes it, then picks a fault in the tree dialog, moves
 * through the pages and completes the task; the server must receive the picked fault's code.
 * Resuming before the pick means the pick is made in a restored form, not a newly started one.
 */
package com.renvaro.selfservice;

import android.app.Dialog;

import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormTreePickJobTest extends FormScreens {

    // Report a Repair, left and resumed: a fault picked in the tree (from the stand-in's Faults data) is kept, so the
    // page's mandatory fault no longer stops Next, and the completed report carries it.
    @Test
    public void treePickAfterResumeIsKeptAndSent() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the scheduled repair", () -> task("Report a Repair") != null);
        openInCategory("Repairs", "Report a repair", Dialog.BUTTON_POSITIVE, "Type of fault");
        viewer.onBackPressed();
        openInCategory("Repairs", "Report a repair", Dialog.BUTTON_POSITIVE, "Type of fault");

        // touch sends a down then an up, since the picker opens on the lift of a finger.
        touch(next(view("Type of fault")));
        // The tree is found by content: the first shown Dialog whose window holds a Plumbing
        // entry.
        Dialog tree = SignedIn.waitForDialog("the tree", Dialog.class,
                shown -> find(shown.getWindow().getDecorView(), "Plumbing") != null);
        // The pick goes one level at a time, Plumbing then its child Blocked drain; pick idles the
        // looper first so the list shows the new level.
        pick(tree, "Plumbing");
        pick(tree, "Blocked drain");
        tree.findViewById(R.id.button_ok).performClick();
        tapNext();
        // The fault's caption is gone and Previous is shown, so Next was not refused for a missing
        // fault.
        assertTrue(view("Type of fault") == null && view("Previous").isShown());

        tapNext();
        SignedIn.waitFor("the last page", () -> view("Morning") != null);
        // The control just before the Morning caption is chosen, filling the last page before
        // Finish.
        previous(view("Morning")).performClick();
        tapNext();
        confirmation().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ServerState state = StandInServer.getState();
        SignedIn.waitFor("the completed report at the server", () -> !state.getCompletedTasks().isEmpty());
        // The form stores the code PLB-DRAIN, not the caption Blocked drain, as FaultType.
        assertEquals("PLB-DRAIN", state.getCompletedTasks().get(0).getDataItems().get("FaultType"));
    }
}
