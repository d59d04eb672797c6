package com.renvaro.business;

import com.renvaro.selfservice.SignedIn;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Before
    public void signIn() throws IOException {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
    }

    // Archiving moves the active log into Archived under a time-stamped name; the upload sends each archived log once
    // and removes it.
    @Test
    public void archivedLogsAreSentOnceAndRemoved() throws Exception {
        EventLog.addLogEntry(LogSeverity.Information, "before archive 35");
        EventLog.archiveLog();
        List<File> archived = EventLog.getArchivedLogFiles();
        assertEquals(1, archived.size());
        // The archived name is logfile followed by twelve digits and .txt.
        assertTrue(archived.get(0).getName().matches("logfile\\d{12}\\.txt"));
        assertTrue(read(archived.get(0)).contains("before archive 35"));
        File active = new File(EventLog.getLogDirectory(), "logfile.txt");
        // Passes if the active log is gone or no longer holds the marker.
        assertFalse(active.exists() && read(active).contains("before archive 35"));

        LogUploader.uploadLog();
        // Called twice so that a resend would show as a second upload holding the marker.
        LogUploader.uploadLog();

        assertEquals(0, EventLog.getArchivedLogDirectory().listFiles().length);
        int sent = 0;
        // Counts uploads whose text holds the marker; a count of one means it was sent once.
        for (ServerState.LogUpload upload : StandInServer.getState().getLogUploads()) {
            sent += upload.getLogText().contains("before archive 35") ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    // An upload that fails leaves the archived log in place, so the next upload sends it.
    @Test
    public void aFailedUploadKeepsTheLogForRetry() throws Exception {
        EventLog.addLogEntry(LogSeverity.Information, "kept for retry 17");
        EventLog.archiveLog();
        StandInServer.getState().refuseLogUploads(true);
        try {
            LogUploader.uploadLog();
            fail("The upload should fail while the logging service refuses it");
        } catch (UploadLogFailedException expected) {
        }
        List<File> archived = EventLog.getArchivedLogFiles();
        assertEquals(1, archived.size());
        assertTrue(read(archived.get(0)).contains("kept for retry 17"));

        StandInServer.getState().refuseLogUploads(false);
        LogUploader.uploadLog();
        assertTrue(StandInServer.getState().getLogUploads().get(0).getLogText().contains("kept for retry 17"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
