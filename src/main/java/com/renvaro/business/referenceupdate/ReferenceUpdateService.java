/*
 * An Android bound service that fronts a single ReferenceUpdateScheduler. Clients bind, receive a
 * ReferenceUpdateServiceBinding, and through it start synchronisation, read status and register
 * their own progress and completion listeners, all of which are passed on to the scheduler. The
 * service also listens to the scheduler and to credential changes from NewAuthenticator. These
 * registrations are made in onCreate and undone in onDestroy, so neither source keeps calling a
 * destroyed service. A completed update whose status is neither Succeeded nor NotSet publishes a
 * failure notification. Credentials turning valid while configuration is present start a new
 * synchronisation.
 */
package com.renvaro.business.referenceupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.usernotifications.ReferenceUpdateFailedUserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

public class ReferenceUpdateService extends Service implements ReferenceUpdateCompletedEventListener, ReferenceUpdateUpdatingEventListener, CredentialsStateChangedListener {

    private final static String _tag = "ReferenceUpdate.Service";
    /**
     * Created once per service instance in the constructor. Every status, filter and listener
     * method below delegates to it, so the service keeps no update state of its own.
     */
    private final ReferenceUpdateScheduler _scheduler;
    /**
     * Returned from every onBind call, so all bound clients share this one binder and reach the
     * same service instance through it.
     */
    private final ReferenceUpdateServiceBinding _binding;

    public ReferenceUpdateService()
    {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Creating Reference Update Service ***");
        _scheduler = new ReferenceUpdateScheduler();
        _binding = new ReferenceUpdateServiceBinding(this);
    }

    @Override
    public void onCreate() {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Starting Reference Update Service ***");
        // Paired with the unregistrations in onDestroy. Without that pairing, the scheduler and
        // authenticator would keep references to a destroyed service.
        _scheduler.registerUpdatingListener(this);
        _scheduler.registerCompletedListener(this);
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Unbinding to Reference Update Service ***");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Stopping Reference Update Service ***");
        _scheduler.unregisterUpdatingListener(this);
        _scheduler.unregisterCompletedListener(this);
        NewAuthenticator.getInstance().unregisterCredentialsStateChangedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Binding to Reference Update Service ***");
        return _binding;
    }

    public void synchroniseReferenceData()
    {
        _scheduler.synchroniseReferenceData();
    }

    @Override
    public void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> updateProgressDetails) {

    }

    @Override
    public void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails details) {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Reference Update Completed ***");

        // NotSet is excluded alongside Succeeded, so only an explicit non-success status raises
        // the failure notification.
        if (details.getCompletionStatus() != ReferenceUpdateCompletionStatus.Succeeded && details.getCompletionStatus() != ReferenceUpdateCompletionStatus.NotSet)
        {
            UserNotificationPublisher.publish(ReferenceUpdateFailedUserNotification.NotificationId, new ReferenceUpdateFailedUserNotification(this));
        }
    }

    public void registerCompletedListener(ReferenceUpdateCompletedEventListener listener)
    {
        _scheduler.registerCompletedListener(listener);
    }

    public void unregisterCompletedListener(ReferenceUpdateCompletedEventListener listener)
    {
        _scheduler.unregisterCompletedListener(listener);
    }

    public void registerUpdatingListener(ReferenceUpdateUpdatingEventListener listener)
    {
        _scheduler.registerUpdatingListener(listener);
    }

    public void unregisterUpdatingListener(ReferenceUpdateUpdatingEventListener listener)
    {
        _scheduler.unregisterUpdatingListener(listener);
    }

    public ReferenceUpdateCompletionDetails getLastCompletionDetails()
    {
        return _scheduler.getLastCompletionDetails();
    }

    public String getStatusMessage()
    {
        return _scheduler.getStatusMessage();
    }

    public DateTime getLastRetrieved()
    {
        return _scheduler.getLastRetrieved();
    }

    public boolean isInProgress()
    {
        return _scheduler.isUpdateInProgress();
    }

    public void addReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter)
    {
        _scheduler.addReferenceUpdateFileFilter(filter);
    }

    public void removeReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter)
    {
        _scheduler.removeReferenceUpdateFileFilter(filter);
    }

    public void wipeAllRefData()
    {
        // Deletes the reference data through the scheduler's file manager, then fires the
        // completion event so that listeners are told after the wipe has happened.
        _scheduler.getFileManager().wipeRefDataForTestPurposes();
        _scheduler.fireCompletionEvent();
    }

    @Override
    public void onCredentialsStateChanged(CredentialsState newState)
    {
        // Synchronises only when the new state is Valid and both discovery-service and user
        // configuration are present; every other credential change is ignored.
        if(newState == CredentialsState.Valid && DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent() && NewAuthenticator.getInstance().isValidUserConfigPresent())
            synchroniseReferenceData();
    }
}
