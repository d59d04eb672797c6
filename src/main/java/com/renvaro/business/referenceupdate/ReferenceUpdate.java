/*
 * Runs a reference-data update as a state machine. process picks a cleanup or identification start
 * state, calls the current state's process in a loop until it returns false or close is called,
 * and then returns the shared completion details. States move the machine on through setState or
 * setCommsErrorState. Each switch logs the change, tracks closeable states for later closing,
 * subscribes to the state's description changes and pushes progress details to registered
 * listeners. The static getters resolve the working directories under the application data
 * directory.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class ReferenceUpdate implements PropertyChangedListener, Closeable {

    /**
     * Prefix that the state classes join with their own names to form their log tags.
     */
    static final String TagPrefix = "ReferenceUpdate.";
    private static final String _tag = "ReferenceUpdate";
    private static File _downloadsDirectory;
    private static final String _downloadsDirectoryName = "Downloads";
    private static File _archiveDownloadDirectory;
    private static final String _archiveDownloadDirectoryName = "ArchiveDownload";
    private static File _archiveUnpackDirectory;
    private static final String _archiveUnpackDirectoryName = "ArchiveUnpack";
    private static File _restoreDirectory;
    private static final String _restoreDirectoryName = "Restore";
    public ReferenceUpdate(ReferenceFileManager referenceFileManager) {
        _referenceFileManager = referenceFileManager;
    }
    protected ReferenceFileManager getFileManager() {
        return _referenceFileManager;
    }
    private ReferenceFileManager _referenceFileManager;
    private ReferenceUpdateState _state;
    private ReferenceUpdateCommsErrorState _commsErrorState;
    /**
     * Created once per instance and returned by process, so every state in a run fills in the same
     * object.
     */
    private ReferenceUpdateCompletionDetails _completionDetails = new ReferenceUpdateCompletionDetails();
    /**
     * A success marker left by an earlier deploy, or the caller's request, routes the run through
     * cleanup first; otherwise it starts at identification.
     */
    private void setInitialState(boolean forceCleanup) {
        if (forceCleanup || successMarkerFileExists()) {
            setState(new ReferenceUpdateCleanupState());
        } else {
            setState(new ReferenceUpdateIdentificationState());
        }
    }
    /**
     * The old state loses this listener. The new state is added to _closableStates if closeable,
     * only once even when reused as the comms-error state is, and gains this listener. Listeners
     * then get progress details carrying the new state's description.
     */
    void setState(ReferenceUpdateState state) {
        if (_state instanceof INotifyPropertyChanged) {
            ((INotifyPropertyChanged)_state).unregisterPropertyChangedListener(this);
        }
        String msg = "ReferenceUpdate: setting state to %s";
        msg = String.format(msg, state.getClass().getName());
        EventLog.addLogEntry(_tag, LogSeverity.Trace, msg);
        _state = state;
        if (state instanceof Closeable) {
            // close reads and empties the same list under this lock.
            synchronized (_closableStates) {
                if (!_closableStates.contains(state)) {
                    _closableStates.add((Closeable) _state);
                }
            }
        }
        if (_state instanceof INotifyPropertyChanged) {
            ((INotifyPropertyChanged)_state).registerPropertyChangedListener(this);
        }
        // Starts from a copy of the last delivered details so earlier fields carry over; the state
        // then fills in its part through updateProgressDetails.
        ReferenceUpdateProgressDetails progressDetails = getProgressDetails();
        progressDetails.setMessage(_state.getDescription());
        _state.updateProgressDetails(progressDetails);
        _updatingListeners.fireEvent((new DataEventObject<ReferenceUpdateProgressDetails>(this, progressDetails)));
    }
    @Override
    public void onPropertyChanged(final PropertyChangeEvent evt) {
        // Only Description changes are relayed, such as those the deployed state raises while
        // processing; they go through deliverProgressUpdate, so they become the base for later
        // getProgressDetails calls.
        if (evt.getPropertyName().equals("Description")) {
            ReferenceUpdateProgressDetails progressDetails = getProgressDetails();
            progressDetails.setMessage(_state.getDescription());
            _state.updateProgressDetails(progressDetails);
            deliverProgressUpdate(progressDetails);
        }
    }
    /**
     * One comms-error state is kept per update and reused, so repeated errors only repoint it at
     * the state to resume.
     */
    void setCommsErrorState(ReferenceUpdateState previousState) {
        if (_commsErrorState == null) {
            _commsErrorState = new ReferenceUpdateCommsErrorState(previousState);
        } else {
            _commsErrorState.setPreviousState(previousState);
        }
        setState(_commsErrorState);
    }
    ReferenceUpdateCompletionDetails getCompletionDetails() {
        return _completionDetails;
    }
    ReferenceFileManager getReferenceFileManager() {
        return _referenceFileManager;
    }
    /**
     * Each directory getter builds its File on first call from the application data directory and
     * caches it; constructing a File creates nothing on disk.
     */
    static File getDownloadsDirectory() {
        if (_downloadsDirectory == null) {
            _downloadsDirectory = new File(ApplicationBase.getDataDirectory(), _downloadsDirectoryName);
        }
        return _downloadsDirectory;
    }
    static File getArchiveDownloadDirectory(){
        if (_archiveDownloadDirectory == null) {
            _archiveDownloadDirectory = new File(ApplicationBase.getDataDirectory(), _archiveDownloadDirectoryName);
        }
        return _archiveDownloadDirectory;
    }
    static File getArchiveUnpackDirectory() {
        if (_archiveUnpackDirectory == null) {
            _archiveUnpackDirectory = new File(ApplicationBase.getDataDirectory(), _archiveUnpackDirectoryName);
        }
        return _archiveUnpackDirectory;
    }
    static File getRestoreDirectory(){
        if (_restoreDirectory == null) {
            _restoreDirectory = new File(ApplicationBase.getDataDirectory(), _restoreDirectoryName);
        }
        return _restoreDirectory;
    }
    /**
     * Loops until a state's process returns false or close sets _closed. Any Throwable escaping a
     * state is logged with that state's class name, and the failed state is entered and run once
     * directly before the completion details are returned.
     */
    public ReferenceUpdateCompletionDetails process(boolean forceCleanup) {
        setInitialState(forceCleanup);
        try {
            while (!_closed && _state.process(this));
        } catch (Throwable e) {
            String defaultMessage = ApplicationBase.getGlobalContext().getString(R.string.business_unhandled_reference_update_error);
            String message = String.format(defaultMessage, _state.getClass().getName());
            EventLog.logException(_tag, LogSeverity.Error, e, message);
            setState(new ReferenceUpdateFailedState(message, e, _state));
            _state.process(this);
        }
        return _completionDetails;
    }
    /**
     * True only when DeploySuccessful.txt exists in the downloads directory as a regular file; a
     * directory of that name does not count.
     */
    public static boolean successMarkerFileExists() {
        File marker = new File(getDownloadsDirectory(), "DeploySuccessful.txt");
        return marker.exists() && marker.isFile();
    }
    public void registerProgressListener(ReferenceUpdateUpdatingEventListener listener) {
        _updatingListeners.registerListener(listener);
    }
    public void unregisterProgressListener(ReferenceUpdateUpdatingEventListener listener) {
        _updatingListeners.unregisterListener(listener);
    }
    /**
     * Closes tracked states in the order they were entered and removes each only after it closed.
     * If one throws, it stays at the head of the list, _closed stays false and the exception
     * reaches the caller.
     */
    @Override
    public void close() throws IOException {
        if (!_closed) {
            synchronized (_closableStates) {
                while (_closableStates.size() > 0) {
                    _closableStates.get(0).close();
                    _closableStates.remove(0);
                }
            }
            _closed = true;
        }
    }
    /**
     * Volatile so a close call is seen by the loop in process without locking.
     */
    private volatile boolean _closed;
    private ArrayList<Closeable> _closableStates = new ArrayList<>();
    private ReferenceUpdateUpdatingEventSupport _updatingListeners = new
            ReferenceUpdateUpdatingEventSupport();
    /**
     * Last details passed to deliverProgressUpdate; while null, getProgressDetails starts from
     * fresh details.
     */
    private ReferenceUpdateProgressDetails lastProgressDetails = null;
    /**
     * Returns a clone rather than the stored object, so edits go to a new object instead of the
     * one listeners already received.
     */
    protected ReferenceUpdateProgressDetails getProgressDetails(){
        if(lastProgressDetails == null){
            return new ReferenceUpdateProgressDetails(null);
        }else{
            return lastProgressDetails.clone();
        }
    }
    protected void deliverProgressUpdate(ReferenceUpdateProgressDetails progressDetails){
        lastProgressDetails = progressDetails;
        _updatingListeners.fireEvent(new DataEventObject<ReferenceUpdateProgressDetails>
                (this,progressDetails));
    }
}
