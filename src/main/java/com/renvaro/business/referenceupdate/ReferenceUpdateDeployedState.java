/*
 * Final state reached after deployment, or when nothing needed updating. process deletes the
 * downloads directory when there were no results or a success marker is present, runs the
 * reference data integrity refresh if one is required, and then sets a closing description. Each
 * description change is raised as a Description property event, which ReferenceUpdate relays to
 * progress listeners. setCompletionDetails marks success unless a status was already recorded.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;
import com.renvaro.common.FileUtility;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

public class ReferenceUpdateDeployedState extends ReferenceUpdateTerminalState implements INotifyPropertyChanged {
    public ReferenceUpdateDeployedState() {}
    /**
     * The no-argument constructor leaves _results null, which process treats as nothing having
     * been deployed.
     */
    public ReferenceUpdateDeployedState(Collection<UpdateInstructionResult> results) {
        this._results = results;
    }
    private static final String _tag = ReferenceUpdate.TagPrefix + "DeployedState";
    private Collection<UpdateInstructionResult> _results;
    private NotifyPropertyChangedListenerSupport _listeners = new NotifyPropertyChangedListenerSupport();

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener l) {
        _listeners.registerListener(l);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener l) {
        _listeners.unregisterListener(l);
    }

    @Override
    public boolean process(ReferenceUpdate update) {
        if (_results == null) {  // No instruction file was processed.
            deleteDownloadDirectory(update);
        } else if (ReferenceUpdate.successMarkerFileExists()) {
            deleteDownloadDirectory(update);
        }

        // The integrity check runs on both paths. A refresh IOException switches the update to the
        // failed state.
        setDescription(R.string.business_verifying_integrity);
        if (ReferenceDataIntegrityUtils.isDirectoryRefreshRequired()) {
            try {
                ReferenceDataIntegrityUtils.refreshWorkingDirectory();
            } catch (IOException e) {
                e.printStackTrace();
                update.setState(new ReferenceUpdateFailedState(R.string.business_verifying_integrity, e, this));
                // Returning true keeps ReferenceUpdate's loop going, so the failed state runs
                // next.
                return true;
            }
        }
        if (_results == null) {
            setDescription(R.string.business_all_files_up_to_date);
        } else {
            setDescription(R.string.business_deployed);
        }

        return super.process(update);
    }

    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails completionDetails) {
        // Keeps a status recorded earlier in the run; the success message is written in every
        // case.
        if (completionDetails.getCompletionStatus() == ReferenceUpdateCompletionStatus.NotSet) {
            completionDetails.setCompletionStatus(ReferenceUpdateCompletionStatus.Succeeded);
        }
        String str = ApplicationBase.getGlobalContext().getString((R.string.business_update_succeeded));
        completionDetails.setMessage(str);
    }

    /**
     * Catches every Throwable, logs it and switches the update to the failed state, so no
     * exception reaches process, which carries on afterwards.
     */
    private void deleteDownloadDirectory(ReferenceUpdate update) {
        try {
            File downloadDirectory = ReferenceUpdate.getDownloadsDirectory();
            if (downloadDirectory.exists()) {
                String msg = ApplicationBase.getGlobalContext().getString(R.string.business_deleting_download_directory);
                EventLog.addLogEntry(_tag, LogSeverity.Trace,
                        msg);
                if (!FileUtility.delete(downloadDirectory, true)) {
                    throw new FileNotFoundException();
                }
            }
        }catch (Throwable e) {
            String msg = ApplicationBase.getGlobalContext().getString(R.string.business_delete_download_directory_failed);
            EventLog.addLogEntry(_tag, LogSeverity.Error,
                    msg);
            update.setState(new ReferenceUpdateFailedState(R.string.business_delete_download_directory_failed, e, this));
        }
    }

    /**
     * Starts as the removing-old-files text because the first step of process may delete the
     * downloads directory.
     */
    private String _description = ApplicationBase.getGlobalContext().getString(
            R.string.business_removing_old_files);
    @Override
    public String getDescription() {
        return _description;
    }
    /**
     * When the new text differs, it replaces the description and raises a Description change,
     * which ReferenceUpdate, registered on entering this state, turns into a progress update.
     */
    private void setDescription(int resourceId) {
        String newDescription = ApplicationBase.getGlobalContext().getString(resourceId);
        String oldDescription = _description;
        if (newDescription != oldDescription) {
            _description = newDescription;
            onPropertyChanged(_descriptionPropName, oldDescription, newDescription);
        }
    }
    private static final String _descriptionPropName = "Description";
    /**
     * Builds the event only when a listener is registered.
     */
    private void onPropertyChanged (String propName, Object oldValue, Object newValue) {
        if (_listeners.hasListeners()) {
            PropertyChangeEvent pce = new PropertyChangeEvent(this, propName, oldValue, newValue);
            _listeners.fireEvent(pce);
        }
    }
}
