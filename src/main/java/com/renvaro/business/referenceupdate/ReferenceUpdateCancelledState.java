/*
 * Terminal state for a cancelled update: it marks the completion details Cancelled with the
 * update-cancelled message.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

public class ReferenceUpdateCancelledState extends ReferenceUpdateTerminalState {
    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_cancelled);
    }

    /**
     * Package-private, so only code in this package creates it.
     */
    ReferenceUpdateCancelledState() {

    }

    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails completionDetails) {
        completionDetails.setCompletionStatus(ReferenceUpdateCompletionStatus.Cancelled);
        completionDetails.setMessage(ApplicationBase.getGlobalContext().getString(R.string.business_update_cancelled));
    }
}
