/*
 * Terminal state entered from deployment when an instruction reports Failure or a non-critical or
 * file-access exception occurs; it records RequiresRestart with the files-in-use message in the
 * completion details.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

class ReferenceUpdateAwaitingRestartState extends ReferenceUpdateTerminalState {
    public ReferenceUpdateAwaitingRestartState() {

    }
    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails completionDetails) {
        completionDetails.setCompletionStatus(ReferenceUpdateCompletionStatus.RequiresRestart);
        String message = ApplicationBase.getGlobalContext().getString(R.string.business_files_in_use);
        completionDetails.setMessage(message);
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_awaiting_restart);
    }
}
