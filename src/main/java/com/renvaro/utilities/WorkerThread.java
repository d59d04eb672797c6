/*
 * Runs an Action over and over on one dedicated thread until a running flag is cleared, then
 * signals a ManualResetEvent once the loop has ended. The Thread is built in the constructor, but
 * nothing runs until start creates the event, sets the flag and starts it. kill clears the flag
 * and may join, and close also drops the event. Because the flag is checked only after each run,
 * the Action always runs at least once, and a kill takes effect only when the current run returns.
 * _lock guards the flag and the event.
 */
package com.renvaro.utilities;

import com.renvaro.common.Action;
import com.renvaro.common.ManualResetEvent;
import com.renvaro.services.logging.LogSeverity;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

public class WorkerThread implements Closeable {
    /**
     * Created by start, set by the worker when its loop ends, and reset to null by close. It stays
     * null before start.
     */
    private ManualResetEvent _threadEndedEvent;
    public ManualResetEvent getThreadTerminatedHandle() {
        return _threadEndedEvent;
    }

    private Object _lock = new Object();
    private Action _threadMethod;
    private Thread _thread;

    private boolean _running = false;
    public boolean getRunning() {
        synchronized (_lock) {
            return _running;
        }
    }

    public void setRunning(boolean value) {
        synchronized (_lock) {
            _running = value;
        }
    }

    public WorkerThread(Action threadMethod) {
        _threadMethod = threadMethod;
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (; ; ) {
                        // Runs before the flag is read, so even an immediate kill lets one full
                        // pass finish.
                        _threadMethod.run();

                        if (!getRunning()) {
                            break;
                        }
                    }
                } finally {
                    // Being in finally, this clears the flag and sets the event even when the
                    // Action throws.
                    synchronized (_lock) {
                        _running = false;
                        // close may already have dropped the event by the time the worker
                        // finishes.
                        if (_threadEndedEvent != null) {
                            _threadEndedEvent.set();
                        }
                    }
                }
            }
        });
    }

    public WorkerThread(Action threadMethod, String name) {
        this(threadMethod);
        _thread.setName(name);
    }

    public WorkerThread(Action threadMethod, boolean autoStart) {
        this(threadMethod);
        if (autoStart) {
            start();
        }
    }

    public WorkerThread(Action threadMethod, boolean autoStart, String name) {
        this(threadMethod, autoStart);
        _thread.setName(name);
    }

    /**
     * A Thread can only be started once, so a second call to start throws from Thread.start.
     */
    public void start() {
        synchronized (_lock) {
            _threadEndedEvent = new ManualResetEvent(false);
            _running = true;
            _thread.start();
        }
    }

    @Override
    public void close() {
        kill();

        synchronized (_lock) {
            if (_threadEndedEvent != null) {
                _threadEndedEvent = null;
            }
        }
    }

    public void kill() {
        kill(Integer.MAX_VALUE);
    }

    /**
     * A timeout of zero or less only clears the flag and returns without waiting. An interrupt
     * during the join is swallowed.
     */
    public void kill(int timeoutMillisecond) {
        EventLog.addLogEntry(LogSeverity.Trace, String.format("WorkerThread: Kill called on '%1$s' waiting for %2$dms", _thread.getName(), timeoutMillisecond));

        if (isAlive()) {
            EventLog.addLogEntry(LogSeverity.Trace, "WorkerThread: thread alive on kill");

            setRunning(false);

            // Joining from the worker itself would wait on its own end, so the wait is skipped in
            // that case.
            if (!isCurrentThread()) {
                EventLog.addLogEntry(LogSeverity.Trace, "WorkerThread: Calling Thread.Join");
                try {
                    if (timeoutMillisecond > 0) {
                        _thread.join(timeoutMillisecond);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public boolean isCurrentThread() {
        return Thread.currentThread().hashCode() == _thread.hashCode();
    }

    public void join()
            throws InterruptedException {
        // Returns at once when isAlive already reports the worker as finished or never started.
        if (isAlive()) {
            _thread.join();
        }
    }

    public void join(int timeoutMillisecond)
            throws InterruptedException {
        if (isAlive()) {
            _thread.join(timeoutMillisecond);
        }
    }

    public String getName() {
        return _thread.getName();
    }

    public boolean isAlive() {
        synchronized (_lock) {
            // Stays true from start() until kill, until the Action clears the flag through
            // setRunning(false), or until the thread ends.
            if (_running) {
                return true;
            }

            // the thread sets the event when it ends; a missing event means it was never started
            try {
                // waitOne with a zero timeout polls without blocking. After the worker's finally
                // has set the event, this returns false.
                return _threadEndedEvent != null && !_threadEndedEvent.waitOne(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
