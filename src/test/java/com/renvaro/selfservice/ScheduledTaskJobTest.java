/*
 * Follows scheduled tasks from the test server into the app and back under Robolectric. After
 * sign-in it waits for both tasks to appear in the TaskManager list and for the server to mark
 * them Delivered, then checks the new-task notification. It walks the main menu to the survey's
 * category and button, answers the resume dialog and checks that the form shows the server's data.
 * Completion is checked against the server's record, and a task resource download is compared byte
 * for byte with the source file.
 */
package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskResourceManager;
import com.renvaro.business.tasks.TaskResourceStatus;
import com.renvaro.business.tasks.TaskStatus;
import com.renvaro.selfservice.tasks.WorkingTaskWithDataContainer;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTaskJobTest {
    /**
     * Queue ids of the two tasks; task() matches them against getTaskQueueId.
     */
    private static final UUID Survey = UUID.fromString("573e607a-2746-4c89-b8fd-5fce9fb21689");
    private static final UUID Repair = UUID.fromString("adb8029d-e24a-4ba3-b41c-c2629cd21a8f");

    // After sign-in alice's two tasks on the stand-in reach the app's task list, are acknowledged (Delivered) and raise
    // the new-task notification; her survey opens from its form's button with the stand-in's data filled in, as a task being edited, and
    // completing it sends it back: the stand-in marks it Completed with that data.
    @Test
    public void scheduledTasksArriveOpenWithTheirDataAndComplete() throws Exception {
        SignedIn.startServer();
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        // The global context is cast to the app's Application class to reach getTaskManager.
        Application app = (Application) Application.getGlobalContext();
        SignedIn.waitFor("alice's tasks in the app", () -> task(app, Survey) != null && task(app, Repair) != null);
        ServerState server = StandInServer.getState();
        SignedIn.waitFor("the tasks acknowledged", () -> "Delivered".equals(server.getTaskState(Survey))
                && "Delivered".equals(server.getTaskState(Repair)));
        // getNotification returns null when nothing is posted under this id, and the assertNotNull
        // below catches that case.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(65282);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.business_new_tasks_received_title),
                shadowOf(notification).getContentTitle().toString());

        // Category buttons come from the menu layout in the reference data, so the test waits for
        // them.
        SignedIn.waitFor("the Surveys category",
                () -> SignedIn.findButton(viewer.findViewById(R.id.main_menu_buttons), "Surveys") != null);
        SignedIn.findButton(viewer.findViewById(R.id.main_menu_buttons), "Surveys").performClick();
        // The click swaps fragments asynchronously, so the test needs both the category fragment
        // and the survey's button before continuing.
        SignedIn.waitFor("the survey's button", () -> currentFragment(viewer) instanceof CategoryFragment
                && SignedIn.findButton(viewer.findViewById(R.id.category_buttons), "Household Survey") != null);
        // The reference update that follows sign-in may still be deploying the forms: the task is offered once its form
        // loads.
        SignedIn.waitFor("the survey's form", () -> formLoads(task(app, Survey)));
        SignedIn.findButton(viewer.findViewById(R.id.category_buttons), "Household Survey").performClick();
        AlertDialog resume = null;
        // Scans every dialog Robolectric recorded and keeps the last one that is showing with the
        // existing-data message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && app.getString(R.string.task_existing_data_message)
                    .contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                resume = (AlertDialog) dialog;
            }
        }
        assertNotNull("the resume dialog", resume);
        // The positive answer resumes the task with its existing data.
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "2" is the Adults value from the server's data, checked again in the completed record
        // below.
        SignedIn.waitFor("the survey with its data", () -> currentFragment(viewer) instanceof TaskFragment
                && SignedIn.findText(currentFragment(viewer).getView(), "2") != null);
        // Opened, the survey is being edited: the server's updates no longer replace it.
        assertEquals(TaskStatus.InProgress, task(app, Survey).getStatus());

        // The task is completed by calling complete() directly, not through the form's controls.
        task(app, Survey).complete();
        SignedIn.waitFor("the survey completed on the stand-in", () -> "Completed".equals(server.getTaskState(Survey)));
        // get(0) expects this completion to be the first the server has recorded since it started.
        ServerState.CompletedTask completed = server.getCompletedTasks().get(0);
        assertEquals("Household Survey", completed.getFormName());
        assertEquals("2", completed.getDataItems().get("Adults"));
        assertEquals("Gas", completed.getDataItems().get("Heating"));

        // A task resource (asked for by name: the app's XML task data names none) downloads and is kept encrypted.
        TaskResourceManager.Instance.processRequestDownload("TenancyHandbook.txt", null);
        // The status is read straight after the request with no wait, so the download has finished
        // by the time the call returns.
        assertEquals(TaskResourceStatus.Downloaded,
                TaskResourceManager.Instance.getTaskResource("TenancyHandbook.txt").getStatus());
        // The stored file decrypts to Base64 text, and decoding that text must give bytes equal to
        // the server's file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/taskresources/TenancyHandbook.txt")),
                Base64.decode(EncryptedDataSerialiser.load(new File(TaskResourceManager.getTaskResourcesDirectory(),
                        "TenancyHandbook.txt")), Base64.DEFAULT));
    }

    /**
     * A linear scan that returns null until the task arrives, which is what the waits above poll
     * on.
     */
    private static Task task(Application app, UUID id) {
        for (Task task : app.getTaskManager().getTaskList()) {
            if (task.getTaskQueueId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * A ClassCastException or a form that has not yet deployed both count as not loaded, so the
     * wait keeps polling.
     */
    private static boolean formLoads(Task task) {
        try {
            ((WorkingTaskWithDataContainer) task.getWorkingTask()).getFormDefinition();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null while no fragment sits in the container, so instanceof checks on the result are false
     * rather than failing.
     */
    private static Fragment currentFragment(ViewerActivity viewer) {
        return viewer.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
