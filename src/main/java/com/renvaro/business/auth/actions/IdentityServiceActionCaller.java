/*
 * Runs an IIdentityServiceAction through a blocking wait built on a stepped retry strategy,
 * holding back the call while RemoteConnectionState reports no network. While waiting it exposes
 * isRetryPending and getNextRetryAt, and after the call it keeps the action's exception for
 * getLastException.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.RemoteConnectionState;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.IWait;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

public class IdentityServiceActionCaller
{
    // Variables.
    private static final String TAG = IdentityServiceActionCaller.class.getName();

    private static final String RETRY_STEPS_DEFINITION = "1:10|3:30|6:60";
    private static final int MAX_RETRY_WAIT = 180;



    private boolean _isRetryPending;
    private DateTime _nextRetryAt;
    private Exception _lastException;


    public boolean performActionWithRetryStrategy(IIdentityServiceAction action)
    {
        // A new wait and strategy are created for each call and closed in the finally block, even
        // when the action or the wait throws.
        IWait wait = new BlockingWait(
                new SteppedRetryStrategy(RETRY_STEPS_DEFINITION, MAX_RETRY_WAIT));

        _lastException = null;
        try
        {
            return doServiceActionWithRetry(action, wait);
        }
        finally
        {
            wait.close();
        }
    }


    protected boolean doServiceActionWithRetry(IIdentityServiceAction action, IWait wait)
    {
        // Resetting the strategy first makes each call start from its first step.
        wait.getStrategy().reset();
        // Loops until the network is reported available, waiting the strategy's next interval each
        // time; action.doAction itself is invoked only once per call.
        while (!RemoteConnectionState.getInstance().isNetworkAvailable())
        {
            waitBeforeRetry(null, wait);
        }

        boolean success = action.doAction();
        if (success)
        {
            this._lastException = null;
        }
        else
        {
            this._lastException = action.getLastException();
        }
        return success;
    }

    private void waitBeforeRetry(Throwable e, IWait wait)
    {
        // Log exception
        if (e != null)
        {
            EventLog.logException(TAG, e);
        }

        // Reset the connection state
        RemoteConnectionState.getInstance().resetConnectionStateAfterLogOut();

        // Wait
        this.setIsRetryPending(true);
        // getNextWaitTime is treated as milliseconds here, so a value of 10000 gives a retry time
        // ten seconds from now.
        this.setNextRetryAt(DateTime.now().plusMillis(wait.getStrategy().getNextWaitTime()));
        wait.doWait();
        // Both fields are cleared after the wait, so anyone polling them sees no pending retry
        // once the wait returns.
        this.setNextRetryAt(null);
        this.setIsRetryPending(false);
    }

    public boolean isRetryPending() {
        return _isRetryPending;
    }

    private void setIsRetryPending(boolean isRetryPending) {
        this._isRetryPending = isRetryPending;
    }

    public DateTime getNextRetryAt() {
        return _nextRetryAt;
    }

    private void setNextRetryAt(DateTime nextRetryAt) {
        this._nextRetryAt = nextRetryAt;
    }

    public Exception getLastException() {
        return _lastException;
    }
}
