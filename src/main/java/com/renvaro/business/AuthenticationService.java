/*
 * An Android service that creates an AccountAuthenticator in onCreate and hands that
 * authenticator's binder to every client that binds. It also logs its start and stop.
 */
package com.renvaro.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.auth.AccountAuthenticator;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * Provides authentication services
 */
public class AuthenticationService extends Service {

    /**
     * Authenticator
     */
    private AccountAuthenticator _authenticator;

    @Override
    public void onCreate() {
        EventLog.addLogEntry(LogSeverity.StartUp, "*** Starting Identity Service Authenticator ***");

        _authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The platform calls onCreate before onBind, so _authenticator is already set when this
        // runs.
        return _authenticator.getIBinder();
    }

    @Override
    public void onDestroy() {
        EventLog.addLogEntry(LogSeverity.StartUp, "*** Stopping Identity Service Authenticator ***");
    }
}
