package com.renvaro.common;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Wraps <code>ServiceConnection</code> to provide a notification whenever the
 * connection status changes
 * 
 * @param <TBinder> The type of binder being used 
 */
public class ServiceConnection<TBinder extends IBinder>
		implements
			android.content.ServiceConnection {
	/**
	 * Defines the requirements for a listener to be notified when the
	 * connection status changes
	 * 
	 */
	public interface ServiceConnectionStatusChangeListener {
		void onServiceConnectionStatusChanged(
				DataEventObject<ServiceConnectionStatus> args);
	}

	/**
	 * Represents the underlying status of the service connection
	 * 
	 */
	public enum ServiceConnectionStatus {
		Disconnected, Connected
	}

	private final ServiceConnectionStatusChangeListener _listener;
	private TBinder _binder;

	/**
	 * Creates a new instance of a <code>ServiceConnection</code> class
	 * 
	 * @param listener The listener to be notified of any changes in the status
	 *            of the connection
	 */
	public ServiceConnection(ServiceConnectionStatusChangeListener listener) {
		// listener must not be null; both callbacks call it without a check.
		_listener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Unchecked cast: a binder of another type fails only where the caller uses it as TBinder.
		_binder = (TBinder) service;
		// The binder is stored before the listener runs, so the listener can call getBinder at
		// once.
		_listener
				.onServiceConnectionStatusChanged(new DataEventObject<ServiceConnectionStatus>(
						this, ServiceConnectionStatus.Connected));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// getBinder returns null until connected and again after a disconnect.
		_binder = null;
		_listener
				.onServiceConnectionStatusChanged(new DataEventObject<ServiceConnectionStatus>(
						this, ServiceConnectionStatus.Disconnected));
	}

	public TBinder getBinder() {
		return _binder;
	}
}
