/*
 * Base class for one queued communication call: it holds the request's name, direction, priority,
 * timeout and outcome flags, and lets a caller block until the request is finished, cancelled or
 * timed out. A subclass implements doAction to make the service call and reports a handled failure
 * through sendFailed. action runs doAction and marks success when no failure was recorded. A
 * waiting thread blocks in waitOne on a wait handle that endWait or cancel sets from another
 * thread. close destroys that handle once, under a lock, after which waitOne returns at once.
 */
package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.common.AutoResetEvent;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

public abstract class CommsRequest implements Closeable {
    private String _name;
    private CommsDirection _direction;
    private int _priority;
    private DateTime _createdAt;
    private boolean _cancelled;
    private boolean _sent;
    private Throwable _exception;
    private int _timeout;
    private boolean _timedOut;
    private boolean _waiting;
    private boolean _connectOnSend;
    /**
     * Static, so a single lock is shared by every request instance; close and isClosed take it to
     * read and write _closed.
     */
    private final static Object _closeFlagWaitLock = new Object();
    private boolean _canRetry;
    private boolean _closed;

    private AutoResetEvent _waitHandle = new AutoResetEvent(false);

    /**
     * Any timeout at or below this value makes waitOne block with no limit.
     */
    public static final int InfiniteTimeout = -1;

    protected CommsRequest(String name, CommsDirection direction, int priority) {
        _name = name;
        _direction = direction;
        _priority = priority;
        // New requests have no time limit until setTimeout is called.
        _timeout = InfiniteTimeout;
        _createdAt = DateTime.now();
    }

    // properties
    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public String getName() {
        return _name;
    }

    public CommsDirection getDirection() {
        return _direction;
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(final int priority) {
        _priority = priority;
    }

    public Throwable getException() {
        return _exception;
    }

    public boolean getCanRetry() {
        return _canRetry;
    }

    public boolean getSent() {
        return _sent;
    }

    public void setSent(boolean sent) {
        _sent = sent;
    }

    public boolean getCancelled() {
        return _cancelled;
    }

    public boolean getTimedOut() {
        return _timedOut;
    }

    public int getTimeout() {
        return _timeout;
    }

    public void setTimeout(final int timeout) {
        _timeout = timeout;
    }

    public boolean getSucceeded() {
        // True only after a run with no recorded failure and no cancellation; a request marked
        // sent by sendFailed still reports false because _exception is set.
        return _sent && !_cancelled && (_exception == null);
    }

    public boolean getConnectOnSend() {
        return _connectOnSend;
    }

    protected void setConnectOnSend(final boolean connectOnSend) {
        _connectOnSend = connectOnSend;
    }

    // public actions
    public void action() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, MalformedURLException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        // Clearing both first lets a request be run again; a failure left from an earlier run
        // would otherwise make the check below skip sendSucceeded.
        _sent = false;
        _exception = null;

        doAction();

        // doAction reports a handled failure by calling sendFailed, which sets _exception; if
        // doAction throws instead, control leaves here and _sent stays false.
        if (_exception == null) {
            // The request succeeded so set sent to true
            sendSucceeded();
        }
    }

    // wait related
    protected boolean waitOne() throws InterruptedException {
        EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest::waitOne() called on " + getClass().getSimpleName());

        // If already waiting or closed then we can't wait.
        if (_waiting || isClosed()) {
            // Returns true without blocking, so a second caller or a closed request is treated as
            // signaled rather than timed out.
            if (!isClosed())
                EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " asked for wait but is already waiting, so returning");
            else if (!_waiting)
                EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " asked for wait but is closed, so returning");
            return true;
        }

        _waiting = true;

        EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest::waitOne() stage 2 on " + getClass().getSimpleName());

        boolean signaled;
        if (_timeout <= InfiniteTimeout) {
            _waitHandle.waitOne();
            signaled = true;
        } else {
            // With a timeout of 5000, the wait ends after 5000 ms unless endWait is called first;
            // a false result marks the request timed out below.
            signaled = _waitHandle.waitOne(_timeout, TimeUnit.MILLISECONDS);
        }

        EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " exited wait");

        if (!signaled) {
            _timedOut = true;
            EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: " + getName() + " timed out");
        }

        _waiting = false;
        return signaled;
    }

    public void endWait() {
        if (_waiting)
            _waiting = false;
        else
            EventLog.addLogEntry(LogSeverity.Warning, "Called endWait() on a request that's not waiting - flag will be set anyway");

        // The handle is set whether or not a thread is waiting.
        _waitHandle.set();
    }

    public void cancel() {
        // A request already sent cannot be cancelled; otherwise the cancelled flag makes
        // getSucceeded false and any waiting thread is released.
        if (!_sent) {
            _cancelled = true;
            endWait();
        }
    }

    protected void sendFailed(Throwable exception, boolean canRetry) {
        _exception = exception;
        _canRetry = canRetry;
        // Marks the request sent even on failure, so cancel no longer applies; canRetry is exposed
        // through getCanRetry.
        _sent = true;
    }

    protected void sendSucceeded() {
        _exception = null;
        _sent = true;
    }

    // dispose
    public void close() {
        // Checking _closed under the lock makes every close after the first do nothing.
        synchronized (_closeFlagWaitLock) {
            // avoid disposing twice
            if (!_closed) {
                EventLog.addLogEntry(LogSeverity.Trace, "CommsRequest: Disposing " + getName());

                if (_waitHandle != null) {
                    _waitHandle.destroy();
                }

                _closed = true;
            }
        }
    }

    public boolean isClosed() {
        synchronized (_closeFlagWaitLock) {
            return _closed;
        }
    }

    // protected methods
    protected abstract void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, MalformedURLException, AuthenticationException, ServiceCallFailedException, FaultException, IOException;
}
