/*
 * Checks three ways a log reaches the server: the Upload logs menu item, the retry offered after a
 * refused upload, and the uncaught exception handler after a crash. Each test signs in first, then
 * reads what the server recorded through StandInServer.getState(); uploaded() searches every
 * received log's text, so an entry is looked for by text no other entry contains.
 */
package com.renvaro.selfservice;

import android.content.Intent;
import android.view.View;

import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest {

    /**
     * Runs before each test, so every test has a server to sign in against.
     */
    @Before
    public void startServer() throws IOException {
        SignedIn.startServer();
    }

    // Upload logs from the menu: the screen sends the log, with the file attached to an entry, and closes.
    @Test
    public void uploadLogsFromTheMenuSendsTheLogAndItsAttachment() throws IOException {
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        // The file goes in the app's cache directory; its path is given with the log entry so the
        // upload attaches it.
        File attached = new File(viewer.getCacheDir(), "meter.txt");
        try (FileWriter writer = new FileWriter(attached)) {
            writer.write("meter reading 4711");
        }
        // The entry text is the marker uploaded() looks for; the third argument is the path of the
        // file to attach.
        EventLog.addLogEntry(LogSeverity.Information, "entry to upload 81", attached.getPath());

        // The menu item only records the started intent under Robolectric, so the test takes it
        // and builds the activity itself.
        shadowOf(viewer).clickMenuItem(R.id.menu_upload_logs);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UploadLogsActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which begins the upload;
        // the screen then finishes itself.
        UploadLogsActivity upload = Robolectric.buildActivity(UploadLogsActivity.class, started).setup().get();
        SignedIn.waitFor("the upload screen to close", upload::isFinishing);

        assertTrue(uploaded("entry to upload 81"));
        // Index 0 assumes this is the only attachment the server has had.
        ServerState.LogAttachment attachment = StandInServer.getState().getLogAttachments().get(0);
        assertEquals("meter.txt", attachment.getFileName());
        assertEquals("meter reading 4711", new String(attachment.getFileData(), StandardCharsets.UTF_8));
    }

    // When the logging service refuses the log the screen shows the error with retry and e-mail; a retry that gets
    // through closes the screen; e-mail hands the log files to a mail app.
    @Test
    public void aFailedUploadOffersRetryAndEmail() {
        SignedIn.signIn("alice", "Rainbow42");
        // Set after sign-in, so only the uploads that follow are refused.
        StandInServer.getState().refuseLogUploads(true);
        UploadLogsActivity upload = Robolectric.buildActivity(UploadLogsActivity.class).setup().get();
        View retry = upload.findViewById(R.id.retry);
        // Retry being shown is the sign that the refusal has been reported; the error message
        // shows with it and the progress is hidden.
        SignedIn.waitFor("the upload error", retry::isShown);
        assertTrue(upload.findViewById(R.id.error_message).isShown());
        assertFalse(upload.findViewById(R.id.progress).isShown());

        // E-mail sends ACTION_SEND_MULTIPLE with the log files in EXTRA_STREAM and finishes the
        // screen at once.
        upload.findViewById(R.id.email_logs).performClick();
        Intent email = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertFalse(email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
        assertTrue(upload.isFinishing());

        // A new screen is needed because the first has finished; it fails too while refusal is on,
        // and only then is refusal lifted so that Retry gets through.
        UploadLogsActivity again = Robolectric.buildActivity(UploadLogsActivity.class).setup().get();
        SignedIn.waitFor("the upload error", again.findViewById(R.id.retry)::isShown);
        StandInServer.getState().refuseLogUploads(false);
        again.findViewById(R.id.retry).performClick();
        SignedIn.waitFor("the retried upload to close the screen", again::isFinishing);
        assertFalse(StandInServer.getState().getLogUploads().isEmpty());
    }

    // A crash is logged and the log goes up from the uncaught exception handler.
    @Test
    public void aCrashSendsTheLog() throws InterruptedException {
        SignedIn.signIn("alice", "Rainbow42");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash marker 62");
        });
        crashing.start();
        // join waits only for the thread to end; the upload may still be running, so the check
        // polls.
        crashing.join();
        SignedIn.waitFor("the crash log to arrive", () -> uploaded("crash marker 62"));
    }

    /**
     * True when any received log's text contains the marker; uploads with null text are skipped.
     */
    static boolean uploaded(String text) {
        for (ServerState.LogUpload upload : StandInServer.getState().getLogUploads()) {
            if (upload.getLogText() != null && upload.getLogText().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
