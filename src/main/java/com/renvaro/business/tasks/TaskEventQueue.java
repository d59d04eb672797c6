/*
 * Holds task events in memory and uploads them one at a time through TaskEventUploader on a single
 * background thread, quarantining events that fail for good. Callers add events with
 * addItemToQueue, but nothing is sent until startProcessing loads the quarantine directory and
 * wakes the worker; stopProcessing or close moves it through Stopping to Stopped. The worker loop
 * in processEvents waits on _itemAddedEvent, drains the queue through sendEvent, and goes back to
 * waiting; the state, the queue and the list of quarantined task ids are shared with caller
 * threads under _lockObject. Once an event of a task is quarantined, later events of that task are
 * quarantined rather than sent, until retryQuarantinedEvents moves the files back and re-queues
 * them oldest first.
 */
package com.renvaro.business.tasks;

import android.content.Context;
import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.AutoResetEvent;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.IWaitStrategy;
import com.renvaro.common.UUIDUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskEventQueue implements Closeable {
    /**
     * Tag for Android logcat debug messages; _tag is the one used for EventLog entries.
     */
    private final static String _debugTag = "1stTouch." + TaskEventQueue.class.getSimpleName();
    private static final String _quarantinedEventsDirectoryName = "Quarantine";
    private static final String _tag = "TaskEventQueue";
    /**
     * Built lazily by getQuarantineDirectory and shared by all instances, because the static
     * restore and listing helpers need it too.
     */
    private static File _quarantineEventsDirectory;
    /**
     * Pending events in arrival order; the worker polls them under _lockObject while other threads
     * offer them.
     */
    private Queue<TaskEvent> _eventQueue = new LinkedList<>();
    /**
     * Read and written only through getState and setState, which lock _lockObject so caller
     * threads and the worker agree on it.
     */
    private QueueState _state;
    private TaskEventSentEventListenerSupport _taskEventSentSupport = new TaskEventSentEventListenerSupport();
    private TaskCompletionEventFailedEventListenerSupport _taskCompletionEventFailedSupport = new TaskCompletionEventFailedEventListenerSupport();
    /**
     * Signal the worker blocks on between passes; set when work is added after start, on start
     * with a non-empty queue, on an idle stop, and after a retry re-queues files.
     */
    private AutoResetEvent _itemAddedEvent = new AutoResetEvent(false);
    private TaskEvent _currentTaskEvent;
    /**
     * Uploader of the event being sent, kept so stopProcessing can cancel it from another thread;
     * null between sends.
     */
    private TaskEventUploader _eventUploader;
    private Object _lockObject = new Object();
    /**
     * One worker thread runs processEvents for the life of the queue, so events are uploaded
     * strictly one after another.
     */
    private ExecutorService _threadPool = Executors.newSingleThreadExecutor();
    /**
     * Local task ids whose events must not be sent; filled from quarantined files on start and on
     * each quarantine, and cleared by a retry.
     */
    private List<UUID> _quarantinedTasks = new ArrayList<UUID>();
    /**
     * Set when a retry is asked for while the queue is not idle; the worker acts on it at the top
     * of its next pass, and stopProcessing uses it to move the files back instead.
     */
    private boolean _retryQuarantinedTasks;
    /**
     * Delay between retries of a failed upload, driven by the supplied wait strategy;
     * stopProcessing cancels it to end a wait early, and close sets it to null.
     */
    private BlockingWait _blockingWait;
    private boolean _closed = false;

    /**
     * Starts the worker at once, but its first pass only waits: while the state is NotStarted,
     * added events are held and no signal is sent until startProcessing.
     */
    public TaskEventQueue(IWaitStrategy waitStrategy) {

        setState(QueueState.NotStarted);

        _blockingWait = new BlockingWait(waitStrategy);

        // Start the processing thread
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception escaping processEvents is logged here and ends the worker, so
                    // the state is then never set to Stopped.
                    processEvents();
                } catch (Exception ex) {
                    EventLog.addLogEntry(_tag, LogSeverity.Error,
                            "TaskEventQueue: Processing events failure");
                    EventLog.logException(_tag, LogSeverity.Trace, ex);
                }
            }
        });
    }

    /**
     * The File points at a folder named Quarantine under TaskEventManager's messages directory;
     * creating the File object does not create the folder on disk.
     */
    static File getQuarantineDirectory() {
        if (_quarantineEventsDirectory == null) {
            _quarantineEventsDirectory = new File(TaskEventManager.getMessagesDirectory(), _quarantinedEventsDirectoryName);
        }

        return _quarantineEventsDirectory;
    }

    /**
     * Sent listeners are fired on the worker thread after a successful upload, before the event is
     * deleted.
     */
    public void registerTaskEventSentListener(TaskEventSentEventListener listener) {
        _taskEventSentSupport.registerListener(listener);
    }

    public void unregisterTaskEventSentListener(TaskEventSentEventListener listener) {
        _taskEventSentSupport.unregisterListener(listener);
    }

    /**
     * Registers a listener that will be fired after a task completion event fails to send.
     *
     * @param eventListener An implementation of EventListener.
     */
    public void registerTaskCompletionEventFailedListener(TaskCompletionEventFailedEventListener eventListener) {
        _taskCompletionEventFailedSupport.registerListener(eventListener);
    }

    /**
     * Unregisters a listener from the queue.
     *
     * @param eventListener Remove an instance of eventListener.
     */
    public void unregisterTaskCompletionEventFailedListener(TaskCompletionEventFailedEventListener eventListener) {
        _taskCompletionEventFailedSupport.unregisterListener(eventListener);
    }

    private QueueState getState() {
        synchronized (_lockObject) {
            return _state;
        }
    }

    private void setState(QueueState value) {
        synchronized (_lockObject) {
            _state = value;
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskEventQueue: State = " + _state.name());
        }
    }

    /**
     * Number of items in the queue.
     */
    public int getCount() {
        return _eventQueue.size();
    }

    /**
     * Returns a copy taken under the lock, so later queue changes do not show in it and callers
     * cannot modify it.
     */
    public List<TaskEvent> getPendingEvents() {
        synchronized (_lockObject) {
            return Collections.unmodifiableList(new ArrayList<>(_eventQueue));
        }
    }

    /**
     * Event the worker last took from the queue; set to null when a pass finds the queue empty.
     */
    public TaskEvent getCurrentEvent() {
        return _currentTaskEvent;
    }

    /**
     * Adds a task event to the queue for sending.
     *
     * @param item The item to add.
     */
    public void addItemToQueue(TaskEvent item) {
        // getState re-enters the same lock, which Java monitors allow, so the stopping check, the
        // offer and the signal happen as one step relative to stopProcessing.
        synchronized (_lockObject) {
            if (getState() == QueueState.Stopping || getState() == QueueState.Stopped)
                throw new IllegalStateException("Cannot process an event when the TaskEventQueue is stopping or has stopped");

            EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskEventQueue: Event added " + item.toString());
            _eventQueue.offer(item);

            // Before startProcessing the event is only queued; startProcessing sets the signal
            // once for everything held.
            if (getState() != QueueState.NotStarted)
                _itemAddedEvent.set();
        }
    }

    /**
     * This will enable the processing work thread.
     * <p>
     * Events added before this call are held until processing is started.
     * </p>
     */
    public void startProcessing() {
        // Only the first call does anything; once the state has left NotStarted the queue cannot
        // be started again.
        if (getState() == QueueState.NotStarted) {
            setState(QueueState.Idle);
            // Quarantined files are read before the worker is woken, so any held event whose task
            // already has a quarantined file is itself quarantined when dequeued.
            loadQuarantinedTasks();
            if (_eventQueue.size() > 0)
                _itemAddedEvent.set();
        }
    }

    /**
     * Each active state needs its own way to wake the worker: Running cancels the upload in
     * progress, Retrying cancels the retry wait, and Idle sets the signal so the blocked wait
     * returns and the loop sees Stopping. NotStarted, Stopping and Stopped are left unchanged.
     */
    public void stopProcessing() {
        synchronized (_lockObject) {
            if (getState() == QueueState.Running) {
                setState(QueueState.Stopping);

                // Local copy because the worker sets _eventUploader to null in sendEvent without
                // taking the lock.
                final TaskEventUploader uploader = _eventUploader;
                if (uploader != null)
                    uploader.cancel();
            } else if (getState() == QueueState.Retrying) {
                setState(QueueState.Stopping);
                _blockingWait.cancel();
            } else if (getState() == QueueState.Idle) {
                setState(QueueState.Stopping);
                _itemAddedEvent.set();
            }
        }

        // A retry that could not run because the queue was busy is carried out here by moving the
        // files back to the messages directory; they are not re-queued.
        if (_retryQuarantinedTasks)
            restoreQuarantinedEventFiles();
    }

    /**
     * Moves each quarantined event file, oldest first, to a unique path in the messages directory
     * under its task id and message name; a file whose name cannot be parsed is logged and
     * skipped.
     */
    private static void restoreQuarantinedEventFiles() {
        for (File eventFile : getQuarantinedEventFiles()) {
            try {
                UUID taskID = TaskEvent.getTaskIdFromFileName(eventFile);
                String messageFileName = TaskEvent.getMessageNameFromFileName(eventFile);
                eventFile.renameTo(TaskEvent.getUniqueFilePath(TaskEventManager.getMessagesDirectory(), taskID, messageFileName));
            } catch (Throwable ex) {
                EventLog.logException(_tag, ex, "Failed to restore quarantined task event from "
                        + eventFile.getPath());
            }
        }
    }

    /**
     * Acts only when the worker is Idle, so the queue is not changed during an upload; in any
     * other state it only records the request for processEvents or stopProcessing.
     */
    public void retryQuarantinedEvents() {
        synchronized (_lockObject) {
            if (getState() == QueueState.Idle) {

                boolean addedEvent = false;
                if (getQuarantineDirectory().exists()) {

                    // Clearing the list lets the re-queued events past isTaskQuarantined; a file
                    // that fails to load puts its task back through handleLoadEventFailed.
                    _quarantinedTasks.clear();
                    // Files arrive sorted by last-modified time, so events are re-queued oldest
                    // first.
                    File[] files = getQuarantinedEventFiles();
                    for (File eventFile : files) {

                        UUID taskID = UUIDUtility.Empty;
                        try {
                            taskID = TaskEvent.getTaskIdFromFileName(eventFile);
                            String messageFileName = TaskEvent.getMessageNameFromFileName(eventFile);
                            File destinationPath = TaskEvent.getUniqueFilePath(TaskEventManager.getMessagesDirectory(), taskID, messageFileName);
                            eventFile.renameTo(destinationPath);

                            TaskEvent evt = TaskEvent.get(destinationPath);
                            _eventQueue.offer(evt);

                            addedEvent = true;
                        } catch (Throwable ex) {
                            // An Empty id means the name could not be parsed before the move, so
                            // there is no task to mark and the file is only logged and stays in
                            // the quarantine directory.
                            if (UUIDUtility.Empty.equals(taskID)) {
                                EventLog.logException(_tag, ex, "Failed to retry quarantined task event from "
                                        + eventFile.getPath());
                            } else
                                handleLoadEventFailed(eventFile, ex);
                        }
                    }
                }

                // The request is cleared even when the directory is missing, so a retry with
                // nothing to do is not repeated.
                _retryQuarantinedTasks = false;

                if (addedEvent)
                    _itemAddedEvent.set();
            } else
                _retryQuarantinedTasks = true;
        }
    }

    /**
     * Used when a quarantined file cannot be loaded on retry: the task is marked so its later
     * events stay held, the file is moved back to the quarantine directory, and the user is
     * notified. Errors while parsing or moving are swallowed, so the notification is still
     * published.
     */
    void handleLoadEventFailed(File eventFile, Throwable cause) {
        EventLog.logException(_tag, cause, "Failed to load task event from " + eventFile.getPath());

        try {
            UUID taskID = TaskEvent.getTaskIdFromFileName(eventFile);
            markTaskAsQuarantined(taskID);
            String messageFileName = TaskEvent.getMessageNameFromFileName(eventFile);
            eventFile.renameTo(TaskEvent.getUniqueFilePath(getQuarantineDirectory(), taskID, messageFileName));
        } catch (Throwable ex) {
            // Just catch exceptions so it is not raised to the user.
        }

        final Context context = ApplicationBase.getGlobalContext();
        final String msg = context.getString(R.string.business_failed_to_load_task_event);
        UserNotificationPublisher.publish(LoadTaskFailedUserNotification.NotificationId, new LoadTaskFailedUserNotification(context, msg));
    }

    /**
     * Each pass waits for the signal, then, unless stopping, sets Running and sends queued events
     * until the queue is empty or the state leaves Running. A pass that ends in Running loops back
     * to wait; any other state breaks out and marks Stopped. An interrupted wait is treated like a
     * signal.
     */
    @SuppressWarnings("InfiniteLoopStatement")
    private void processEvents() {

        _blockingWait.reset();

        while (true) {
            // Every pass goes back to Idle, so stopProcessing and retryQuarantinedEvents see the
            // loop as waiting. Before startProcessing, the state stays NotStarted.
            if (getState() != QueueState.NotStarted)
                setState(QueueState.Idle);

            if (_retryQuarantinedTasks)
                retryQuarantinedEvents();

            try {
                _itemAddedEvent.waitOne();
                Log.i(_debugTag, "ItemAddedEvent set");
            } catch (InterruptedException e) {
                Log.i(_debugTag, "ItemAddedEvent interrupted");
            }

            // If we aren't stopping then process items in the task queue
            if (getState() != QueueState.Stopping) {
                setState(QueueState.Running);

                _currentTaskEvent = null;

                while (getState() == QueueState.Running) {
                    _currentTaskEvent = getNextPendingEvent();
                    // Null means the queue is empty. An event whose task already has a quarantined
                    // event is quarantined too and never uploaded, so later events of that task do
                    // not go out past an earlier failed one.
                    if (_currentTaskEvent == null)
                        break;
                    else if (isTaskQuarantined(_currentTaskEvent)) {
                        EventLog.addLogEntry(_tag, LogSeverity.Information,
                                ApplicationBase.getGlobalContext().getString(R.string.business_quarantined_previous_event, _currentTaskEvent.toString()));

                        try {
                            quarantineEvent(_currentTaskEvent);
                        } catch (FailedToSaveEventException e) {
                            EventLog.logException(_tag, LogSeverity.Warning, e, "Failed to quarantine event");
                        }
                        continue;
                    }
                    sendEvent(_currentTaskEvent);
                }
            }

            // Still Running only when the queue ran dry, so the loop waits again; Stopping,
            // including one set by a cancelled upload, ends the worker.
            if (getState() != QueueState.Running)
                break;
        }

        setState(QueueState.Stopped);
    }

    private boolean isTaskQuarantined(TaskEvent value) {
        synchronized (_lockObject) {
            return _quarantinedTasks.contains(value.getLocalTaskId());
        }
    }

    /**
     * Each quarantined file is loaded and passed through quarantineEvent, which marks its task and
     * publishes a notification; a file that fails to load still has its task marked from its name.
     */
    private void loadQuarantinedTasks() {
        if (getQuarantineDirectory().exists()) {
            File[] quarantinedFiles = getQuarantinedEventFiles();

            for (File quarantinedFile : quarantinedFiles) {
                try {
                    TaskEvent evt = null;
                    evt = TaskEvent.get(quarantinedFile);
                    quarantineEvent(evt);
                } catch (Throwable ex) {
                    EventLog.logException(_tag, ex, "Failed to load quarantined task event");

                    handleLoadQuarantinedEventFailed(quarantinedFile);
                }
            }
        }
    }

    /**
     * Marks the task by the id in the file name when it can be parsed, leaves the file where it
     * is, and publishes a notification in either case.
     */
    private void handleLoadQuarantinedEventFailed(File eventFile) {
        try {
            UUID taskID = TaskEvent.getTaskIdFromFileName(eventFile);

            markTaskAsQuarantined(taskID);
        } catch (Throwable ex) {
            // Just catch exceptions so it is not raised to the user.
        }

        final Context context = ApplicationBase.getGlobalContext();
        final String msg = context.getString(R.string.business_failed_to_load_quarantined_task);
        UserNotificationPublisher.publish(TaskQuarantinedUserNotification.NotificationId, new TaskQuarantinedUserNotification(context, msg));

    }

    /**
     * listFiles returns null when the directory is missing or cannot be read, so callers get an
     * empty array instead. Sorting by last-modified time puts the oldest first: files stamped 100
     * and 50 come out as 50 then 100.
     */
    private static File[] getQuarantinedEventFiles() {
        File[] files = getQuarantineDirectory().listFiles(new WildcardFileFilter("*.event"));
        if (files == null)
            return new File[0];
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        return files;
    }

    /**
     * Counts event files without sorting; 0 when the directory does not exist.
     */
    public int getQuarantinedEventCount() {
        return getQuarantineDirectory().exists() ?
                getQuarantineDirectory().listFiles(new WildcardFileFilter("*.event")).length :
                0;
    }

    /**
     * Uploads one event, retrying in place while the uploader reports a retryable failure. Success
     * fires sent listeners and deletes the event; a cancel switches to Stopping; a retryable
     * failure waits in Retrying; any other failure deletes a completion event after telling
     * listeners and quarantines every other event.
     */
    private void sendEvent(TaskEvent evt) {
        _eventUploader = TaskEventUploader.get(evt);

        do {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskEventQueue: Sending event " + evt.toString());
            _eventUploader.upload();

            if (_eventUploader.getSucceeded()) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskEventQueue: Sent event " + evt.toString());

                if (_taskEventSentSupport.hasListeners()) {
                    _taskEventSentSupport.fireEvent(new DataEventObject<>(this, evt));
                }

                evt.delete();
            } else if (_eventUploader.getCancelled()) {
                // A cancel comes from stopProcessing, so the worker winds down after this event.
                setState(QueueState.Stopping);
            } else if (_eventUploader.getCanRetry()) {
                setState(QueueState.Retrying);
                // stopProcessing may set Stopping and cancel this wait; only if the state is still
                // Retrying does the loop return to Running and upload again.
                _blockingWait.doWait();

                if (getState() == QueueState.Retrying)
                    setState(QueueState.Running);
            } else {
                if (_eventUploader.getException() != null) {
                    EventLog.logException(_tag, _eventUploader.getException(), "TaskEventQueue: Quarantined event " + evt.toString());
                } else {
                    EventLog.addLogEntry(_tag, LogSeverity.Error, "TaskEventQueue: Quarantined event " + evt.toString() + " (NO EXCEPTION SUPPLIED)");
                }

                // Completion events are not quarantined: failure listeners are told, then the
                // event is deleted.
                boolean isCompletionEvent = evt.getIsCompletionEvent();
                if (isCompletionEvent) {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskEventQueue: Completion event failed " + evt.toString());

                    if (_taskCompletionEventFailedSupport.hasListeners())
                        _taskCompletionEventFailedSupport.fireEvent(new DataEventObject<>(this, evt));

                    evt.delete();
                } else {
                    try {
                        // If saving the quarantined copy fails, the task is not marked and the
                        // failure is only logged.
                        quarantineEvent(evt);
                    } catch (FailedToSaveEventException e) {
                        EventLog.logException(_tag, LogSeverity.Warning, e, "Failed to quarantine event");
                    }
                }
            }
        }
        // Repeats only after a retry wait that ended in Running; success, cancel, a stop during
        // the wait and a permanent failure all end the loop.
        while (getState() == QueueState.Running &&
                !_eventUploader.getCancelled() &&
                !_eventUploader.getSucceeded() &&
                _eventUploader.getCanRetry());

        try {
            _eventUploader.close();
        } catch (IOException e) {
            Log.w(_debugTag, "Ignoring IOException when closing event uploader");
        } finally {
            _eventUploader = null;
            // Local copy with a null check because close may set _blockingWait to null from
            // another thread.
            final BlockingWait blockingWait = _blockingWait;
            if (blockingWait != null)
                blockingWait.reset();
        }
    }

    /**
     * evt.quarantine may throw before anything else happens, leaving the task unmarked and no
     * notification sent. On success the task id is added once and a notification is published with
     * the manager's custom text, or the default string when none is set.
     */
    private void quarantineEvent(TaskEvent evt) throws FailedToSaveEventException {
        evt.quarantine();

        synchronized (_lockObject) {
            if (!_quarantinedTasks.contains(evt.getLocalTaskId())) {
                _quarantinedTasks.add(evt.getLocalTaskId());
            }
        }

        Context context = ApplicationBase.getGlobalContext();
        if (TaskEventManager.Instance.getTaskQuarantinedMessage() != null) {
            UserNotificationPublisher.publish(TaskQuarantinedUserNotification.NotificationId,
                    new TaskQuarantinedUserNotification(context, TaskEventManager.Instance.getTaskQuarantinedMessage()));
        } else {
            UserNotificationPublisher.publish(TaskQuarantinedUserNotification.NotificationId,
                    new TaskQuarantinedUserNotification(context, context.getString(R.string.business_task_event_failed_to_send)));

        }
    }

    /**
     * Polls under the lock because addItemToQueue and retryQuarantinedEvents offer from other
     * threads; returns null on an empty queue.
     */
    private TaskEvent getNextPendingEvent() {
        synchronized (_lockObject) {
            return _eventQueue.size() > 0 ? _eventQueue.poll() : null;
        }
    }

    /**
     * Runs once: stops processing, closes and drops the retry wait, and shuts the executor down
     * without waiting for the worker to finish.
     */
    @Override
    public void close() throws IOException {
        if (!_closed) {
            stopProcessing();

            if (_blockingWait != null) {
                _blockingWait.close();

                _blockingWait = null;
            }

            _threadPool.shutdown();

            _closed = true;
        }
    }

    /**
     * Adds without a duplicate check, unlike quarantineEvent; isTaskQuarantined only tests
     * membership, so a repeated id changes nothing there.
     */
    void markTaskAsQuarantined(UUID taskID) {
        synchronized (_lockObject) {
            _quarantinedTasks.add(taskID);
        }
    }

    /**
     * NotStarted until startProcessing; the worker cycles between Idle and Running, moving to
     * Retrying and back while an upload waits; stopProcessing or a cancelled upload moves to
     * Stopping, and the worker ends in Stopped.
     */
    private enum QueueState {
        NotStarted,
        Idle,
        Retrying,
        Running,
        Stopping,
        Stopped
    }
}
