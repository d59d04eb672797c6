package com.renvaro.business.referenceupdate;

import com.renvaro.selfservice.Application;
import com.renvaro.selfservice.SignedIn;
import com.renvaro.server.StandInServer;
import com.renvaro.utilities.ResourceFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReferenceUpdateTest {
    /**
     * A replacement Rooms list with one item, used as version 2 in both tests.
     */
    private static final byte[] NewRooms = ("<List xmlns=\"http://1stTouch.com/Schemas/ListXmlSchema/1.0/\">"
            + "<Item><Name>Attic</Name><Value>A</Value></Item></List>").getBytes(StandardCharsets.UTF_8);

    /**
     * Filled on whatever thread reports completion and read in a wait; each access locks the list.
     */
    private final List<ReferenceUpdateCompletionDetails> completions = new ArrayList<>();
    private File resources;

    /** Signs in and waits until the update that sign-in starts has brought the stand-in's files. */
    @Before
    public void signIn() throws Exception {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
        resources = ResourceFileManager.getResourceDirectory();
        // The listener is registered only after the first update has finished, so completions
        // holds only later updates.
        SignedIn.waitFor("the first update", () -> new File(resources, "Rooms.00000001.list").exists()
                && !Application.getReferenceUpdate().isInProgress());
        Application.getReferenceUpdate().registerCompletedListener(details -> {
            synchronized (completions) {
                completions.add(details);
            }
        });
    }

    // The device sends the versions it holds: only the file whose version changed on the server is fetched, and it
    // replaces the old version in Resources and Work; the others are left as they were.
    @Test
    public void onlyAChangedVersionIsFetchedAndReplacesTheOldOne() throws Exception {
        File menuLayout = new File(resources, "MenuLayout.00000001.xml");
        // Kept to show below that the unchanged MenuLayout file was not written again.
        long menuLayoutWritten = menuLayout.lastModified();
        // A null check value here, whereas the failing test passes a value the bytes do not match.
        StandInServer.getState().putReferenceFile("Resource", "Rooms.00000002.list", NewRooms, null);

        Application.getReferenceUpdate().synchroniseReferenceData();
        SignedIn.waitFor("the update", () -> new File(resources, "Rooms.00000002.list").exists()
                && !Application.getReferenceUpdate().isInProgress());

        assertFalse(new File(resources, "Rooms.00000001.list").exists());
        // The working copy now has the new bytes.
        assertArrayEquals(NewRooms, Files.readAllBytes(new File(ResourceFileManager.getWorkingDirectory(), "Rooms.list").toPath()));
        assertEquals(menuLayoutWritten, menuLayout.lastModified());
    }

    // A download that fails its check fails the update and leaves the files the device had.
    @Test
    public void aFailedDownloadLeavesTheOldFiles() throws Exception {
        File work = new File(ResourceFileManager.getWorkingDirectory(), "Rooms.list");
        // Saved so the working copy can be compared after the failed update.
        byte[] oldRooms = Files.readAllBytes(work.toPath());
        StandInServer.getState().putReferenceFile("Resource", "Rooms.00000002.list", NewRooms, "0123456789abcdef0123456789abcdef");

        Application.getReferenceUpdate().synchroniseReferenceData();
        // Waits for a Failed completion rather than for files, as nothing on disk should change.
        SignedIn.waitFor("the update to fail", () -> {
            synchronized (completions) {
                return completions.stream().anyMatch(details ->
                        details.getCompletionStatus() == ReferenceUpdateCompletionStatus.Failed);
            }
        });

        assertTrue(new File(resources, "Rooms.00000001.list").exists());
        assertFalse(new File(resources, "Rooms.00000002.list").exists());
        assertArrayEquals(oldRooms, Files.readAllBytes(work.toPath()));
    }
}
