/*
 * Terminal state that records a failure: it keeps a message and exception and writes them, with
 * Failed status, into the completion details.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

public class ReferenceUpdateFailedState extends ReferenceUpdateTerminalState {
    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_failed);
    }
    public ReferenceUpdateFailedState(String message, Throwable exception, ReferenceUpdateState previousState) {
        setException(exception);
        _message = message;
    }

    /**
     * Resolves the resource string at construction, so the message is fixed when the failure is
     * recorded.
     */
    public ReferenceUpdateFailedState(int resId, Throwable exception, ReferenceUpdateState previousState) {
        setException(exception);
        _message = ApplicationBase.getGlobalContext().getString(resId);
    }

    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails completionDetails) {
        completionDetails.setCompletionStatus(ReferenceUpdateCompletionStatus.Failed);
        completionDetails.setException(getException());
        completionDetails.setMessage(_message);
    }

    private String _message;
}
