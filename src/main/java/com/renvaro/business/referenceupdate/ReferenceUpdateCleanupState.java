/*
 * Removes the downloads directory left by an earlier run and then hands over to identification; if
 * the delete fails, the update moves to the failed state instead.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.FileUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.FileNotFoundException;

class ReferenceUpdateCleanupState extends ReferenceUpdateState {
    private static final String _tag = ReferenceUpdate.TagPrefix + "UpdateState";
    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_removing_old_files);
    }
    @Override
    public boolean process(ReferenceUpdate update) {
        try {
            File downloadDirectory = ReferenceUpdate.getDownloadsDirectory();
            if (downloadDirectory.exists()) {
                String message = ApplicationBase.getGlobalContext().getString(R.string.business_deleting_download_directory);
                EventLog.addLogEntry(_tag, LogSeverity.Trace,
                        message);
                // A false return from FileUtility.delete is turned into FileNotFoundException so
                // it takes the same failure path as the catch below.
                if (!FileUtility.delete(downloadDirectory, true)) {
                    throw new FileNotFoundException();
                }
            }
            // Also reached when there was no downloads directory to delete.
            update.setState(new ReferenceUpdateIdentificationState());
            }
            catch (FileNotFoundException e) {
                String message = ApplicationBase.getGlobalContext().getString(R.string.business_delete_download_directory_failed);
                EventLog.addLogEntry(_tag, LogSeverity.Error,
                        message);
                update.setState(new ReferenceUpdateFailedState(R.string.business_delete_download_directory_failed, e, this));
            }
        // Runs after either transition; the new state only runs when ReferenceUpdate's loop calls
        // it.
        return super.process(update);
        }
}
