/*
 * Runs a background long-poll against a notification service and routes what comes back.
 * startMonitoring builds a client from the current credentials and starts a worker thread whose
 * body, requestThread, makes one waitForNotification call sized by a wait-time strategy. That call
 * records status text and timestamps, hands an item to the subscriber for its type, and appends
 * the type to every registered queue. Queues are ';'-separated text files in the notification
 * queues directory, or a listener when one is registered for that queue. stopMonitoring cancels or
 * aborts the pending wait, kills the thread and clears the client, so monitoring can be started
 * again. Wait-started and wait-completed listeners are static and shared by every instance.
 */
package com.renvaro.business;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.Action;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.FileUtility;
import com.renvaro.common.Guard;
import com.renvaro.common.ManualResetEvent;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.notification.NotificationPendingStatus;
import com.renvaro.services.notification.NotificationServiceClient;
import com.renvaro.services.notification.NotificationWaitResult;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;
import com.renvaro.utilities.WorkerThread;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class NotificationMonitor implements Closeable {
	
   /**
    * Config key read in the constructor; its value is taken as minutes and multiplied by 60 before
    * reaching the wait strategy.
    */
   public static final String _maxWaitTimeSettingName = "Maximum notification wait time";
   
   /**
    * Default in minutes, used when the setting is absent: 10 becomes 600 seconds.
    */
   public static final int _defaultMaxWaitTime = 10;
   
   /**
    * Static, so a listener registered through any instance hears waits started by every instance.
    */
   private static EventListenerSupportBase<WaitStartedEventListener, WaitStartedEventObject> _waitStartedSupport = new EventListenerSupportBase<WaitStartedEventListener, WaitStartedEventObject>() {
	   @Override
		protected void fireEvent(WaitStartedEventListener listener, WaitStartedEventObject value) {
			listener.onWaitStarted(value);
		}
   };
   private static Object _waitStartedLock = new Object();
   
   private static EventListenerSupportBase<WaitCompletedEventListener, WaitCompletedEventObject> _waitCompletedSupport = new EventListenerSupportBase<WaitCompletedEventListener, WaitCompletedEventObject>() {
	   @Override
		protected void fireEvent(WaitCompletedEventListener listener, WaitCompletedEventObject value) {
			listener.onWaitCompleted(value);
		} 
   };
   private static Object _waitCompletedLock = new Object();

   public void registerWaitStartedListener(WaitStartedEventListener listener) {
	   synchronized(_waitStartedLock) {
		   _waitStartedSupport.registerListener(listener);
	   }
   }
   
   public void unregisterWaitStartedListener(WaitStartedEventListener listener) {
	   synchronized(_waitStartedLock) {
		   _waitStartedSupport.unregisterListener(listener);
	   }
   }
   
   public void registerWaitCompletedListener(WaitCompletedEventListener listener) {
	   synchronized(_waitCompletedLock) {
		   _waitCompletedSupport.registerListener(listener);
	   }
   }
   
   public void unregisterWaitCompletedListener(WaitCompletedEventListener listener) {
	   synchronized(_waitCompletedLock) {
		   _waitCompletedSupport.unregisterListener(listener);
	   }
   }

   private NotificationServiceClient _notificationClient;
   private WorkerThread _requestThread;
   private DateTime _waitStartedAt;
   private DateTime _lastResultAt;
   private String _lastResult;
   private String _lastResponse;
   private DateTime _lastResponseAt;
   private Exception _exception;
   private boolean _serviceAvailable;
   private Object _lock = new Object();
   private boolean _disposed = false;
   private boolean _aborting = false;
   
   private HashMap<String, INotificationSubscriber> _subscribers = new HashMap<String, INotificationSubscriber> ();
   
   private ILongRunningRequestStrategy _waitTimeStrategy;
   
   private Set<String> _queueList;
   private Map<String, NotificationQueueListener> _queueListeners;

   /**
    * Reads the field once into a local so a concurrent stopMonitoring nulling it cannot cause a
    * null dereference between the check and the call; returns null while not monitoring.
    */
   public ManualResetEvent getMonitoringTerminatedHandle() {
	   WorkerThread requestThread = _requestThread;
	   return (requestThread == null ? null : requestThread.getThreadTerminatedHandle());
   }

   public Exception getException() {
      return _exception;
   }

   public boolean isErrored() {
      return _exception != null;
   }

   public String getLastResponse() {
      return _lastResponse;
   }

   public String getLastResult() {
      return _lastResult;
   }

   public DateTime getLastResultAt() {
      return _lastResultAt;
   }

   public DateTime getWaitStartedAt() {
      return _waitStartedAt;
   }

   public DateTime getLastResponseAt() {
      return _lastResponseAt;
   }

   public boolean isServiceAvailable() {
      return _serviceAvailable;
   }

   /**
    * Seconds, matching the "Waiting for notifications for %s seconds" log in requestThread.
    */
   public int getWaitTime() {
      return this._waitTimeStrategy.getWaitTime();
   }

   public NotificationMonitor() {
      this((NotificationMonitor)null);
   }

   /**
    * Copies only the subscribers of the given monitor; wait strategy, queue names and status
    * fields are built fresh.
    */
   public NotificationMonitor(NotificationMonitor notificationMonitor) {
      this(notificationMonitor == null ? (HashMap<String, INotificationSubscriber>)null : notificationMonitor._subscribers);
   }

   
   /**
    * The map is copied, so later subscribe calls on either monitor don't affect the other, though
    * both point at the same subscriber objects.
    */
   private NotificationMonitor(HashMap<String, INotificationSubscriber> subscribers) {
	   _subscribers = new HashMap<String, INotificationSubscriber>();
		   
	   if (subscribers != null) {
		   _subscribers.putAll(subscribers);
	   }

	   int maxWaitTimeInMins = ConfigSettings.getInstance().getValueInt(_maxWaitTimeSettingName, _defaultMaxWaitTime);

	   // Both arguments are in seconds; with the default setting the second is 10 * 60 = 600.
	   this._waitTimeStrategy = new DefaultNotificationWaitStrategy(120, maxWaitTimeInMins * 60);
	   
	   _queueList = new HashSet<String>();
	   _queueListeners = new HashMap<String, NotificationQueueListener>();
	   // Rebuilds queue names from files already on disk by dropping the last extension, so
	   // "alerts.txt" yields "alerts" and queues survive a restart.
	   synchronized (_queueList) {
		   if (ResourceFileManager.getNotificationQueuesDirectory().exists()) {
			   File[] files = ResourceFileManager.getNotificationQueuesDirectory().listFiles();
			   for (File file : files) {
				    _queueList.add(StringUtility.substringBeforeLast(file.getName(), "."));
			   }
		   }
	   }
   }

   /**
    * Does nothing while a worker thread exists; an invalid url throws before any field changes.
    */
   public void startMonitoring(String url) throws MalformedURLException {
      synchronized(_lock) {
         if (_requestThread == null) {
            NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
            
            _notificationClient = new NotificationServiceClient(new URL(url), ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());
            // Clears status left from an earlier run so callers don't read stale results.
            _serviceAvailable = false;
            _lastResponse = "";
            _lastResponseAt = null;
            _exception = null;

            _requestThread = new WorkerThread(new Action() {
				@Override
				public void run() { requestThread(); }
        	}, "Notification Monitoring Thread");

            _requestThread.start();
         }
      }
   }
   
   
   public void stopMonitoring() {
	   stopMonitoring(false);
   }

   /**
    * With abort true only forceAbort is tried; otherwise cancelWait is tried first and forceAbort
    * is the fallback when it throws.
    */
   public void stopMonitoring(boolean abort) {
	  EventLog.addLogEntry(LogSeverity.Trace, "NotificationMonitor::StopMonitoring");
      synchronized(_lock) {
         WorkerThread requestThread = _requestThread;
         if (requestThread != null) {
            // Set before interrupting the wait so requestThread's catch blocks treat the resulting
            // exception as expected and skip marking the connection disrupted.
            _aborting = true;
            if (_requestThread.getRunning()) {
               try {
                  if (abort) {
                     _notificationClient.forceAbort();
                  }
                  else {
                     EventLog.addLogEntry(LogSeverity.Trace, "Cancel waiting for notifications...");
                     _notificationClient.cancelWait();
                  }
               }
               catch (Exception e) {
                  if (!abort) {
                     EventLog.addLogEntry(LogSeverity.Error, String.format("%s occurred cancelling wait for notifications", e.getMessage()));
                     _notificationClient.forceAbort();
                  }
               }
            }
            EventLog.addLogEntry(LogSeverity.Trace, "About to kill '" + _requestThread.getName() + "'");
            // The thread is killed and closed before the fields are nulled, so a later
            // startMonitoring sees _requestThread == null and may build a new thread and client.
            _requestThread.kill(10000);
            _requestThread.close();
            _requestThread = null;
            _notificationClient = null;
            _aborting = false;

            
            EventLog.addLogEntry(LogSeverity.Trace, "Finished notification abort");
         }
      }
      EventLog.addLogEntry(LogSeverity.Trace, "NotificationMonitor::StopMonitoring");
   }

   /**
    * One subscriber per notification type; a second subscribe for the same type throws
    * IllegalArgumentException and keeps the first.
    */
   public void subscribe(INotificationSubscriber subscriber, String notificationType) {
      Guard.argumentNotNull(subscriber, "subscriber");
      Guard.argumentNotNullOrEmpty(notificationType, "notificationType");
      if (this._subscribers.containsKey(notificationType)) {
         throw new IllegalArgumentException(String.format("A subscriber for notifications of type '%s' has already been added", notificationType));
      }
      else {
         this._subscribers.put(notificationType, subscriber);
      }
   }

   public boolean hasSubscriber(String notificationType) {
      return this._subscribers.containsKey(notificationType);
   }

   /**
    * Captures the wait time and start time once, so the early-timeout check below compares against
    * the same wait that was requested.
    */
   private void requestThread() {
      int waitTime = this._waitTimeStrategy.getWaitTime();
      long before = System.currentTimeMillis();
      EventLog.addLogEntry(LogSeverity.Trace, String.format("Waiting for notifications for %s seconds", Integer.valueOf(waitTime)));
      this._waitStartedAt = DateTime.now();
      
      try {

         if (_waitStartedSupport.hasListeners()) {
        	 _waitStartedSupport.fireEvent(new WaitStartedEventObject(this));
         }
         
         EventLog.addLogEntry(LogSeverity.Trace, "Request thread: launching on thread " + Thread.currentThread().getName());

         NotificationWaitResult result = this._notificationClient.waitForNotification(waitTime);

         // Every pending item, with or without a subscriber, is appended to the queues and marks
         // the service available.
         if (result.getStatus().equals(NotificationPendingStatus.ItemPending)) {
            String notificationType = result.getNotification().getType();
            _lastResponse = notificationType + " " + ApplicationBase.getGlobalContext().getString(R.string.business_notification);
            _lastResponseAt = DateTime.now();
            EventLog.addLogEntry(LogSeverity.Trace, "Received notification of type " + notificationType);
            if (this._subscribers.containsKey(notificationType)) {
               this._subscribers.get(notificationType).notificationReceived(result.getNotification());
            }
            else if (notificationType.equals("Test")) {
            	_notificationClient.acknowledgeNotification(result.getNotification().getId());
            }
            else {
            	EventLog.addLogEntry(LogSeverity.Warning, String.format("No subscriber exists for notification of type '%s'", notificationType));
            }

            addNotificationToQueues(notificationType);
            
            _serviceAvailable = true;
         }
         else if (result.getStatus().equals(NotificationPendingStatus.NoItem)) {
            EventLog.addLogEntry(LogSeverity.Trace, "No pending notifications");
            _lastResponse = ApplicationBase.getGlobalContext().getString(R.string.business_no_notification_pending);
            // Only a clean empty wait reports success to the strategy; a delivered item leaves the
            // strategy untouched.
            _waitTimeStrategy.waitTimeOk();
            _lastResponseAt = DateTime.now();
            _serviceAvailable = true;
         }
         else if (result.getStatus().equals(NotificationPendingStatus.CancelledWait)) {
        	EventLog.addLogEntry(LogSeverity.Trace, "Cancelled waiting for notifications");
            // A cancelled wait stops the worker loop and leaves _serviceAvailable unchanged.
            _requestThread.setRunning(false);
            _lastResponse = ApplicationBase.getGlobalContext().getString(R.string.business_wait_cancelled);
         }
         // Reached by every status that returns normally, including any not matched above.
         RemoteConnectionState.getInstance().clearConnectionError();
         
         _lastResult = ApplicationBase.getGlobalContext().getString(R.string.business_response_received);
      }
      catch(SocketTimeoutException socketTimeoutException) {
	      // When the connection is already offline, a timeout is stored as the error and the
	      // worker stops; otherwise it keeps running.
	      if(RemoteConnectionState.getInstance().getConnectionState().equals(ConnectionStatus.Offline)) {
	    	  EventLog.logException(LogSeverity.Error, socketTimeoutException, "Timeout exception occurred waiting for notifications");
	    	    _exception = socketTimeoutException;
	    	    _requestThread.setRunning(false);
	      } else if(!_aborting) {
	    	  // Example: a wait of 120 seconds gives a threshold of 60000 ms, so a timeout after
	    	  // 45000 ms marks the connection disrupted while one after 110000 ms does not.
	    	  long time = System.currentTimeMillis() - before;
	    	  // a timeout well before the requested wait time points to a disrupted connection
	    	  if(time < (long) (waitTime * 1000.0 * .5)) {
	    		  EventLog.addLogEntry(LogSeverity.Trace, "Timed out early so setting state to disrupted");
	    		  RemoteConnectionState.getInstance().setDisrupted();
	    	  }
	    	  EventLog.addLogEntry(LogSeverity.Trace, "Timed out waiting for notifications");
	   
	    	  // Tells the strategy the requested wait was too long; skipped while aborting or
	    	  // offline.
	    	  _waitTimeStrategy.waitTimeTooLong();
	      }
	      // Set on every timeout, including during an abort.
	      _lastResult = ApplicationBase.getGlobalContext().getString(R.string.business_timeout);
      }
      catch(Exception exception) {
	      // While aborting, the exception is not logged, stored or used to mark disruption.
	      if(!_aborting) {
	    	  EventLog.addLogEntry(LogSeverity.Trace, "Got exception in notf mgr wait, so setting state to disrupted");
	    	  RemoteConnectionState.getInstance().setDisrupted();
	    	  
	    	  EventLog.logException(LogSeverity.Error, exception, "Exception occurred waiting for notifications");
	    	  _exception = exception;
	    	  _lastResult = exception.getMessage();
	      }
	      // Any non-timeout exception stops the worker, even during an abort.
	      _requestThread.setRunning(false);
      }
      finally {
         // Runs on success, timeout and failure alike, so wait-completed listeners always follow a
         // wait-started event from the same call.
         this._lastResultAt = DateTime.now();
         if(_waitCompletedSupport.hasListeners()) {
        	 _waitCompletedSupport.fireEvent(new WaitCompletedEventObject(this));
         }
      }
   }

   /**
    * Guarded by _disposed, so repeated close calls stop monitoring only once; disposing true
    * forces an abort rather than a polite cancel.
    */
   protected void dispose(boolean disposing) {
      if (!_disposed) {
         if (disposing) {
            this.stopMonitoring(true);
         }

         _disposed = true;
      }
   }

	@Override
	public void close() {
		dispose(true);
	}


    /**
     * mkdir creates only the last directory level; a failure to create the file is logged but the
     * name is still added to the set.
     */
    public void registerNotificationQueue(String queueName) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "NotificationMonitor.registerNotificationQueue " + queueName);
	        if (!ResourceFileManager.getNotificationQueuesDirectory().exists()) {
	            ResourceFileManager.getNotificationQueuesDirectory().mkdir();
	        }
	        
	        File queueFile = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
	        if (!queueFile.exists()) {
				try {
					queueFile.createNewFile();
				} catch (IOException e) {
					EventLog.logException(LogSeverity.Error, e, "NotificationMonitor.registerNotificationQueue: error creating queue file " + queueName);
				}
	        }
	        
	        _queueList.add(queueName);
        }
   }
   
    
    /**
     * Removes the file and the name but not any listener registered for this queue, which still
     * receives notifications directly.
     */
    public void unregisterNotificationQueue(String queueName) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "NotificationMonitor.unregisterNotificationQueue " + queueName);
	        File queueFile = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
	        if (queueFile.exists()) {
	        		queueFile.delete();
	        }
	        
	        _queueList.remove(queueName);
        }
    }
    
    private void addNotificationToQueues(String notification) {
        synchronized (_queueList) {
		    // Iterates while holding the _queueList lock, so queue registration on another thread
		    // cannot modify the set mid-loop.
		    for (String queue : _queueList) {
		        addNotificationToQueue(notification, queue);
		    }
        }
    }
    

    /**
     * When no listener is registered for the queue, the notification is appended to the queue
     * file followed by ';'.
     */
    public void addNotificationToQueue(String notification, String queueName) {
        synchronized (_queueList) {
		    // A listener takes precedence even if the queue name is not in the set; a name with
		    // neither a listener nor a set entry is ignored.
		    NotificationQueueListener listener = _queueListeners.get(queueName);
		    if (listener != null) {
	    			listener.onNotificationReceived(notification);
		    }
		    else if (_queueList.contains(queueName)) {
		        try {
		            EventLog.addLogEntry(LogSeverity.Information, "Adding notification " + notification + " to queue " + queueName);
			        File file = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
			        // The whole file is read and rewritten, so contents "A;" plus notification "B"
			        // become "A;B;".
			        String contents = FileUtility.readAllText(file);
			        FileUtility.writeAllText(file, contents + notification + ";");
		        }
		        catch (IOException ex) {
		            EventLog.logException(LogSeverity.Error, ex, "Error adding notification " + notification + " to queue " + queueName);
		        }
		    }
        }
    }
    
    /**
     * The listener is stored before the file is read, so it stays registered even if reading
     * fails.
     */
    public void registerNotificationQueueListener(String queueName, NotificationQueueListener listener) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "NotificationMonitor.registerNotificationQueueListener " + queueName);

        		_queueListeners.put(queueName, listener);
        		
	        try {
		        File file = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
		        String contents = FileUtility.readAllText(file);
		        // Splitting "A;B;" gives "A" and "B"; empty pieces are skipped so delivery happens
		        // once per stored type, in file order.
		        String[] items = contents.split(";");
		        for (String notification : items) {
		        		if (!StringUtility.isNullOrEmpty(notification)) {
		        			listener.onNotificationReceived(notification);
		        		}
		        }
		        
		        // Truncating under the same lock means no append can land between the replay and
		        // the clear and be lost.
		        FileUtility.writeAllText(file, "");
	        }
	        catch (IOException ex) {
	            EventLog.logException(LogSeverity.Error, ex, "Error reading notifications from queue " + queueName);
	        }
        }
    }
    
    public void unregisterNotificationQueueListener(String queueName) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "NotificationMonitor.unregisterNotificationQueueListener " + queueName);
	        _queueListeners.remove(queueName);
        }
    }

	public interface WaitCompletedEventListener {
		public void onWaitCompleted(WaitCompletedEventObject eventObject);
	}

	public interface WaitStartedEventListener {
		public void onWaitStarted(WaitStartedEventObject eventObject);
	}
	
	/**
	 * Receives notification types as strings, the same values appended to queue files.
	 */
	public interface NotificationQueueListener {
		public void onNotificationReceived(String notificationType);
	}
	
   
}
