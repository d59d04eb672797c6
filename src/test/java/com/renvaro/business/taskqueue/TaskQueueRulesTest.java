package com.renvaro.business.taskqueue;

import android.content.Context;
import android.content.Intent;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.TaskStatus;
import com.renvaro.common.ServiceConnection;
import com.renvaro.selfservice.Application;
import com.renvaro.selfservice.SignedIn;
import com.renvaro.server.StandInServer;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.TaskUpdateStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueRulesTest {
    private static final UUID Survey = UUID.fromString("573e607a-2746-4c89-b8fd-5fce9fb21689");
    private static final UUID Repair = UUID.fromString("adb8029d-e24a-4ba3-b41c-c2629cd21a8f");

    // On alice's two tasks after sign-in: an update from the server replaces the data of a task not yet opened, on disk
    // too (a fresh task manager reads it), and leaves the one being edited as it is. Then both are withdrawn on the
    // stand-in: after the task queue service's next update the untouched one has left the app with its files, and the
    // one being edited is kept, abandoned, with its data.
    @Test
    public void updatesAndWithdrawalsSpareATaskBeingEdited() throws Exception {
        Application app = signedInWithTasks();
        TaskManager tasks = app.getTaskManager();
        Task repair = tasks.getTask(Repair);
        // Starting Repair makes it the task being edited.
        repair.start();

        // Processed directly by a state machine over the same task manager, without the service.
        new TaskQueueDownloadingState(Arrays.asList(
                updated(Survey, "2d84d92e-c53c-4cd2-94b0-4338000dc758", "<DataItem name=\"Adults\" type=\"int\">3</DataItem>"),
                updated(Repair, "620a290a-f8b8-4495-aeb6-21a2de363116",
                        "<DataItem name=\"Address\" type=\"string\">1 New Street</DataItem>")))
                .process(new TaskQueueStateMachine(tasks));
        TaskManager reloaded = new TaskManager();
        // Survey's data was replaced: the new Adults item is there and its earlier Gas text is
        // gone.
        assertTrue(data(reloaded.getTask(Survey)).contains(">3</DataItem>"));
        assertFalse(data(reloaded.getTask(Survey)).contains("Gas"));
        // Repair keeps its original address and not the one the update carried.
        assertTrue(data(reloaded.getTask(Repair)).contains("Flat 2, 14 Mill Lane"));
        assertFalse(data(reloaded.getTask(Repair)).contains("1 New Street"));

        // Taken before the withdrawal, since the task is no longer found afterwards.
        File surveyFile = tasks.getTask(Survey).getTaskFilePath();
        StandInServer.getState().withdrawTask(Survey);
        StandInServer.getState().withdrawTask(Repair);
        taskQueueService(app).synchroniseTasks(false);
        SignedIn.waitFor("the withdrawn survey to go", () -> app.getTaskManager().getTask(Survey) == null);
        assertFalse(surveyFile.exists());
        // The edited task is abandoned rather than removed, and a fresh manager still reads its
        // data.
        SignedIn.waitFor("the repair being edited abandoned", () -> repair.getStatus() == TaskStatus.Abandoned);
        assertTrue(data(new TaskManager().getTask(Repair)).contains("Flat 2, 14 Mill Lane"));
    }

    private static Application signedInWithTasks() throws Exception {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
        // The global context is the app's Application, which owns the task manager the test uses.
        Application app = (Application) Application.getGlobalContext();
        SignedIn.waitFor("alice's tasks", () -> app.getTaskManager().getTask(Survey) != null
                && app.getTaskManager().getTask(Repair) != null);
        return app;
    }

    private static TaskQueueService taskQueueService(Application app) {
        // The connection's callback does nothing; the test only needs the binder.
        ServiceConnection<TaskQueueServiceBinding> connection = new ServiceConnection<>(e -> { });
        // BIND_AUTO_CREATE creates the service if it is not running.
        app.bindService(new Intent(app, TaskQueueService.class), connection, Context.BIND_AUTO_CREATE);
        SignedIn.waitFor("the task queue service", () -> connection.getBinder() != null);
        return connection.getBinder().getService();
    }

    /**
     * Builds an Updated entry whose data is a minimal Task XML with the given id, form type and
     * data items, owned by alice.
     */
    private static TaskUpdateInfo updated(UUID id, String formTypeId, String dataItems) throws Exception {
        TaskData data = new TaskData();
        data.setFormat(TaskDataFormat.Xml);
        data.setContent(("<Task id=\"" + id + "\" userName=\"alice\" createdAt=\"2024/06/01 09:00:00\" formTypeId=\""
                + formTypeId + "\" isScheduled=\"true\" formVersion=\"1\"><DataItems>" + dataItems + "</DataItems></Task>")
                .getBytes(StandardCharsets.UTF_8));
        TaskUpdateInfo update = new TaskUpdateInfo();
        update.setId(id);
        update.setStatus(TaskUpdateStatus.Updated);
        update.setTaskData(data);
        return update;
    }

    private static String data(Task task) throws Exception {
        // Reads the task's working data as text so the tests can search it.
        return TaskManager.getTaskStorageHandler().getWorkingTaskAsString(task.getWorkingTask());
    }
}
