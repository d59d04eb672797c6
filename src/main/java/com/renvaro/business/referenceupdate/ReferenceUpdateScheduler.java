package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * <p> Schedules reference data updates on a background thread and reports the status of the
 * current or most recent update.</p>
 */
class ReferenceUpdateScheduler implements
        ReferenceUpdateUpdatingEventListener {

    private static final String _tag = "ReferenceUpdate.Scheduler";
    /**
     * Shared by all schedulers. No more than one update runs at a time, because the state check
     * under the lock only starts a thread from Idle.
     */
    private static final ExecutorService _threadPool = Executors
            .newCachedThreadPool();
    private ReferenceFileManager _fileManager;
    private DateTime _lastRetrieved;
    private ReferenceUpdateCompletionDetails _latestDetails;
    private ReferenceUpdateCompletedEventSupport _completedEventSupport = new ReferenceUpdateCompletedEventSupport();
    private ReferenceUpdateUpdatingEventSupport _updatingEventSupport = new ReferenceUpdateUpdatingEventSupport();
    private State _state;
    private Object _lockObject = new Object();
    private ReferenceUpdateRequest _pendingRequest;
    /**
     * Seeded with a "not checked" message so getStatusMessage has text before the first update.
     */
    private ReferenceUpdateProgressDetails lastProgressDetails = null;

    public ReferenceUpdateScheduler() {

        this.lastProgressDetails = new ReferenceUpdateProgressDetails(
                ApplicationBase.getGlobalContext().getString(
                        R.string.business_ref_update_not_checked));
        this._state = State.Idle;

        this._fileManager = new ReferenceFileManager();
    }

    /**
     * <p> Returns whether or not a reference data update process is currently running. Normally
     * you should call {@link #registerUpdatingListener(ReferenceUpdateUpdatingEventListener)} to
     * display the progress of a reference data update, but this method is available in case you
     * need the functionality.</p>
     *
     * @return whether or not a reference data update process is currently running
     */
    public boolean isUpdateInProgress() {
        return this._state == State.Processing;
    }

    /**
     * <p> Returns the last message received from an updating subscriber. Use this if you need a
     * general progress message of a reference data update, but note that you can achieve more
     * detailed information from registering an {@link ReferenceUpdateUpdatingEventListener} -
     * typically you would use this for a brief message to the user describing the current actions
     * </p>
     *
     * @return the last message received from an updating subscriber.
     */
    public String getStatusMessage() {
        ReferenceUpdateProgressDetails details = this.lastProgressDetails;
        return details == null ? null : details.getMessage();
    }

    /**
     * <p> The date time at which the last <b>successful</b> reference data update process
     * completed.</p>
     *
     * @return the date time at which the last <b>successful</b> reference data update process
     * completed.
     */
    public DateTime getLastRetrieved() {
        return this._lastRetrieved;
    }

    /**
     * <p> Returns the {@link ReferenceFileManager} instance used internally by the system to
     * retrieve files. If you would like to know exactly what files the system is dealing with, then
     * query this.</p>
     *
     * @return the {@link ReferenceFileManager} instance used internally by the system to retrieve
     * files
     */
    public ReferenceFileManager getFileManager() {
        return this._fileManager;
    }

    /**
     * <p> Provides access to the details of the completion of the most recent reference data update
     * process.</p>
     *
     * @return the details of the completion of the most recent reference data update process
     */
    public ReferenceUpdateCompletionDetails getLastCompletionDetails() {
        return this._latestDetails;
    }

    /**
     * <p> Calling this method schedules the reference update process. You do not need to make any
     * assumptions about whether or not a reference data update is currently already running - it
     * will automatically be added to the processing queue, and executed as soon as possible.</p>
     */
    public void synchroniseReferenceData() {
        synchroniseReferenceData(false);
    }

    /**
     * <p> Calling this method schedules the reference update process. You do not need to make any
     * assumptions about whether or not a reference data update is currently already running - it
     * will automatically be added to the processing queue, and executed as soon as possible.
     *
     * @param forceRestart whether to force an update from scratch, or try to resume for any
     *                     previously interrupted update
     */
    public void synchroniseReferenceData(boolean forceRestart) {

        // Starts a worker only from Idle. While one is running, the first extra request is kept as
        // pending and any further ones are dropped, along with their forceRestart value. This lock
        // pairs with the one in processUpdateRequests, so a request cannot fall between the worker
        // finishing and going Idle.
        synchronized (this._lockObject) {
            if (this._state == State.Idle) {
                EventLog.addLogEntry(
                        _tag,
                        LogSeverity.Trace,
                        ApplicationBase.getGlobalContext().getString(
                                R.string.business_synchronise_ref_data));
                startProcessingThread(new ReferenceUpdateRequest(forceRestart));
            } else if (this._pendingRequest == null) {
                this._pendingRequest = new ReferenceUpdateRequest(forceRestart);
            }
        }
    }

    private void startProcessingThread(final ReferenceUpdateRequest request) {

        // Set inside the caller's lock before the task is submitted, so a second call queues
        // instead of starting another thread.
        this._state = State.Processing;

        _threadPool.execute(new Runnable() {

            @Override
            public void run() {
                processUpdateRequests(request);
            }
        });
    }

    /**
     * Runs the request and then any pending request on the same worker thread. A failed update is
     * logged and does not stop the pending one. Taking the pending request and switching to Idle
     * happen under one lock, so only the worker ever clears Processing.
     */
    private void processUpdateRequests(ReferenceUpdateRequest request) {
        do {
            try {
                updateStatus(R.string.business_updating_reference_files);
                updateReferenceData(request.getForceRestart());
            } catch (Throwable ex) {
                EventLog.logException(_tag, LogSeverity.Error, ex,
                        ApplicationBase.getGlobalContext().getString(
                                R.string.business_error_ref_update));
            }

            synchronized (this._lockObject) {
                request = this._pendingRequest;
                this._pendingRequest = null;

                if (request == null) {
                    this._state = State.Idle;
                    break;
                }
            }
        } while (true);
    }

    /**
     * Runs one update end to end. Completion details read as null while it runs. The progress
     * listener is removed even if process throws, and the update is always closed, with errors
     * from close ignored. If process throws, no completion event fires and the exception reaches
     * processUpdateRequests.
     */
    private void updateReferenceData(boolean forceRestart) {

        EventLog.addLogEntry(_tag, LogSeverity.Trace,
                ApplicationBase.getGlobalContext().getString(
                        R.string.business_starting_ref_update));

        ReferenceUpdate refUpdate = new ReferenceUpdate(this._fileManager);

        try {
            this._latestDetails = null;
            refUpdate.registerProgressListener(this);

            ReferenceUpdateCompletionDetails completionDetails = null;

            try {
                // Retrieve the new completion details
                completionDetails = refUpdate.process(forceRestart);
            } finally {
                // Deregister progress updates
                refUpdate.unregisterProgressListener(this);
            }

            // Cache the completion details
            this._latestDetails = completionDetails;

            // Obtain the completion date
            if (completionDetails.getCompletionStatus() == ReferenceUpdateCompletionStatus.Succeeded) {
                // Only a successful completion moves the last-retrieved time.
                this._lastRetrieved = DateTime.now();
            }

            // Log the results of the completion
            EventLog.addLogEntry(
                    _tag,
                    LogSeverity.Trace,
                    String.format(
                            ApplicationBase
                                    .getGlobalContext()
                                    .getString(
                                            R.string.business_ref_update_completed),
                            completionDetails.getCompletionStatus().name(),
                            completionDetails.getMessage()));

            // Log the exception
            if (completionDetails.getException() != null) {
                EventLog.logException(_tag, completionDetails.getException());
            }

            // Fire completion
            onUpdateCompleted(completionDetails);
        } finally {
            try {
                refUpdate.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Progress from the running update is cached as the latest status and passed on to this
     * scheduler's listeners.
     */
    @Override
    public void onReferenceUpdateUpdating(
            DataEventObject<ReferenceUpdateProgressDetails> eventData) {
        updateStatus(eventData.getData());
    }

    private void updateStatus(int messageResourceNumber) {
        String message = ApplicationBase.getGlobalContext().getString(
                messageResourceNumber);
        updateStatus(new ReferenceUpdateProgressDetails(message));
    }

    private void updateStatus(ReferenceUpdateProgressDetails details) {
        this.lastProgressDetails = details;
        onUpdating(details);
    }

    /**
     * Listeners are called on the update's worker thread, not the caller's.
     */
    private void onUpdating(ReferenceUpdateProgressDetails progressDetails) {
        if (this._updatingEventSupport.hasListeners()) {
            this._updatingEventSupport
                    .fireEvent(new DataEventObject<ReferenceUpdateProgressDetails>(
                            this, progressDetails));
        }
    }

    private void onUpdateCompleted(ReferenceUpdateCompletionDetails details) {
        this._latestDetails = details;

        if (this._completedEventSupport.hasListeners()) {
            this._completedEventSupport.fireEvent(details);
        }
    }

    /**
     * Fires a default-constructed completion details object, and only when listeners are
     * registered.
     */
    protected void fireCompletionEvent() {
        if (this._completedEventSupport.hasListeners()) {
            ReferenceUpdateCompletionDetails completionEvent = new ReferenceUpdateCompletionDetails();
            this._completedEventSupport.fireEvent(completionEvent);
        }
    }

    /**
     * Adds a listener to the scheduler - note that the listener is responsible to un-register
     * itself when not in use.
     *
     * @param listener the listener to call when an update completes
     */
    public void registerCompletedListener(
            ReferenceUpdateCompletedEventListener listener) {
        this._completedEventSupport.registerListener(listener);
    }

    /**
     * Removes a listener from the scheduler. You should un-register from the scheduler to save
     * memory.
     *
     * @param listener the listener to stop updating
     */
    public void unregisterCompletedListener(
            ReferenceUpdateCompletedEventListener listener) {
        this._completedEventSupport.unregisterListener(listener);
    }

    /**
     * Adds a listener to the scheduler - Listeners are called directly on a background thread
     *
     * @param listener the listener to call when an update progresses
     */
    public void registerUpdatingListener(
            ReferenceUpdateUpdatingEventListener listener) {
        this._updatingEventSupport.registerListener(listener);
    }

    /**
     * Removes a listener from the scheduler. You should unregister from the scheduler to save
     * memory.
     *
     * @param listener the listener to stop updating
     */
    public void unregisterUpdatingListener(
            ReferenceUpdateUpdatingEventListener listener) {
        this._updatingEventSupport.unregisterListener(listener);
    }

    /**
     * Adds a {@link ReferenceUpdateFileFilter} to the scheduler.
     *
     * @param filter The File Filter to use in the update process
     */
    public void addReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
        this._fileManager.addReferenceUpdateFileFilter(filter);
    }

    /**
     * Removes a {@link ReferenceUpdateFileFilter} from the scheduler.
     *
     * @param filter the {@link ReferenceUpdateFileFilter} to stop using
     */
    public void removeReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
        this._fileManager.removeReferenceUpdateFileFilter(filter);
    }

    private enum State {
        Idle, Processing
    }

    /**
     * Contains the details required to resume an existing Reference Update request
     */
    private class ReferenceUpdateRequest {

        /**
         * The only state a request carries. Coalesced requests keep the first value they were
         * given.
         */
        private boolean _forceRestart;

        public boolean getForceRestart() {
            return this._forceRestart;
        }

        public ReferenceUpdateRequest(boolean forceRestart) {
            this._forceRestart = forceRestart;
        }
    }
}
