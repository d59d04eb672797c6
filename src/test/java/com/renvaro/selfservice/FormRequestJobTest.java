/*
 * Fills the Contact Us form, presses its request and event buttons, and checks each against what
 * the server recorded, then completes the form and checks the uploaded data items. The same
 * ServerState object is read throughout, so its lists grow as the app's calls arrive and each wait
 * polls it instead of reading it once.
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
public class FormRequestJobTest extends FormScreens {

    // Contact Us: its request button sends the call-back request and shows the server's answer; its event button
    // sends the form as feedback; the completed form then reaches the server too.
    @Test
    public void requestButtonShowsTheAnswerAndEventButtonSendsTheForm() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the main menu", () -> view("Contact us") != null);
        view("Contact us").performClick();
        SignedIn.waitFor("the form", () -> view("Anti-social behaviour") != null);
        // previous() returns the sibling just before the caption, the control that chooses this
        // reason, so the Reason item is set before Finish.
        previous(view("Anti-social behaviour")).performClick();
        field("Message").setText("The gate is broken");

        view("Ask us to call you back").performClick();
        SignedIn.waitFor("the answer", () -> view("Call-back booked") != null);
        ServerState state = StandInServer.getState();
        // Index 0 assumes the server has had no other request since startServer in this test.
        ServerState.Request request = state.getRequests().get(0);
        assertEquals("The gate is broken", request.getDataItems().get("Message"));
        String reference = field("Call-back reference").getText().toString();
        // The reference must be non-empty and appear in the server's reply, tying the field to the
        // answer; the message argument prints the reference if the check fails.
        assertTrue(reference, !reference.isEmpty() && request.getReply().contains(reference));

        view("Send as feedback").performClick();
        SignedIn.waitFor("the feedback event", () -> state.getReceivedEvents().stream()
                .anyMatch(event -> event.getMessageName().endsWith("Feedback") && event.getContent().contains("The gate is broken")));

        tapNext();
        confirmation().getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor("the completion upload", () -> !state.getCompletedTasks().isEmpty());
        assertEquals("Anti-social behaviour", state.getCompletedTasks().get(0).getDataItems().get("Reason"));
        // The reference read from the screen before the event button must still be in the
        // completed task, so the request's answer is kept as form data.
        assertEquals(reference, state.getCompletedTasks().get(0).getDataItems().get("CallbackReference"));
    }

}
