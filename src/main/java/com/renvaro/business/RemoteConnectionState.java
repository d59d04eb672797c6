/*
 * Tracks one app-wide connection status by combining the device's active network, whether a valid
 * discovery service configuration exists, the authenticator's credentials state, and flags that
 * callers set for sign-in conflicts, client management failures, earlier errors, disruptions and
 * ongoing activity. Connectivity broadcasts, credential and login-attempt callbacks, two config
 * settings and most public setters and clearers all end in the synchronized
 * reevaluateConnectionState, which recomputes the status and an offline reason in a fixed priority
 * order. A change of reason fires a description event to registered listeners, and a change of
 * status goes through setConnectionState, which stores it and fires a status event.
 * getConnectionDescription turns the current status and reason into localized text plus error and
 * severity flags. The single instance is created lazily and, in its constructor, registers itself
 * with the system and the other singletons before computing its first state.
 */
package com.renvaro.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginAttemptListener;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettingChangedEventObject;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.ConfigSettingsChangeListener;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.StringUtility;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConnectionState extends BroadcastReceiver implements CredentialsStateChangedListener, LoginAttemptListener, ConfigSettingsChangeListener
{
    private static final String _tag = "RemoteConnectionState";

    /**
     * Obtained in the constructor and queried afresh on every reevaluation and by
     * isNetworkAvailable, so connectivity is never cached here.
     */
    private ConnectivityManager _connectivityManager;
    /**
     * Volatile so that the unlocked first check in getInstance never sees a reference to a partly
     * constructed object.
     */
    private static volatile RemoteConnectionState _instance;
    private static Object _instanceLock = new Object();
    /**
     * Starts as Offline and is only changed through setConnectionState.
     */
    private ConnectionStatus _connectionState = ConnectionStatus.Offline;
    /**
     * Error passed to setOffLine; while non-null, reevaluation reports Offline with
     * EarlierConnectionError. It is cleared by clearConnectionError, and by setConnectionState
     * whenever the state moves to anything other than Offline.
     */
    private Throwable _connectionError;
    /**
     * Set by setConnectionIsActive and reset by setOffLine, setDisrupted and
     * resetConnectionStateAfterLogOut; it only upgrades an Online result to Active.
     */
    private boolean _ongoingActivity = false;
    /**
     * Recomputed on every reevaluation; each Offline outcome there sets a reason, and every other
     * outcome leaves it null.
     */
    private OfflineReason _offlineReason;
    private ConnectionStatusChangeListenerSupport _statusChangeSupport = new ConnectionStatusChangeListenerSupport();
    /**
     * Sign-in conflict flag; it forces Offline and is cleared by clearAuthConflict or by a change
     * to the LastUserName or LastDiscoveryService setting.
     */
    private boolean _authConflict = false;
    /**
     * Non-null keeps the state Offline with the ClientManagement reason, and its message, if any,
     * becomes the long description.
     */
    private ClientValidationResult _clientMgmtFailure = null;
    /**
     * Set by setDisrupted and cleared only by clearConnectionError; while set, a result that would
     * be Online becomes Disrupted.
     */
    private boolean _connectionDisruption = false;

    // When set, the credentials state is not used to decide the connection state
    private boolean ignoreNoCredentials = false;

    /**
     * A single thread, so connectivity broadcasts are reevaluated one at a time, in the order they
     * arrive, away from the receiver's thread.
     */
    private ExecutorService _threadPool = Executors.newSingleThreadExecutor();

    /**
     * Each value is produced by one branch of reevaluateConnectionState; getConnectionDescription
     * maps it to text, and isConnectionAttemptable uses it to decide whether a retry could help.
     */
    private enum OfflineReason
    {
        EarlierConnectionError,
        DeviceNetworkState,
        MissingOrInvalidCreds,
        MissingServiceConfig,
        AuthConflict,
        ClientManagement
    }

    /**
     * Fired only from setConnectionState, which checks that the two statuses differ, so the old
     * and new values are never equal.
     */
    public class ConnectionStatusChangeEvent
    {
        private ConnectionStatus _oldStatus;
        private ConnectionStatus _newStatus;

        public ConnectionStatusChangeEvent(ConnectionStatus oldStatus, ConnectionStatus newStatus)
        {
            _oldStatus = oldStatus;
            _newStatus = newStatus;
        }

        public ConnectionStatus getPreviousConnectionState()
        {
            return _oldStatus;
        }

        public ConnectionStatus getNewConnectionState()
        {
            return _newStatus;
        }
    }

    /**
     * Fired when the offline reason changes; it carries a description built at that moment.
     */
    public class ConnectionDescriptionChangeEvent
    {
        private ConnectionStateDescription description;

        public ConnectionDescriptionChangeEvent(ConnectionStateDescription description)
        {
            this.description = description;
        }

        public ConnectionStateDescription getDescription()
        {
            return description;
        }
    }

    /**
     * Both methods are called through one support object, and fireEvent is invoked while the
     * reevaluation holds this object's lock.
     */
    public interface ConnectionStatusChangeListener
    {
        void onConnectionStateDescriptionChanged(ConnectionDescriptionChangeEvent event);

        void onConnectionStatusChanged(ConnectionStatusChangeEvent event);
    }

    public ConnectionStatus getConnectionState()
    {
        return _connectionState;
    }

    /**
     * After getConnectionDescription, longString is never null, while bannerString stays null and
     * both flags stay false for the states that are not errors.
     */
    public class ConnectionStateDescription
    {
        private String longString;
        private String bannerString;
        private boolean error = false;
        private boolean severe = false;

        /**
         * Private, so instances come only from getConnectionDescription, which fills the fields
         * directly.
         */
        private ConnectionStateDescription()
        {
        }

        public String getLongString()
        {
            return longString;
        }

        public String getBannerString()
        {
            return bannerString;
        }

        public boolean isError()
        {
            return error;
        }

        public boolean isSevere()
        {
            return severe;
        }
    }

    /**
     * Chooses a message resource and, for error states, a banner resource from the status and,
     * when Offline, the reason. For the credentials and client management reasons, longString may
     * be filled in directly, and the message lookup at the end is then skipped.
     */
    public ConnectionStateDescription getConnectionDescription()
    {
        ConnectionStateDescription description = new ConnectionStateDescription();

        // A bannerId left at -1 means no banner; every branch below assigns msgId.
        int msgId = -1;
        int bannerId = -1;

        switch(_connectionState)
        {
            case Active:
                msgId = R.string.connection_state_description_active;
                break;
            case Connecting:
                msgId = R.string.connection_state_description_connecting;
                break;
            case Disrupted:
                msgId = R.string.connection_state_description_disrupted;
                description.error = true;
                description.severe = false;
                bannerId = R.string.connection_state_banner_disrupted;
                break;
            case Offline:
                // A null reason while Offline falls back to the generic unknown text.
                if(_offlineReason == null)
                {
                    msgId = R.string.connection_state_description_unknown;
                }
                else
                {
                    switch (_offlineReason)
                    {
                        case EarlierConnectionError:
                            msgId = R.string.connection_state_description_offline_after_error;
                            description.error = true;
                            description.severe = true;
                            bannerId = R.string.connection_state_banner_offline_after_error;
                            break;
                        case MissingServiceConfig:
                            msgId = R.string.connection_state_description_missing_service;
                            description.error = true;
                            description.severe = true;
                            bannerId = R.string.connection_state_banner_missing_service;
                            break;
                        case DeviceNetworkState:
                            msgId = R.string.connection_state_description_no_network;
                            description.error = true;
                            description.severe = false;
                            bannerId = R.string.connection_state_banner_no_network;
                            break;
                        case MissingOrInvalidCreds:
                            description.error = true;
                            description.severe = true;

                            // When the authenticator holds a last failure, the long text becomes
                            // the localized prefix, a space and the failure's summary text; msgId
                            // is still set but goes unused because longString is already filled.
                            AuthenticationOperationException aoe = NewAuthenticator.getInstance().getLastFailure();
                            if(aoe == null)
                            {
                                msgId = R.string.connection_state_description_missing_creds;
                                bannerId = R.string.connection_state_banner_missing_creds;
                            }
                            else
                            {
                                description.longString = ApplicationBase.getGlobalContext().getResources().getString(R.string.auth_failure_prefix) + " " + aoe.getSummaryText();
                                msgId = R.string.connection_state_description_missing_creds;
                                bannerId = R.string.connection_state_banner_missing_creds;
                            }
                            break;
                        case AuthConflict:
                            msgId = R.string.connection_state_description_auth_conflict;
                            description.error = true;
                            description.severe = true;
                            bannerId = R.string.connection_state_banner_auth_conflict;
                            break;
                        case ClientManagement:
                            description.error = true;
                            description.severe = true;
                            bannerId = R.string.connection_state_banner_client_management;

                            // The failure may be cleared on another thread, so it is read once
                            // here. A non-empty message from it is shown verbatim.
                            ClientValidationResult clientMgmtFailure = _clientMgmtFailure;
                            if(clientMgmtFailure == null || StringUtility.isNullOrEmpty(clientMgmtFailure.getMessage()))
                            {
                                msgId = R.string.connection_state_description_client_management;
                            }
                            else
                            {
                                description.longString = clientMgmtFailure.getMessage();
                                // Not used, because longString is already set from the failure
                                // message.
                                msgId = R.string.connection_state_description_unknown;
                            }
                            break;
                        default:
                            msgId = R.string.connection_state_description_unknown;
                            break;
                    }
                }
                break;
            case Online:
                msgId = R.string.connection_state_description_online;
                break;
            default:
                msgId = R.string.connection_state_description_unknown;
                break;
        }

        // Fills in the text only when no branch has set it.
        if(description.longString == null)
        {
            description.longString = ApplicationBase.getGlobalContext().getResources().getString(msgId);
        }
        // Non-error states leave bannerId at -1 and therefore get no banner string.
        if(description.bannerString == null && bannerId != -1)
        {
            description.bannerString =  ApplicationBase.getGlobalContext().getResources().getString(bannerId);
        }
        return description;
    }

    /**
     * The connectivity manager has to be set before the first reevaluation, which reads it; the
     * registrations come first, so changes that arrive afterwards trigger reevaluation.
     */
    private RemoteConnectionState()
    {
        Context context = ApplicationBase.getGlobalContext();
        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
        NewAuthenticator.getInstance().registerLoginAttemptListener(this);
        ConfigSettings.getInstance().registerConfigSettingsChangedListener(this);

        // Computes the starting state; when the result is Offline, the field already holds it and
        // no status event fires.
        reevaluateConnectionState();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each building one.
     */
    public static RemoteConnectionState getInstance()
    {
        if(_instance == null)
        {
            synchronized (_instanceLock)
            {
                if(_instance == null)
                {
                    _instance = new RemoteConnectionState();
                }
            }
        }
        return _instance;
    }

    /**
     * Passes forceRecheck, so the network details are logged even when the status is unchanged;
     * setConnectionState still fires a status event only on a real change.
     */
    public void setIgnoreNoCredentials(boolean value)
    {
        ignoreNoCredentials = value;
        reevaluateConnectionState(true);
    }

    /**
     * Affects the result only when the evaluation would otherwise be Online, and a pending
     * disruption takes precedence over it.
     */
    public void setConnectionIsActive(boolean isActive)
    {
        _ongoingActivity = isActive;
        reevaluateConnectionState();
    }

    /**
     * Does nothing when the state is unchanged. Leaving Offline drops any stored error, and the
     * field is updated before the listeners run, so getConnectionState inside a listener returns
     * the new value.
     */
    private void setConnectionState(ConnectionStatus state)
    {
        if(_connectionState != state)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Setting connection state to %1$s", state));
            ConnectionStatus oldState = _connectionState;
            _connectionState = state;
            if (state != ConnectionStatus.Offline)
            {
                _connectionError = null;
            }
            onConnectionStateChanged(oldState, _connectionState);
        }
    }

    public Throwable getConnectionError()
    {
        return _connectionError;
    }

    /**
     * The intent's contents are not read; the active network is queried again during reevaluation,
     * and the work is handed to the executor so the synchronized method does not run on the
     * receiver's thread.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        _threadPool.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("RemoteConnectionState onReceive() for CONNECTIVITY_ACTION"));
                        reevaluateConnectionState();
                    }
                }
        );
    }

    /**
     * Only non-Offline states log network details, and such a state always comes from a non-null
     * network info; any exception is swallowed so that logging cannot break the reevaluation.
     */
    private void logConnectionState(NetworkInfo networkInfo, ConnectionStatus state)
    {
        try
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("*** NETWORK STATE CHANGED TO %1$s ***", state));
            if (state != ConnectionStatus.Offline)
            {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    STATE = %1$s ***", networkInfo.getDetailedState()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    TYPE = %1$s ***", networkInfo.getTypeName()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    SUBTYPE = %1$s ***", networkInfo.getSubtypeName()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    REASON = %1$s ***", networkInfo.getReason()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    INFO = %1$s ***", networkInfo.getExtraInfo()));
            }
        }
        catch(Throwable ignored)
        {

        }
    }

    /**
     * Only availability is checked: a null info or one that is not available means Offline, and
     * anything else means Online, before the other rules apply.
     */
    private static ConnectionStatus getConnectionStateFromNetworkInfo(NetworkInfo info)
    {
        if(info == null)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Network info is null, so reporting it as offline");
            return ConnectionStatus.Offline;
        }
        else if(!info.isAvailable())
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Network info reports not available, so reporting it as offline");
            return ConnectionStatus.Offline;
        }

        return ConnectionStatus.Online;
    }

    /**
     * Always clears ongoing activity, but records the error and reevaluates only when not already
     * Offline, so an error reported while Offline is dropped.
     */
    public void setOffLine(Throwable error)
    {
        _ongoingActivity = false;
        if(_connectionState != ConnectionStatus.Offline)
        {
            _connectionError = error;
            reevaluateConnectionState();
        }
    }

    /**
     * Always reevaluates; passing null clears the failure, with the same effect as
     * clearClientManagementError.
     */
    public void setOfflineDueToClientManagement(ClientValidationResult clientMgmtFailure)
    {
        _clientMgmtFailure = clientMgmtFailure;
        reevaluateConnectionState();
    }

    public ClientValidationResult getLastClientManagementFailure()
    {
        return _clientMgmtFailure;
    }

    /**
     * Does nothing when no failure is stored, which avoids a needless reevaluation.
     */
    public void clearClientManagementError()
    {
        if(_clientMgmtFailure != null)
        {
            _clientMgmtFailure = null;
            reevaluateConnectionState();
        }
    }

    /**
     * The guard makes repeated calls no-ops once the flag is set.
     */
    public void setOfflineDueToAuthConflict()
    {
        if(!_authConflict)
        {
            _authConflict = true;
            reevaluateConnectionState();
        }
    }

    /**
     * Reevaluates only when a conflict was actually set.
     */
    public void clearAuthConflict()
    {
        if(_authConflict)
        {
            _authConflict = false;
            reevaluateConnectionState();
        }
    }

    public boolean isOfflineDueToAuthConflict()
    {
        return _authConflict;
    }

    public boolean isOfflineDueToClientManagement()
    {
        return _clientMgmtFailure != null;
    }

    /**
     * Ends ongoing activity. The disruption only shows when everything else would give Online:
     * with a network, a config and valid credentials, the state becomes Disrupted instead of
     * Online.
     */
    public void setDisrupted()
    {
        _ongoingActivity = false;
        if(_connectionState != ConnectionStatus.Disrupted)
        {
            _connectionDisruption = true;
            reevaluateConnectionState();
        }
    }

    /**
     * Clears both the stored error and the disruption, and reevaluates only if at least one was
     * set.
     */
    public void clearConnectionError()
    {
        if (_connectionError != null || _connectionDisruption)
        {
            _connectionError = null;
            _connectionDisruption = false;
            reevaluateConnectionState();
        }
    }

    /**
     * Only ends ongoing activity here; the change in credentials reaches this object through
     * onCredentialsStateChanged.
     */
    public void resetConnectionStateAfterLogOut()
    {
        _ongoingActivity = false;
        reevaluateConnectionState();
    }

    /**
     * Skips building the event when no listener is registered.
     */
    private void onConnectionStateChanged(ConnectionStatus oldStatus, ConnectionStatus newStatus)
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("++onConnectionStateChanged(%1$s, %2$s)", oldStatus, newStatus));
        if(_statusChangeSupport.hasListeners())
        {
            ConnectionStatusChangeEvent evt = new ConnectionStatusChangeEvent(oldStatus, newStatus);
            _statusChangeSupport.fireEvent(evt);
        }
    }

    /**
     * As with status changes, no event object is built without listeners.
     */
    private void onConnectionDescriptionChanged(ConnectionStateDescription description)
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("++onConnectionDescriptionChanged(%1$s)", description));
        if(_statusChangeSupport.hasListeners())
        {
            ConnectionDescriptionChangeEvent evt = new ConnectionDescriptionChangeEvent(description);
            _statusChangeSupport.fireEvent(evt);
        }
    }

    /**
     * Registering a listener twice has no effect.
     */
    public void registerConnectionStatusChangeListener(ConnectionStatusChangeListener listener)
    {
        if(!_statusChangeSupport.isListenerRegistered(listener))
        {
            _statusChangeSupport.registerListener(listener);
        }
    }

    /**
     * Unregistering a listener that is not registered is ignored.
     */
    public void unregisterConnectionStatusChangeListener(ConnectionStatusChangeListener listener)
    {
        if(_statusChangeSupport.isListenerRegistered(listener))
        {
            _statusChangeSupport.unregisterListener(listener);
        }
    }

    /**
     * A live check of the active network, independent of the stored connection state.
     */
    public boolean isNetworkAvailable()
    {
        NetworkInfo info = _connectivityManager.getActiveNetworkInfo();
        if (info != null)
        {
            return info.isAvailable();
        }
        return false;
    }

    @Override
    public void onCredentialsStateChanged(CredentialsState state)
    {
        reevaluateConnectionState();
    }

    /**
     * The unforced form, used by every caller except setIgnoreNoCredentials.
     */
    private void reevaluateConnectionState()
    {
        reevaluateConnectionState(false);
    }

    /**
     * Priority order: missing service config, then no device network, auth conflict, client
     * management failure, earlier error, and finally credentials unless they are ignored. An
     * Online result can then become Disrupted or Active. Example: with a network and a config, no
     * flags, Local credentials and a login in progress, the result is Connecting with a null
     * reason. The method is synchronized so that the executor thread and listener callbacks cannot
     * interleave updates to the shared fields.
     */
    private synchronized void reevaluateConnectionState(boolean forceRecheck)
    {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Reevaluating connection state");

        NetworkInfo info = _connectivityManager.getActiveNetworkInfo();

        // The previous reason is kept to detect a change, and the reason is reset so that outcomes
        // other than Offline leave it null.
        OfflineReason oldOfflineReason = _offlineReason;
        _offlineReason = null;
        ConnectionStatus newStatus = getConnectionStateFromNetworkInfo(info);
        if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent())
        {
            // Without a service config no connection attempts can be made
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to offline based on lack of service config");
            newStatus = ConnectionStatus.Offline;
            _offlineReason = OfflineReason.MissingServiceConfig;
        }
        else if (newStatus == ConnectionStatus.Offline)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to offline based on device network state");
            _offlineReason = OfflineReason.DeviceNetworkState;
        }
        else if (_authConflict)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to offline based on sign-in elsewhere");
            newStatus = ConnectionStatus.Offline;
            _offlineReason = OfflineReason.AuthConflict;
        }
        else if (_clientMgmtFailure != null)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to offline based on client management failure");
            newStatus = ConnectionStatus.Offline;
            _offlineReason = OfflineReason.ClientManagement;
        }
        else if (_connectionError != null)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to offline based on earlier connection error");
            newStatus = ConnectionStatus.Offline;
            _offlineReason = OfflineReason.EarlierConnectionError;
        }
        else
        {
            CredentialsState credentialsState = NewAuthenticator.getInstance().getCredentialsState();
            // When credentials are ignored, reaching this point always gives Online.
            if (!ignoreNoCredentials)
            {
                switch (credentialsState)
                {
                    case Missing:
                    case Unknown:
                    case Invalid:
                        newStatus = ConnectionStatus.Offline;
                        _offlineReason = OfflineReason.MissingOrInvalidCreds;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to " + newStatus + " based on missing or invalid creds");
                        break;
                    case Local:
                        // Local creds only count as connecting while a log-in is in progress, otherwise they are treated as missing
                        if (NewAuthenticator.getInstance().isAuthenticationInProgress())
                        {
                            newStatus = ConnectionStatus.Connecting;
                            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to " + newStatus + " based on local creds & log-in in progress");
                            break;
                        }
                        newStatus = ConnectionStatus.Offline;
                        _offlineReason = OfflineReason.MissingOrInvalidCreds;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to " + newStatus + " based on local creds & no log-in in progress");
                        break;
                    case Valid:
                        newStatus = ConnectionStatus.Online;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to " + newStatus + " based on valid creds");
                        break;
                    default:
                        newStatus = ConnectionStatus.Offline;
                        _offlineReason = OfflineReason.MissingOrInvalidCreds;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to " + newStatus + " based on null cred state");
                        break;
                }
            }
            else
            {
                newStatus = ConnectionStatus.Online;
                EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus to " + newStatus + " based on ignored credentials");
            }
        }

        // A disruption wins over ongoing activity; only an Online result is ever changed.
        if(newStatus == ConnectionStatus.Online && _connectionDisruption)
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Overriding ConnectionStatus to disrupted based on earlier connection issue");
            // Only affects a return to a valid online state from a disruption
            newStatus = ConnectionStatus.Disrupted;
        }
        else if(newStatus == ConnectionStatus.Online && _ongoingActivity)
        {
            newStatus = ConnectionStatus.Active;
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Overriding ConnectionStatus to " + newStatus + " based on ongoing activity");
        }

        // Fires only when the reason changes, so a move from Online to Active, where both reasons
        // are null, sends no description event.
        if(oldOfflineReason != _offlineReason)
        {
            onConnectionDescriptionChanged(getConnectionDescription());
        }

        // forceRecheck makes this branch run even when the status is unchanged.
        if(newStatus != _connectionState || forceRecheck)
        {
            setConnectionState(newStatus);
            logConnectionState(info, newStatus);
        }
        else
        {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Connection state unchanged as " + newStatus);
        }
    }

    /**
     * Reevaluates whenever either setting changes, whether or not a conflict was set; other
     * settings are ignored.
     */
    @Override
    public void onConfigSettingChanged(ConfigSettingChangedEventObject args)
    {
        String settingName = args.getSettingName();
        if(settingName.equals("LastUserName") ||
           settingName.equals("LastDiscoveryService"))
        {
            // Clear potential auth conflict if these values have changed
            _authConflict = false;
            reevaluateConnectionState();
        }
    }

    /**
     * A login in progress turns Local credentials into Connecting.
     */
    @Override
    public void onLoginAttemptInProgress()
    {
        reevaluateConnectionState();
    }

    /**
     * When the attempt ends, Local credentials fall back to Offline unless the credentials state
     * has changed.
     */
    @Override
    public void onLoginAttemptEnded()
    {
        reevaluateConnectionState();
    }

    /**
     * Returns true for every state except Offline, and while Offline only for
     * EarlierConnectionError or MissingOrInvalidCreds; an Offline state with a null reason, or any
     * auth conflict, returns false.
     */
    public boolean isConnectionAttemptable()
    {
        if(_connectionState == ConnectionStatus.Offline)
        {
            if(_authConflict || _offlineReason == null)
            {
                return false;
            }

            switch (_offlineReason)
            {
                case AuthConflict:
                case ClientManagement:
                case MissingServiceConfig:
                case DeviceNetworkState:
                    return false;
                default:
                    break;
            }
        }

        return true;
    }

    // Re-assesses the current connection state when an attempt is requested
    public void onAttemptRequest()
    {
        // Nothing is forced; listeners hear only about real changes.
        reevaluateConnectionState();
    }

    /**
     * Sends events by runtime type: status events go to onConnectionStatusChanged, and any other
     * object is cast to a description event.
     */
    private class ConnectionStatusChangeListenerSupport extends EventListenerSupportBase<ConnectionStatusChangeListener, Object>
    {
        @Override
        protected void fireEvent(ConnectionStatusChangeListener listener, Object item)
        {
            if(item instanceof ConnectionStatusChangeEvent)
            {
                listener.onConnectionStatusChanged((ConnectionStatusChangeEvent) item);
            }
            else
            {
                listener.onConnectionStateDescriptionChanged((ConnectionDescriptionChangeEvent)item);
            }
        }
    }
}
