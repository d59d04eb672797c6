/*
 * Turns task events into TaskMessage objects, saves each one as a TaskEvent and hands it to a
 * TaskEventQueue that retries sending on a stepped schedule. loadEvents must run first: it reloads
 * saved ".event" files oldest first, queues them, marks the manager loaded and starts queue
 * processing, and sendEvent refuses to run before then. The queue reports sent and failed events
 * back through the two listener interfaces, and completion events are passed on to registered
 * listeners as the local task id. Request messages are built the same way but are not saved; they
 * are sent once on a pooled thread through CommsScheduler.
 */
package com.renvaro.business.tasks;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.SendRequestMessageCommsRequest;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.Function1;
import com.renvaro.common.GZip;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * A single enum constant gives one shared instance, and its constructor subscribes it to its own
 * queue's sent and failed callbacks.
 */
public enum TaskEventManager implements TaskEventSentEventListener,
        TaskCompletionEventFailedEventListener {
    Instance;
    private static final String MessagesDirectoryName = "Messages";
    private static final String _tag = "TaskEventManager";
    /**
     * Passed with the step definition to SteppedRetryStrategy as its upper limit; the queue alone
     * interprets it.
     */
    private static final int _maxRetryTime = 3600;
    private static final String _retryStepsDefinition = "1:10|4:30|5:120|7:300|10:1200";
    /**
     * Static and set lazily by getMessagesDirectory, so every caller shares one File under the
     * application data directory.
     */
    private static File _messagesDirectory;
    /**
     * A cached pool reuses idle threads and creates new ones on demand, so each sendRequestAsync
     * call runs without waiting for earlier requests.
     */
    private static ExecutorService _threadPool = Executors.newCachedThreadPool();
    private String _taskQuarantinedMessage;
    private TaskUploadedEventListenerSupport _taskUploadedSupport =
            new TaskUploadedEventListenerSupport();
    private TaskUploadFailedEventListenerSupport _taskUploadFailedSupport =
            new TaskUploadFailedEventListenerSupport();
    /**
     * Guarded by _lock and false until loadEvents has read every saved file; sendEvent refuses to
     * run while it is false.
     */
    private boolean _loaded = false;
    private Object _lock = new Object();
    /**
     * Decides compression on the character count of the content: a 300-character string is
     * gzipped, while one of exactly 256 characters is not.
     */
    private TaskDataFactory _taskDataFactory = new TaskDataFactory(
            new Function1<String, Boolean>() {
                private static final int compressionSizeThreshold = 256;

                @Override
                public Boolean execute(String content) {
                    return content.length() > compressionSizeThreshold;
                }
            });
    private TaskEventQueue _messageQueue =
            new TaskEventQueue(new SteppedRetryStrategy(_retryStepsDefinition, _maxRetryTime));

    TaskEventManager() {
        _messageQueue.registerTaskEventSentListener(this);
        _messageQueue.registerTaskCompletionEventFailedListener(this);
    }

    public boolean isLoaded() {
        synchronized (_lock) {
            return _loaded;
        }
    }

    public static File getMessagesDirectory() {
        if (_messagesDirectory == null) {
            _messagesDirectory = new File(ApplicationBase.getDataDirectory(),
                    MessagesDirectoryName);
        }
        return _messagesDirectory;
    }

    public int getOutstandingEventCount() {
        return _messageQueue.getCount();
    }

    public void registerTaskUploadedListener(TaskUploadedEventListener listener) {
        _taskUploadedSupport.registerListener(listener);
    }

    public void unregisterTaskUploadedListener(TaskUploadedEventListener listener) {
        _taskUploadedSupport.unregisterListener(listener);
    }

    public void registerTaskUploadFailedListener(TaskUploadFailedEventListener listener) {
        _taskUploadFailedSupport.registerListener(listener);
    }

    public void unregisterTaskUploadFailedListener(TaskUploadFailedEventListener listener) {
        _taskUploadFailedSupport.unregisterListener(listener);
    }

    /**
     * Runs only once, under the lock. A file that fails to load is handed to the queue's failure
     * handler and the loop carries on with the next file, so one bad file does not block the rest.
     * Processing starts only after the whole backlog is queued.
     */
    public void loadEvents() {
        synchronized (_lock) {
            if (!_loaded) {
                for (File f : getEventFiles()) {
                    try {
                        EventLog.addLogEntry(_tag, LogSeverity.Trace,
                                _tag + ": loading event from file " + f.getName());
                        addItemToQueue(TaskEvent.get(f));
                    } catch (Throwable t) {
                        _messageQueue.handleLoadEventFailed(f, t);
                    }
                }
                _loaded = true;
                _messageQueue.startProcessing();
            }
        }
    }

    /**
     * Only completion events are reported, and listeners receive the local task id rather than the
     * TaskEvent; no event object is built when nobody is listening.
     */
    public void onTaskEventSent(DataEventObject<TaskEvent> data) {
        if (_taskUploadedSupport.hasListeners() && data.getData().getIsCompletionEvent()) {
            DataEventObject eventData =
                    new DataEventObject<>(this, data.getData().getLocalTaskId());
            _taskUploadedSupport.fireEvent(eventData);
        }
    }

    public void ensureDirectories() throws CouldNotCreateDirectoryStructureException {
        ensureDirectory(getMessagesDirectory(), MessagesDirectoryName);
    }

    /**
     * A null directory has no path to report, so the caller's name is used in the message instead.
     * mkdir creates only the last level, so the parent data directory must already exist.
     */
    private void ensureDirectory(File directory, String alternativeName)
            throws CouldNotCreateDirectoryStructureException {
        if (directory == null) {
            throw new CouldNotCreateDirectoryStructureException(
                    String.format(
                            ApplicationBase.getGlobalContext().getString(
                                    R.string.business_couldNotCreateDirectory), alternativeName));
        }
        if (!directory.exists() && !directory.mkdir()) {
            throw new CouldNotCreateDirectoryStructureException(
                    String.format(
                            ApplicationBase.getGlobalContext().getString(
                                    R.string.business_couldNotCreateDirectory), directory.getPath()));
        }
    }

    /**
     * Encodes, and possibly compresses, the content and then saves and queues it while holding the
     * lock, so it cannot interleave with loadEvents.
     */
    public void sendEvent(String eventName, ITask task, String content, TaskDataFormat format,
                          DateTime timestamp) throws IOException, FailedToSaveEventException {
        synchronized (_lock) {
            if (!_loaded) {
                throw new IllegalStateException("Cannot send event until loadEvents() is called");
            }
            sendEventToQueue(task, _taskDataFactory.getTaskData(content, format), timestamp,
                    eventName);
        }
    }

    /**
     * Returns the request before it is sent so the caller can cancel it. Only scheduled tasks that
     * are not sub-tasks carry their own id; every other task sends UUIDUtility.Empty.
     */
    public SendRequestMessageCommsRequest sendRequestAsync(String eventName, ITask task,
                                                                  String content, TaskDataFormat format, DateTime sentAt,
                                                                  TaskEventRequestSentListener callback)
            throws IOException {
        TaskMessage message = new TaskMessage();
        message.setMessageName(getFullMessageName(task, eventName));
        message.setTaskId((task.getIsScheduled() && !task.getIsSubTask()) ? task.getId() : UUIDUtility.Empty);
        message.setSentAt(sentAt);
        message.setTaskData(_taskDataFactory.getTaskData(content, format));
        SendRequestMessageCommsRequest request = new SendRequestMessageCommsRequest(message);
        final RequestMessageData requestData = new RequestMessageData(request, callback);
        _threadPool.execute(new Runnable() {
            public void run() {
                sendRequest(requestData);
            }
        });
        return request;
    }

    public void retryQuarantinedEvents() {
        _messageQueue.retryQuarantinedEvents();
    }

    public int getQuarantinedEventCount() {
        return _messageQueue.getQuarantinedEventCount();
    }

    /**
     * For example, form type name "Inspection" and event "Started" give "Inspection.Started".
     */
    private static String getFullMessageName(ITask task, String eventName) {
        return StringUtility.concat(task.getFormTypeName(), ".", eventName);
    }
    public List<TaskEvent> getPendingEvents() {
        return _messageQueue.getPendingEvents();
    }
    /**
     * Cancellation is checked before sending and again afterwards, so a request cancelled while in
     * flight never triggers the callback; a null callback is skipped.
     */
    private void sendRequest(RequestMessageData requestData) {
        if (!requestData.Request.getCancelled()) {
            CommsScheduler.Instance.send(requestData.Request);

            if ((!requestData.Request.getCancelled()) && (requestData.Callback != null)) {
                requestData.Callback.requestSent();
            }
        }
    }

    /**
     * Package-private and, unlike sendEvent, does not check _loaded. The fixed name "TaskComplete"
     * is what sendEventToQueue tests to mark the event as a completion event.
     */
    void sendTaskCompletionEvent(ITask task, String content, TaskDataFormat format,
                                 DateTime finishTime) throws IOException, FailedToSaveEventException {
        synchronized (_lock) {
            sendEventToQueue(task, _taskDataFactory.getTaskData(content, format), finishTime,
                    "TaskComplete");
        }
    }

    /**
     * Callers hold _lock. The event is saved before it is queued, and while the manager is not yet
     * loaded it is only saved, not added to the queue here.
     */
    private void sendEventToQueue(ITask task, TaskData taskData, DateTime timestamp,
                                  String eventName) throws FailedToSaveEventException {
        TaskMessage message = new TaskMessage();
        message.setMessageName(getFullMessageName(task, eventName));
        message.setTaskId((task.getIsScheduled() && !task.getIsSubTask()) ? task.getId() : UUIDUtility.Empty);
        message.setSentAt(timestamp);
        message.setTaskData(taskData);

        EventLog.addLogEntry(LogSeverity.Trace, String.format(
                "Creating TaskEvent for %1$s event for task %2$s",
                message.getMessageName(), task.getId().toString()));

        // The task's user is stored with the event ("anonymous" for a task made with nobody signed
        // in), so a reloaded event keeps the user it was created for.
        String userName = task.getUserName();
        TaskEvent event = new TaskEvent(task.getId(), message, userName);
        // This flag decides whether onTaskEventSent notifies upload listeners once the event is
        // sent.
        event.setIsCompletionEvent("TaskComplete".equals(eventName));
        event.save();

        EventLog.addLogEntry(LogSeverity.Trace, String.format(
                "Saved %1$s event for task %2$s", message.getMessageName(),
                task.getId().toString()));

        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format(
                "RemoteConnectionState: %1$s", RemoteConnectionState.getInstance()
                        .getConnectionState()));

        // Read here without taking the lock itself; both callers already hold _lock.
        if (_loaded) {
            addItemToQueue(event);
        }
    }

    public void stop() {
        _messageQueue.stopProcessing();
    }

    public TaskEvent getCurrentEvent() {
        return _messageQueue.getCurrentEvent();
    }

    private void addItemToQueue(TaskEvent event) {
        _messageQueue.addItemToQueue(event);
    }

    /**
     * Only files matching "*.event" are returned, sorted so that loadEvents queues them in the
     * order they were last written.
     */
    private static File[] getEventFiles() {
        File[] messageFiles = getMessagesDirectory().listFiles(new WildcardFileFilter("*.event"));

        // oldest first, by last modified time
        Arrays.sort(messageFiles, new Comparator<File>() {
            public int compare(File left, File right) {
                // Long.compare avoids the overflow that subtracting two millisecond timestamps and
                // casting the result to int could cause.
                return Long.compare(left.lastModified(), right.lastModified());
            }
        });

        return messageFiles;
    }

    public String getTaskQuarantinedMessage() {
        return _taskQuarantinedMessage;
    }

    public void setTaskQuarantinedMessage(String taskQuarantinedMessage) {
        _taskQuarantinedMessage = taskQuarantinedMessage;
    }

    /**
     * Mirrors onTaskEventSent for failures: listeners receive only the local task id, and the
     * queue calls this only for failed completion events.
     */
    public void onTaskCompletionEventFailed(DataEventObject<TaskEvent> failedEventData) {
        if (_taskUploadFailedSupport.hasListeners()) {
            DataEventObject eventData =
                    new DataEventObject<>(this, failedEventData.getData().getLocalTaskId());
            _taskUploadFailedSupport.fireEvent(eventData);
        }
    }

    /**
     * Carries the request and its optional callback into the pooled Runnable as a single final
     * value.
     */
    private class RequestMessageData {
        public SendRequestMessageCommsRequest Request;
        public TaskEventRequestSentListener Callback;

        public RequestMessageData(SendRequestMessageCommsRequest request,
                                  TaskEventRequestSentListener callback) {
            Request = request;
            Callback = callback;
        }
    }

    private class TaskDataFactory {
        private Function1<String, Boolean> _strategy;

        public TaskDataFactory(Function1<String, Boolean> strategy) {
            _strategy = strategy;
        }

        /**
         * The bytes are always encoded as UTF-8, while the compression decision uses the original
         * string. When the strategy says yes, the encoded bytes are replaced with their gzip form
         * and the compressed flag records this alongside the format.
         */
        public TaskData getTaskData(String content, TaskDataFormat format) throws IOException {
            TaskData data = new TaskData();
            data.setContent(content.getBytes("UTF-8"));
            data.setCompressed(_strategy.execute(content));
            data.setFormat(format);

            if (data.getCompressed()) {
                data.setContent(GZip.compress(data.getContent()));
            }

            return data;
        }
    }
}
