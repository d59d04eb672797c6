/*
 * Performs a one-off call on TaskQueueService from any context. It binds to the service, runs a
 * runnable on a new thread once connected, and then unbinds. Each public method wraps its call in
 * an inner runnable. getConnection stores the one shared connection and gives it to that runnable,
 * and the runnable's cleanUpConnection unbinds and clears it. Starting a second call before that
 * cleanup has run throws IllegalStateException.
 */
package com.renvaro.business.taskqueue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.ServiceConnection;

public class TaskQueueServiceCommunicator {
	
	private Context context;
	private ServiceConnection<TaskQueueServiceBinding> connection;
	
	public TaskQueueServiceCommunicator(Context context){
		this.context = context;
	}
	
	/**
	 * An inner class so that each run can call cleanUpConnection on the outer instance.
	 * setServiceConnection must be called before run so that getTaskQueueService has a binder to
	 * read.
	 */
	abstract class TaskQueueServiceRunnable implements Runnable {
		
		private ServiceConnection<TaskQueueServiceBinding> _taskQueueConnection;
		
		protected void setServiceConnection(ServiceConnection<TaskQueueServiceBinding> connection) {
			this._taskQueueConnection = connection;
		}
		
		public TaskQueueService getTaskQueueService(){
			return this._taskQueueConnection.getBinder().getService();
		}		
	}
	
	private ServiceConnection getConnection(final TaskQueueServiceRunnable runnable){
		if (connection != null)
			throw new IllegalStateException("Connection already exists");
		
		ServiceConnection.ServiceConnectionStatusChangeListener statusListener = new ServiceConnection.ServiceConnectionStatusChangeListener(){
			@Override
			public void onServiceConnectionStatusChanged(
					DataEventObject<ServiceConnection.ServiceConnectionStatus> e)
			{
				// Only the Connected status starts work. The service call then runs on a new
				// thread, not on the thread that delivered the status change.
				if (e.getData() == ServiceConnection.ServiceConnectionStatus.Connected)
					new Thread(runnable).start();
			}
		};
		connection = new ServiceConnection<TaskQueueServiceBinding>(statusListener);
		runnable.setServiceConnection(connection);
		return connection;
	}
	
	private void callServiceWithRunnable(TaskQueueServiceRunnable runnable){
		ServiceConnection value_conn = getConnection(runnable);
		
		int value_flags;
		// BIND_ABOVE_CLIENT exists from API level 14, so older versions bind with auto-create
		// alone.
		if (Build.VERSION.SDK_INT >= 14 ){
			value_flags = (Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
		}else{
			value_flags = Context.BIND_AUTO_CREATE;
		}
		
		Intent value_intent = new Intent(context, TaskQueueService.class);		
		context.bindService(value_intent, value_conn, value_flags);
	}
	
	public void wipeTasksFromOldServiceOrUser() {
		callServiceWithRunnable(new TaskQueueServiceRunnable() {
			@Override
			public void run() {
				getTaskQueueService().wipeTasksFromOldServiceOrUser();
				// Unbinding after the call clears the shared connection field, so the next public
				// call can bind again.
				cleanUpConnection();
			}
		});
	}
	
	public void refreshTaskList(){
		callServiceWithRunnable(new TaskQueueServiceRunnable() {
			@Override
			public void run() {
				getTaskQueueService().getTaskManager().refreshTaskList();
				cleanUpConnection();
			}
		});
	}

	private void cleanUpConnection() {
		context.unbindService(connection);
		connection = null;
	}
}
