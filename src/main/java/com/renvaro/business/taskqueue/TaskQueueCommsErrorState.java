/*
 * Task queue state entered after a comms failure. While the remote connection is below Online, it
 * blocks the calling thread until close or a status change to anything other than Offline wakes
 * it. It then hands the machine back to the state that failed, so that state retries. If the
 * connection is already online, the stored error is treated as fatal and the machine moves to
 * TaskQueueFailedState.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.common.AutoResetEvent;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;

final class TaskQueueCommsErrorState extends TaskQueueState implements Closeable,
		RemoteConnectionState.ConnectionStatusChangeListener {
	private Throwable _exception;
	private TaskQueueState _previousState;
	private volatile boolean _closed;
	/**
	 * Set to null by close, so process skips waiting on a closed state.
	 */
	private volatile AutoResetEvent _event;

	TaskQueueCommsErrorState(Throwable exception,
			TaskQueueState previousState) {
		super();
		this._closed = false;
		this._event = new AutoResetEvent(false);
		this._exception = exception;
		this._previousState = previousState;
	}

	public Throwable getException() {
		return _exception;
	}

	public void setException(Throwable e)
	{
		_exception = e;
	}

	@Override
	public void onConnectionStateDescriptionChanged(RemoteConnectionState.ConnectionDescriptionChangeEvent args) {
	}

	@Override
	public void onConnectionStatusChanged(RemoteConnectionState.ConnectionStatusChangeEvent args) {
		// A local copy is taken so a concurrent close that nulls the field cannot cause a null
		// dereference.
		AutoResetEvent event = _event;
		if (event != null && args.getNewConnectionState() != ConnectionStatus.Offline) {
			event.set();
		}
	}

	@Override
	public boolean process(TaskQueueStateMachine machine) {
		// The comparison relies on the declaration order of ConnectionStatus, where levels below
		// Online come first.
		if (RemoteConnectionState.getInstance().getConnectionState().ordinal() < ConnectionStatus.Online.ordinal()) {
			RemoteConnectionState.getInstance().registerConnectionStatusChangeListener(this);
			boolean interrupted = false;
			AutoResetEvent event = _event;
			try {
				// Checked again after registering so a status change in between is not missed.
				if (event != null && RemoteConnectionState.getInstance().getConnectionState().ordinal() < ConnectionStatus.Online.ordinal())
					event.waitOne();
			} catch (InterruptedException e) {
				EventLog.addLogEntry(LogSeverity.Trace, String.format("TaskQueueCommsErrorState: Interrupted")); //$NON-NLS-1$
				Thread.currentThread().interrupt();
				interrupted = true;
			}
			RemoteConnectionState.getInstance().unregisterConnectionStatusChangeListener(this);

			// When closed or interrupted, the method returns false without setting a new state.
			if (_closed || interrupted)
				return false;
			// A wake-up from any non-Offline status also lands here, even one still below Online.
			machine.setState(_previousState);
		} else {
			machine.setState(new TaskQueueFailedState(_exception, this));
		}

		return super.process(machine);
	}

	@Override
	public void close() {
		if (!_closed) {
			_closed = true;
			if (_event != null) {
				_event.set();
				_event = null;
			}
		}
	}
}
