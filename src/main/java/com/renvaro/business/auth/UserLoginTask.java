/*
 * Runs one login attempt on the calling thread: run() calls authenticate(), which passes the
 * stored username, password and retry flag to LoginFunctions, then hands the result to the
 * subclass's onPostExecute. Any Throwable from the login is logged and wrapped in a
 * UserLoginResult instead of propagating. cancel() only calls onCancelled and does not stop an
 * attempt already running.
 */
package com.renvaro.business.auth;

import android.content.Context;

import com.renvaro.business.UserLoginResult;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public abstract class UserLoginTask implements Runnable {

    private Context context;
    private String username;
    private String password;
    private boolean useRetryStrategy = false;

    /**
     * Creates a task that logs in with the given username and password.
     *
     * @param password Credential used to log in. Do not log!
     */
    public UserLoginTask(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    /**
     * Takes effect only if called before run(), since authenticate() reads the flag then; nothing
     * clears it again.
     */
    public void setUseRetryStrategy() {
        useRetryStrategy = true;
    }

    public void run() {
        onPostExecute(authenticate());
    }

    public void cancel() {
        onCancelled();
    }

    protected UserLoginResult authenticate() {
        try {
            return LoginFunctions.tryLoginWithUsernameAndPassword(this.context, this.username, this.password, useRetryStrategy);
        } catch (Throwable e) {
            // Only the username goes into the log message, never the password.
            EventLog.logException(LogSeverity.Warning, e, String.format("Error authenticating user '%s'", username));
            return new UserLoginResult(e);
        }
    }

    protected abstract void onPostExecute(UserLoginResult loginResult);

    protected abstract void onCancelled();
}
