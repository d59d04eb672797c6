/*
 * Mutable result of one update run, filled in by the states and returned from
 * ReferenceUpdate.process: status, message, any exception, changed-file count and a launch-widget
 * flag.
 */
package com.renvaro.business.referenceupdate;

public class ReferenceUpdateCompletionDetails {
    private Throwable _exception;
    public Throwable getException() {
        return _exception;
    }
    public void setException(Throwable exception) {
        _exception = exception;
    }
    /**
     * -1 means no deployment recorded a count; the deploying state sets it to the number of
     * instruction results.
     */
    private int filesChanged = -1;

    public void setFilesChanged(int filesChanged) {
        this.filesChanged = filesChanged;
    }

    public int getFilesChanged() {
        return filesChanged;
    }

    /**
     * Starts as NotSet with an empty message, so the deployed state can tell whether an earlier
     * step already chose a status.
     */
    private ReferenceUpdateCompletionStatus _status = ReferenceUpdateCompletionStatus.NotSet;
    private String _message = "";
    private boolean _containsLaunchWidget;

    public String getMessage() {
        return _message;
    }
    public void setMessage(String message) {
        _message = message;
    }
    public ReferenceUpdateCompletionStatus getCompletionStatus() {
        return _status;
    }
    public void setCompletionStatus(ReferenceUpdateCompletionStatus value) {
        _status = value;
    }

    public boolean isContainsLaunchWidget() {
        return _containsLaunchWidget;
    }

    public void setContainsLaunchWidget(boolean value) {
        _containsLaunchWidget = value;
    }

}
