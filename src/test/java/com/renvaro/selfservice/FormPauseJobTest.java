/*
 * Drives the Contact Us form through a pause and resume of the viewer activity, then leaves and
 * reopens it to check that text typed after the resume is what the resumed task shows. Every
 * helper here reads the inherited viewer field, so signIn must set it before the first view or
 * field call.
 */
package com.renvaro.selfservice;

import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormPauseJobTest extends FormScreens {

    // Contact Us, the phone's home screen and back again, then an edit and the form left: the later edit is kept.
    @Test
    public void anEditAfterThePhoneWasPausedIsKept() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the main menu", () -> view("Contact us") != null);
        view("Contact us").performClick();
        SignedIn.waitFor("the form", () -> view("Anti-social behaviour") != null);
        EditText message = field("Message");
        // The pause comes while the message field holds focus, as it would for a user still
        // typing.
        message.requestFocus();
        message.setText("Please call me");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing then resuming through the instrumentation keeps the same activity and views, so
        // the same EditText is edited again below.
        instrumentation.callActivityOnPause(viewer);
        instrumentation.callActivityOnResume(viewer);
        // This edit comes only after the resume, so the final assertion passes only if the text
        // saved when the form is left is taken at that moment and not at the pause.
        message.setText("Please call me after six");
        viewer.onBackPressed();
        SignedIn.waitFor("the main menu", () -> view("Contact us") != null);
        view("Contact us").performClick();
        // Positive is Resume in the offer; the negative button would start an empty form instead.
        resumeOffer().getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor("the form", () -> view("Anti-social behaviour") != null);
        assertEquals("Please call me after six", field("Message").getText().toString());
    }
}
