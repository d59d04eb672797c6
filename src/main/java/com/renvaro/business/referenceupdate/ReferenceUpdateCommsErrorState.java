/*
 * Pauses an update after a communication error and then resumes the state it interrupted. When the
 * connection is ranked below Online, process listens for connection status changes and blocks on a
 * manual-reset event until a status other than Offline arrives or close releases it. When already
 * online, it waits through a BlockingWait with a stepped retry strategy. ReferenceUpdate reuses
 * one instance and repoints its previous state each time.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.R;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.ManualResetEvent;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.IOException;

public class ReferenceUpdateCommsErrorState extends ReferenceUpdateState implements Closeable, RemoteConnectionState.ConnectionStatusChangeListener {
    private ReferenceUpdateState _previousState;
    private static final String _tag = ReferenceUpdate.TagPrefix + "CommsErrorState";

    public ReferenceUpdateState getPreviousState() {
        return _previousState;
    }

    public void setPreviousState(ReferenceUpdateState state) {
        _previousState = state;
    }
    /**
     * These fields are volatile and nulled by close, so process and the listener copy each into a
     * local and check it for null before use.
     */
    private volatile ManualResetEvent _event;
    private volatile BlockingWait _wait;
    private volatile boolean _closed = false;
    public ReferenceUpdateCommsErrorState(ReferenceUpdateState lastState) {
        _event = new ManualResetEvent(false);
        _wait = new BlockingWait(new SteppedRetryStrategy());
        _previousState = lastState;
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_comms_error);
    }
    @Override
    public boolean process(ReferenceUpdate update) {
        // Relies on declaration order: any ConnectionStatus declared before Online counts as not
        // connected.
        if (RemoteConnectionState.getInstance().getConnectionState().ordinal() < ConnectionStatus.Online.ordinal()) {
            // Wait until the connection status changes instead of polling
            RemoteConnectionState.getInstance().registerConnectionStatusChangeListener(this);
            try {
                ManualResetEvent event = _event;
                if (event != null) {
                    // Reset first because a set left over from an earlier pass would otherwise let
                    // waitOne return at once.
                    event.reset();
                    // Skips blocking once close has run; close also sets the event, which releases
                    // a wait already in progress.
                    if (!_closed) {
                        event.waitOne();
                    }
                }
                // The event is kept, so later passes while offline wait again.
            } catch (InterruptedException e) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("ReferenceUpdateCommsErrorState: Interrupted"));
                Thread.currentThread().interrupt();
            }
            RemoteConnectionState.getInstance().unregisterConnectionStatusChangeListener(this);
            // A close or interrupt during the wait ends the loop instead of resuming.
            if (_closed || Thread.currentThread().isInterrupted()) {
                return false;
            }
        }
        else {
            // A null wait means close has already run.
            BlockingWait wait = _wait;
            if (wait == null) {
                return false;
            }
            wait.doWait();
            if (_closed) {
                return false;
            }
        }
        // The interrupted state runs again on the next loop pass.
        update.setState(getPreviousState());
        return super.process(update);
    }

    @Override
    public void onConnectionStateDescriptionChanged(RemoteConnectionState.ConnectionDescriptionChangeEvent event) {

    }

    @Override
    public void onConnectionStatusChanged(RemoteConnectionState.ConnectionStatusChangeEvent event) {
        ManualResetEvent resetEvent = _event;
        // Any new status other than Offline releases the wait, even one still ranked below Online.
        if (resetEvent != null && event.getNewConnectionState() != ConnectionStatus.Offline) {
            resetEvent.set();
        }
    }

    @Override
    public void close() throws IOException {
        if (!_closed) {
            _closed = true;
            if (_event != null) {
                _event.set();
                _event = null;
            }
            if (_wait != null){
                _wait.cancel();
                _wait.close();
                _wait = null;
            }
        }
    }
}
