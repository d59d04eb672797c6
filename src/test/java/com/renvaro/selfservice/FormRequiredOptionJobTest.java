/*
 * Checks that Finish on Contact Us is refused while its reason is unset, and that leaving through
 * Back keeps what was typed, so the main menu then offers to resume the task.
 */
package com.renvaro.selfservice;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormRequiredOptionJobTest extends FormScreens {

    // Contact Us with no reason chosen: Finish is refused with the mandatory message, and Back keeps what was typed.
    @Test
    public void finishWithoutAReasonIsRefusedAndBackKeepsTheForm() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the main menu", () -> view("Contact us") != null);
        view("Contact us").performClick();
        SignedIn.waitFor("the form", () -> view("Anti-social behaviour") != null);
        field("Message").setText("Please call me");
        // tapNext presses whichever of Next, Done or Finish is shown; validationMessage reads the
        // refusal's AlertDialog and dismisses it, so Back below reaches the activity.
        tapNext();
        assertEquals("Reason: Value is required", validationMessage());

        viewer.onBackPressed();
        SignedIn.waitFor("the main menu", () -> view("Contact us") != null);
        view("Contact us").performClick();
        // The offer appears only because the form left by Back is still a task in hand; Positive
        // resumes it.
        resumeOffer().getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor("the form", () -> view("Anti-social behaviour") != null);
        assertEquals("Please call me", field("Message").getText().toString());
    }
}
