package com.renvaro.business.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.UploadTaskEventCommsRequest;
import com.renvaro.common.UUIDUtility;
import com.renvaro.selfservice.Application;
import com.renvaro.selfservice.SignedIn;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskMessage;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An event too big for one request goes to the stand-in in blocks, and an upload cut short resumes from the state it
 * saved: here the saved state runs ahead of what the server holds, so the server refuses the gap and the uploader
 * steps back a block before it carries on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEventUploaderTest {

    @Test
    public void interruptedUploadResumesFromItsSavedBlock() throws Exception {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
        // The app's own uploads (alice's tasks reported delivered) share the one upload state file: wait until its
        // event queue has been idle for a few seconds with her tasks in hand.
        final long[] idleSince = {0};
        SignedIn.waitFor("the app's own events", () -> {
            boolean idle = ((Application) Application.getGlobalContext()).getTaskManager().getTaskList().size() >= 2
                    && TaskEventManager.Instance.getOutstandingEventCount() == 0 && TaskEventManager.Instance.getCurrentEvent() == null;
            idleSince[0] = !idle ? 0 : idleSince[0] == 0 ? System.currentTimeMillis() : idleSince[0];
            return idle && System.currentTimeMillis() - idleSince[0] > 3000;
        });

        StringBuilder content = new StringBuilder("<DataItems>");
        for (int i = 0; content.length() < 80000; i++) {
            content.append("<DataItem name=\"Line").append(i).append("\" type=\"string\">").append(UUID.randomUUID()).append("</DataItem>");
        }
        content.append("</DataItems>");
        final byte[] data = content.toString().getBytes(StandardCharsets.UTF_8);
        final TaskEvent event = new TaskEvent(UUID.randomUUID(), note(data), "alice");

        // The first block reaches the server; the saved state then says two blocks went, as after a crash mid-save.
        final TaskEventUploader first = TaskEventUploader.get(event);
        assertEquals(3, first.getBlockCount());
        final UploadTaskEventCommsRequest request = new UploadTaskEventCommsRequest(first, "alice");
        request.setData(data, 0, first.getBlockSize());
        assertTrue(inBackground(() -> {
            CommsScheduler.Instance.send(request);
            return request.getSucceeded();
        }));
        File state = new File(TaskEventManager.getMessagesDirectory(), "upload.xml");
        String saved = new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8);
        Files.write(state.toPath(), saved.replaceAll("(\"CurrentBlockIndex\"\\s*:\\s*)0", "$12").getBytes(StandardCharsets.UTF_8));

        final TaskEventUploader resumed = TaskEventUploader.get(event);
        assertEquals(2, resumed.getCurrentBlockIndex());
        assertTrue(inBackground(() -> {
            resumed.upload();
            return resumed.getSucceeded();
        }));

        assertFalse(state.exists());
        String received = null;
        for (ServerState.ReceivedEvent each : StandInServer.getState().getReceivedEvents()) {
            if (each.getEventId().equals(event.getEventId())) {
                received = each.getContent();
            }
        }
        assertEquals(content.toString(), received);
    }

    @Test
    public void eventsLeftQueuedAtLogOutFailAsUnauthenticated() throws Exception {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
        NewAuthenticator.getInstance().clearCurrentCredentials();

        final TaskEventUploader uploader = TaskEventUploader.get(
                new TaskEvent(UUID.randomUUID(), note("<DataItems/>".getBytes(StandardCharsets.UTF_8)), "alice"));
        assertTrue(inBackground(() -> {
            uploader.upload();
            return uploader.getException() instanceof AuthenticationException;
        }));
    }

    /** An unscheduled task's note event with the given data. */
    private static TaskMessage note(byte[] data) {
        TaskData taskData = new TaskData();
        taskData.setContent(data);
        taskData.setFormat(TaskDataFormat.Xml);
        TaskMessage message = new TaskMessage();
        message.setMessageName("Household Survey.Note");
        message.setTaskId(UUIDUtility.Empty);
        message.setSentAt(DateTime.now());
        message.setTaskData(taskData);
        return message;
    }

    /** The comms scheduler's callers wait on it, as the app's worker threads do; the main looper keeps turning. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = executor.submit(work);
            SignedIn.waitFor("the upload", result::isDone);
            return result.get();
        } finally {
            executor.shutdown();
        }
    }
}
