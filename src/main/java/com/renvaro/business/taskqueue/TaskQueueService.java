/*
 * Android service that owns one task update scheduler and exposes it to bound clients through a
 * binder that hands back the service itself. Most public methods only forward to the scheduler or
 * its task manager. It reacts to three events. Completed updates from the scheduler become user
 * notifications. Credential changes start a forced sync once the credentials are valid and the
 * configuration is present. Form set changes make the scheduler update its tasks. Listeners are
 * registered in the constructor and onCreate and removed in onDestroy.
 */
package com.renvaro.business.taskqueue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.FormSetChangeListener;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskCompletedEventListener;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.usernotifications.NewTaskUserNotification;
import com.renvaro.business.usernotifications.TaskUpdateFailedUserNotification;
import com.renvaro.business.usernotifications.TaskUpdatePartialFailureUserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.ObservableCollection;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.List;

import org.joda.time.DateTime;

public class TaskQueueService extends Service implements TaskUpdateCompletedListener, CredentialsStateChangedListener, FormSetChangeListener {
    /**
     * Returned from every onBind call. It holds this instance so that bound clients can call the
     * methods below directly.
     */
    private final TaskQueueServiceBinding _binding;
    /**
     * Created with the service and never replaced, so every forwarding method below reaches the
     * same scheduler and task manager.
     */
    private final TaskUpdateScheduler _scheduler;


    public TaskQueueService() {
        EventLog.addLogEntry(LogSeverity.Information, "*** Creating Task Queue Service ***");
        _binding = new TaskQueueServiceBinding(this);
        _scheduler = new TaskUpdateScheduler();

        // Registered in the constructor rather than onCreate, so completion events reach
        // onTaskUpdateCompleted until onDestroy removes this listener.
        _scheduler.registerTaskUpdatedListener(this);
    }

    @Override
    public void onCreate() {
        EventLog.addLogEntry(LogSeverity.Information, "*** Starting Task Queue Service ***");
        super.onCreate();

        // Both registrations are matched by unregistrations in onDestroy. Keep these pairs
        // together so the singletons stop calling a destroyed service.
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
        FormManager.getInstance().registerFormSetChangeListener(this);
        // Credentials made valid before the service was created are caught up with here.
        onCredentialsStateChanged(NewAuthenticator.getInstance().getCredentialsState());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EventLog.addLogEntry(LogSeverity.Information, "*** Unbinding to Task Queue Service ***");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        EventLog.addLogEntry(LogSeverity.Information, "*** Stopping Task Queue Service ***");
        _scheduler.unregisterTaskUpdatedListener(this);
        NewAuthenticator.getInstance().unregisterCredentialsStateChangedListener(this);
        FormManager.getInstance().unregisterFormSetChangeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        EventLog.addLogEntry(LogSeverity.Information, "*** Binding to Task Queue Service ***");
        return _binding;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after its process is killed. The
        // intent is ignored because work is driven by listeners and bound clients.
        return START_STICKY;
    }

    /**
     * This and the register and unregister methods below only forward to the scheduler, which
     * keeps the listener lists and fires the events.
     */
    public void registerTaskUpdatedListener(TaskUpdateCompletedListener listener) {
        _scheduler.registerTaskUpdatedListener(listener);
    }

    public void unregisterTaskUpdatedListener(TaskUpdateCompletedListener listener) {
        _scheduler.unregisterTaskUpdatedListener(listener);
    }

    public void registerTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _scheduler.registerTaskUpdatingListener(listener);
    }

    public void unregisterTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _scheduler.unregisterTaskUpdatingListener(listener);
    }

    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _scheduler.registerTaskCompletedListener(listener);
    }

    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _scheduler.unregisterTaskCompletedListener(listener);
    }
    
    public void registerTasksResetListener(TasksResetEventListener listener) {
        _scheduler.registerTasksResetListener(listener);
    }

    public void unregisterTasksResetListener(TasksResetEventListener listener) {
        _scheduler.unregisterTasksResetListener(listener);
    }

    /**
     * forceSync is passed through unchanged. The credential listener below calls this with true.
     */
    public void synchroniseTasks(boolean forceSync) {
        _scheduler.synchroniseTasks(forceSync);
    }

    public DateTime getLastRetrieved() {
        return _scheduler.getLastRetrieved();
    }

    public TaskQueueCompletionDetails getLatestUpdateDetails() {
        return _scheduler.getLatestUpdateDetails();
    }

    public ObservableCollection<Task> getTaskList() {
        return _scheduler.getTaskManager().getTaskList();
    }

    public boolean isUpdateInProgress() {
        return _scheduler.isUpdateInProgress();
    }

    public TaskManager getTaskManager() {
        return _scheduler.getTaskManager();
    }

    /**
     * Clears the task manager's list directly without going through the scheduler.
     */
    public void test_removeTasks() {
        // For test purposes only
        _scheduler.getTaskManager().clearTaskList();
    }

    // TaskUpdateCompletedEventHandler
    @Override
    public void onTaskUpdateCompleted(DataEventObject<TaskQueueCompletionDetails> e) {
        // Generate user notifications
        final TaskQueueCompletionDetails completionDetails = e.getData();

        // The new-task notification does not depend on the status, so an update that found new
        // tasks and also failed raises two notifications.
        if (completionDetails.hasNewTasks()) {
            UserNotificationPublisher.publish(NewTaskUserNotification.NotificationId, new NewTaskUserNotification(this));
        }

        // NotSet means no terminal state was reached. Like Succeeded, it raises no error
        // notification.
        switch (completionDetails.getCompletionStatus()) {
            case Failed:
                taskUpdateFailed(completionDetails.getErrors());
                break;
            case PartialSuccess:
                partialSuccess(completionDetails.getErrors());
                break;
            case Succeeded:
            case NotSet:
                // No user notification required
                break;
        }
    }

    private void taskUpdateFailed(List<Throwable> errors) {
        String notificationString;
        // Exactly one error shows its own message, while zero or several fall back to the generic
        // multiple-errors string. For example, a list of two errors shows only the generic text.
        int size = errors.size();
        if (size == 1)
            notificationString = errors.get(0).getMessage();
        else
            notificationString = getString(R.string.business_multiple_errors_occurred);

        UserNotificationPublisher.publish(TaskUpdateFailedUserNotification.NotificationId, new TaskUpdateFailedUserNotification(this, notificationString));
    }

    private void partialSuccess(List<Throwable> errors) {
        String notificationString;
        int size = errors.size();
        // Same message rule as taskUpdateFailed, but published under the partial-failure
        // notification id.
        if (size == 1)
            notificationString = errors.get(0).getMessage();
        else
            notificationString = getString(R.string.business_multiple_errors_occurred);

        UserNotificationPublisher.publish(TaskUpdatePartialFailureUserNotification.NotificationId, new TaskUpdatePartialFailureUserNotification(this, notificationString));
    }

    // CredentialStateChangedListener
    @Override
    public void onCredentialsStateChanged(CredentialsState credentialsState) {
        // A sync starts only when the credentials became valid and both the discovery service and
        // user configuration are present. It asks for new tasks as well as changes to held ones.
        if ((credentialsState == CredentialsState.Valid) && DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent() && NewAuthenticator.getInstance().isValidUserConfigPresent()) {
            // Ok to synchronise - discovery service and user config in place.
            synchroniseTasks(true);
        }
    }

    // FormSetChangeListener
    @Override
    public void onFormSetChanged(List<FormDetails> formDetails) {
        // The new form list itself is not used; the scheduler is only told that the form set
        // changed.
        _scheduler.updateTasksAfterFormChange();
    }

    @Override
    public void onFormSetChanging() {
        // Nothing to do here
    }

    /**
     * Forwarded to the scheduler. TaskQueueServiceCommunicator calls this from a worker thread
     * after binding.
     */
    public void wipeTasksFromOldServiceOrUser() {
        _scheduler.wipeTasksFromOldServiceOrUser();
    }
}
