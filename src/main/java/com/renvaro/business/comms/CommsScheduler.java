package com.renvaro.business.comms;

import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.common.NotifyCollectionChangedEventObject;
import com.renvaro.common.ObservableCollection;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single shared scheduler that runs at most one comms request at a time. Other callers of send are
 * queued by priority and block until processNextRequest makes their request current and wakes them
 * via endWait.
 */
public enum CommsScheduler implements
		RemoteConnectionState.ConnectionStatusChangeListener,
		CollectionChangedListener
{
	/** Instance */
	Instance;
	
	private static final String _tag = "CommsScheduler";

	private static final boolean EXTRA_DEBUG = true;
	
	/**
	 * Number of consecutive counted failures that marks the connection Disrupted.
	 */
	private static final int MAX_ERRORS_BEFORE_DISRUPTION = 3;
	
	private ObservableCollection<CommsRequest> _pendingList;
	
	private CommsRequest _currentRequest;
	
	private CommsSchedulerUpdatedEventSupport _eventSupport = new CommsSchedulerUpdatedEventSupport();
	
	private ReentrantLock _lock = new ReentrantLock();
	
	/**
	 * Counts consecutive counted failures. It resets on a successful action or when the limit is
	 * reached.
	 */
	private int _conseqErrorCount = 0;
	
	/**
	 * Tokens of batch activities in progress. While any is held, the connection is not set back
	 * from Active after a request.
	 */
	private Set<Object> batchActivityLocks = Collections.synchronizedSet(new HashSet<Object>());
	
	/**
	 * Listening to its own pending list means every add or remove fires an update event without
	 * explicit calls.
	 */
	private CommsScheduler()
	{
		_pendingList = new ObservableCollection<CommsRequest>();
		_pendingList.registerCollectionChangedListener(this);
		RemoteConnectionState.getInstance().registerConnectionStatusChangeListener(this);
	}
	
	/**
	 * The request that is currently being processed.
	 * @return The request currently being processed or null if idle.
	 */
	public CommsRequest getCurrentRequest()
	{
		_lock.lock();
		try
		{
			return _currentRequest;
		}
		finally
		{
			_lock.unlock();
		}
	}
	
	/**
	 * States are compared by ordinal, so this relies on the declaration order of ConnectionStatus.
	 * The usual floor drops to Connecting only with no credentials, anonymous tasks allowed and a
	 * connection currently Connecting.
	 */
	private int getMinimumRequiredConnectionState()
	{
		//Default: Need at least a Disrupted connection to continue
		int minimumRequiredState =  ConnectionStatus.Disrupted.ordinal();
		
		//Except....
		final NewAuthenticator authenticator = NewAuthenticator.getInstance();
		if (authenticator.getCurrentCredentials() == null &&
			authenticator.getAuthenticationConfig().isAnonymousTasksAllowed() &&
			RemoteConnectionState.getInstance().getConnectionState() == ConnectionStatus.Connecting)
		{
			//We're awaiting connection to the server
			//So allow the waiting tasks to continue...
			minimumRequiredState = ConnectionStatus.Connecting.ordinal();
		}
		
		return minimumRequiredState;
	}
	
	/**
	 * The list of requests waiting to be processed
	 * @return A list of requests waiting to be processed
	 */
	public List<CommsRequest> getPendingList()
	{
		_lock.lock();
		try
		{
			// The view is backed by the live list, so later queue changes show through it after
			// the lock is released.
			return Collections.<CommsRequest>unmodifiableList(_pendingList);
		}
		finally
		{
			_lock.unlock();
		}
	}
	
	@Override
	public void onConnectionStatusChanged(
			RemoteConnectionState.ConnectionStatusChangeEvent changeEvent)
	{
		// Changes into or out of Active are ignored, since actionCurrentRequest toggles Active
		// around every request. Only other changes that reach the minimum state wake the queue.
		if (changeEvent.getPreviousConnectionState() != ConnectionStatus.Active &&
			changeEvent.getNewConnectionState() != ConnectionStatus.Active &&
			changeEvent.getNewConnectionState().ordinal() >= getMinimumRequiredConnectionState())
		{
			// calling processNextRequest() ensures that we start the next 
			// task calling actionCurrentRequest (via endWait).
			processNextRequest();	
		}
	}
	
	/**
	 * Wrapper for the send method - resubmits non-successes
	 * Shouldn't be used without testing for senders that woul churn...
	 */
	public void send(CommsRequest request, int maxResubmitCount)
	{
		int reSubmitCount = 0;
		
		while(true)
		{
			this.send(request);
			// addToPendingList places a request after all entries of equal or higher priority, so
			// the raised priority lets a resubmission jump ahead of requests it used to tie with.
			request.setPriority(request.getPriority()+1); // raise the priority for any further attempt
			
			// if this request is a successful process, then don't resubmit
			if( request.getSucceeded() || request.getCancelled() || !request.getCanRetry() )
			{
				break;
			}
			//else, the request is resubmitted (by loop) until the count is reached
			if (reSubmitCount >= maxResubmitCount)
			{
				break;
			}
			reSubmitCount++;
		}
	}
	
	/**
	 * Public send method. Sends the request immediately unless either:
	 * 1. there is no sufficient remote connection
	 * 2. other requests are ongoing or preceed in the queue
	 * in which case the request is queued and this thread waits for its turn.
	 */
	public void send(CommsRequest request)
	{	
		if (request == null)
			throw new IllegalArgumentException("Cannot send null request!");
		
		EventLog.addLogEntry(_tag, LogSeverity.Information, "send() invoked on: " + request.getName() + " and hashcode: " + request.hashCode());
		
		_lock.lock();
		
		// Reset so the outcome check at the end reflects only this call.
		request.setSent(false); // set value so that we can test outcome after send.
		
		// if we're not sending immediately then the method for dealing with
		// an explicit cancellation or a timeout is to remove the item
		// from the list. 
		
		if (_currentRequest == null
				&& _pendingList.size() == 0
				&& (RemoteConnectionState.getInstance().getConnectionState().ordinal() >= getMinimumRequiredConnectionState())
				)
		{
			// Fast path: idle, empty queue and a sufficient connection, so the request runs on the
			// caller's thread without queueing.
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Sending request with empty queue: " + request.getName());
			
			_currentRequest = request;
			// Released before actioning so other threads can queue while this request does network
			// work. The finally block in actionCurrentRequest re-acquires the lock.
			_lock.unlock();
			
			onCommsSchedulerUpdated();
			actionCurrentRequest(); // next steps are processed in this thread
		}
		else
		{
			EventLog.addLogEntry(_tag, LogSeverity.Information, "Non-immediate send for: " + request.getName() + " and hashcode: " + request.hashCode());
			EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("RemoteConnectionState: %1$s", RemoteConnectionState.getInstance().getConnectionState()));
			
			addToPendingList(request);
			// The lock must be released before waiting; otherwise processNextRequest could never
			// take the lock to release this request.
			_lock.unlock();
			
			//Wait until another thread releases this request via endWait.
			
			try
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("CommsScheduler::send() about to call waitOne() for request name: %1$s, hashcode %2$s", 
						request.getName(), request.hashCode()));
				
				request.waitOne();

				EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("CommsScheduler::send() returned from wait for request name: %1$s, hashcode %2$s", 
						request.getName(), request.hashCode()));
			} catch (InterruptedException e) {
				// An interrupt cancels the request, which then falls through to the cancellation
				// handling below.
				EventLog.logException(_tag, LogSeverity.Warning, e, "CommsScheduler: Thread interrupted while waiting for request: " + request.getName());
				request.cancel();
			}				
			
			// handle request not sent because of timeout or cancellation
			// we test these conditions in the spirit of correct resource cleanup.
			if (request.getCancelled() || request.getTimedOut())
			{
				// The request may still be pending, or may already have been made current.
				// removeUnsentRequest handles both cases.
				removeUnsentRequest(request);
			}
			else if (request == _currentRequest)
			{
				// processNextRequest set this request as current before calling endWait, so this
				// thread now owns it.
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Scheduled request: " + request.getName() + " and hashcode " + request.hashCode());
				//Request is now in this thread: just send it.
				actionCurrentRequest();
			}
			else if (_currentRequest != null)
			{
				// Mismatched cases are only logged; the request is not actioned.
				EventLog.addLogEntry(_tag, LogSeverity.Error, "Scheduled request was not the current request name: " + request.getName() + " and hashcode: " + request.hashCode());
			}
			else
			{
				EventLog.addLogEntry(_tag, LogSeverity.Warning, "Current request was null, whilst processed request is " + request.getName() + " and hashcode: " + request.hashCode());
			}
		}
		
		// Diagnostic only: no cancel, success, exception or sent flag was recorded for this call.
		if( request.getCancelled() == false &&
			request.getSucceeded() == false &&
			request.getException() == null &&
			request.getSent() == false )
		{
			EventLog.addLogEntry(_tag, LogSeverity.Error, "Request reached end of send method with no good outcome: " + request.getName() + " and hashcode: " + request.hashCode());
		}
	}
	
	/**
	 * Handle removal of a request that was supposed to be queued, but has timed out or been cancelled.
	 * If the request is still pending it is removed from the queue; if it had already become the
	 * current request, the scheduler is asked to process the next request.
	 * 
	 * @param request The request that has timed out or been cancelled
	 */
	private void removeUnsentRequest(CommsRequest request)
	{
		if (request.getTimedOut())
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Removing timed out request: " + request.getName());
		else if (request.getCancelled())
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Removing cancelled request: " + request.getName());
				
		_lock.lock();
		
		if (_pendingList.contains(request))
		{
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Removing request from list: " + request.getName());
		
			_pendingList.remove(request);
		}
		else
		{
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Unsent request was not in the pending list: " + request.getName());

			if (request == _currentRequest)
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Ignoring current request since it's been cancelled or timed out: " + request.getName());
				_currentRequest = null;
				processNextRequest();
			}
		}
				
		_lock.unlock();
	}

	/**
	 * Cancel all requests
	 */
	public void cancelAll()
	{
		_lock.lock();
		
		try
		{
			// Only queued requests are cancelled; the current request is left running. Cancelled
			// entries are dropped by getNextItem or by their own waiting thread.
			for(CommsRequest currRequest : _pendingList)
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Cancelling request "+ currRequest.getName());
				currRequest.cancel();	
			}
		}
		finally
		{
			_lock.unlock();
		}
	}

	private void addToPendingList(CommsRequest request)
	{
		EventLog.addLogEntry(_tag, LogSeverity.Trace, 
				String.format("CommsScheduler: Adding request to pending queue (%1$d request(s)) : %2$s", _pendingList.size(), request.getName()));		
	
		// Example: for queued priorities [5, 3, 3], a new 3 goes to index 3 and a new 4 goes to
		// index 1. Higher priority goes first, and equal priorities keep arrival order.
		int insertIndex = 0;
		while (insertIndex < _pendingList.size() && request.getPriority() <= _pendingList.get(insertIndex).getPriority()) insertIndex++;
		
		_pendingList.add(insertIndex,request);
	}
	
	/**
	 * Caller must hold _lock. Cancelled or closed entries at the head are discarded. The returned
	 * request is removed from the queue, and null means nothing is serviceable.
	 */
	private CommsRequest getNextItem()
	{
		if (_pendingList.size() == 0)
		{
			onCommsSchedulerUpdated();
		}
		
		CommsRequest nextRequest = null;
		while (_pendingList.size() > 0 && nextRequest == null)
		{
			CommsRequest nextItem = _pendingList.get(0);
			
			if (!nextItem.getCancelled() && !nextItem.isClosed())
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, 
						String.format("Found serviceable request from pending queue (%1$d request(s) left) : was name %2$s, hashcode %3$s", _pendingList.size() - 1, nextItem.getName(), nextItem.hashCode()));
				
				nextRequest = nextItem;
			}
			else
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, 
						String.format("Killing cancelled or dead request from pending queue (%1$d request(s) left) : was name %2$s, hashcode %3$s", 
								_pendingList.size() - 1, nextItem.getName(), nextItem.hashCode()));
			}
			
			_pendingList.remove(0);
		}
		
		return nextRequest;
	}
	
	/**
	 * Releases the next pending request, unless a request is already in progress.
	 */
	public void processNextRequest()
	{
		_lock.lock();
		
		if (_currentRequest != null)
		{
			EventLog.addLogEntry(_tag, LogSeverity.Warning, "Can't process next request because one is ongoing");
			// The early return unlocks by hand because the try/finally starts after this check.
			_lock.unlock();
			return;
		}
		
		try
		{
			CommsRequest nextRequest = getNextItem();
				
			if (nextRequest != null)
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Got next request: " + nextRequest.getName() + ", hashcode " + nextRequest.hashCode());
								
				_currentRequest = nextRequest;
	
				onCommsSchedulerUpdated();
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Calling endWait on: " + nextRequest.getName());
	
				// Called while still holding _lock, so the woken thread sees _currentRequest
				// already set to its request.
				nextRequest.endWait();			
			}
			else
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler::processNextRequest - next item was null");
			}
		}
		finally
		{
			_lock.unlock();
		}
	}
	
	/**
	 * Runs on the thread that owns _currentRequest. The request is cleared only in the finally
	 * block, so a cancelled request or a failure still frees the slot.
	 */
	private void actionCurrentRequest()
	{
		boolean continueProcessing = true;
		
		// failures that count towards a disruption are counted once the request has been cleared
		boolean countAsError = false;
		
		try
		{
			if (!_currentRequest.getCancelled())
			{
				// We're now communicating with the remote service.
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Actioning request: " + _currentRequest.getName());
				
				// The connection is marked Active for the call. The finally block clears Active
				// unless a batch activity holds it.
				RemoteConnectionState.getInstance().setConnectionIsActive(true);
				
				_currentRequest.action();
				
				//We have a successful request, so clear the disruption.
				resetErrorCount();
				continueProcessing = true;
			}
			else
			{
				// We've decided not to do anything with this request.
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler: Ignoring cancelled request: " + _currentRequest.getName());

				//we want to continue processing if the request has been cancelled.
				continueProcessing = true;
			}
		}
		catch (SecurityTokenExpiredException ste)
		{
			EventLog.logException(_tag, LogSeverity.Error, ste, "Security token problem for " + _currentRequest.getName());
			
			_currentRequest.sendFailed(ste,true);
			
			NewAuthenticator.getInstance().tokenHasExpired(true);
			
			// Auth failures stop the queue without counting an error. Queued requests wait until new
			// credentials are set or a connection change calls processNextRequest.
			continueProcessing = false;
		}
		catch (ServiceFaultException sfe)
		{
			if (LoginFunctions.isErrorCodeAnAuthenticationFailure(sfe.getFault().getErrorCode()))
			{
				EventLog.logException(_tag, LogSeverity.Error, sfe, "Going offline due to auth problem with " + _currentRequest.getName());
				
				// Treat as an expired token; whether it can be retried depends on the error code.
				boolean isFaultRetryable = LoginFunctions.isAuthFailureRetryable(sfe.getFault().getErrorCode());
				_currentRequest.sendFailed(sfe, isFaultRetryable);
				NewAuthenticator.getInstance().tokenHasExpired( isFaultRetryable );
				
				continueProcessing = false;
			}
			else
			{
				EventLog.logException(_tag, LogSeverity.Error, sfe);
				_currentRequest.sendFailed(sfe,isServiceFaultRetryable(sfe.getFault().getErrorCode()));
				countAsError = true;
			}
		}
		catch (RequestedServiceNotAvailableException rsne)
		{
			EventLog.logException(_tag, LogSeverity.Error, rsne);
			_currentRequest.sendFailed(rsne,true);
			// Not counted toward disruption, and the queue moves on.
			continueProcessing = true;
			//No error count, but we need to try the next task.
		}
		catch (ServiceUnavailableException sue)
		{
			EventLog.logException(_tag, LogSeverity.Error, sue);
			_currentRequest.sendFailed(sue,true);
			countAsError = true;
			// Counted, and the queue stops until the connection state changes.
			continueProcessing = false;
		}
		catch (ServiceCallFailedException scf)
		{
			EventLog.logException(_tag, LogSeverity.Error, scf);
			_currentRequest.sendFailed(scf,true);
			countAsError = true;
			continueProcessing = false;
		}
		catch (TimeoutException te)
		{
			EventLog.logException(_tag, LogSeverity.Error, te);
			_currentRequest.sendFailed(te,true);
			countAsError = true;
			continueProcessing = true;
		}		
		catch (SocketTimeoutException stoe)
		{
			EventLog.logException(_tag, LogSeverity.Error, stoe, "SocketTimeoutException handled by the CommsScheduler");

			_currentRequest.sendFailed(stoe,true);
			countAsError = true;
			continueProcessing = true;
		}
		catch (IOException ioe)
		{
			EventLog.logException(_tag, LogSeverity.Error, ioe, "IOException handled by the CommsScheduler");
			
			EventLog.logException(_tag, LogSeverity.Error, ioe);
			
			_currentRequest.sendFailed(ioe,true);
			countAsError = true;
			continueProcessing = true;
		}
		catch(Throwable t)
		{
			EventLog.logException(_tag, t,"CommsScheduler: Unexpected exception actioning request");
			
			// Not retryable and not counted. continueProcessing stays true, so the queue moves on.
			_currentRequest.sendFailed(t,false);
		}
		
		finally
		{
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "actionCurrentRequest complete, waiting for lock");
			_lock.lock();
		
			if (_currentRequest != null)
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "actionCurrentRequest() complete for "
					+ _currentRequest.getName() + "; able to continue? " + continueProcessing);
			else {
				EventLog.addLogEntry(_tag, LogSeverity.Error, "Something has set our request to null - thread overlap?");
			}
			// Must be cleared under the lock before processNextRequest, which refuses to start
			// while a current request exists.
			_currentRequest = null; // allows the next request to be processed
		
			_lock.unlock();
		
			onCommsSchedulerUpdated();
			
			//Don't change status back if there's an ongoing batch activity
			if (!isBatchActivityUnderway())
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "Setting ConnectionStatus back from Active after end of activity");
				RemoteConnectionState.getInstance().setConnectionIsActive(false);
			}
			else
			{
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "Not setting ConnectionStatus back from Active because batch activity ongoing");
			}
		}
		
		// Counted only after the slot is cleared and the lock is released.
		if (countAsError)
		{
			advanceErrorCount();
		}
				
		if( continueProcessing )
		{
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler::actionCurrentRequest asking for next request");
			processNextRequest();
		}
		else
		{
			EventLog.addLogEntry(_tag, LogSeverity.Trace, "CommsScheduler::actionCurrentRequest cannot continue");
		}
	}

	/**
	 * Example: three counted failures in a row mark the connection Disrupted and restart the count
	 * at 0.
	 */
	private void advanceErrorCount()
	{
		_conseqErrorCount++;
		if (_conseqErrorCount >= MAX_ERRORS_BEFORE_DISRUPTION)
		{
			_conseqErrorCount = 0;
			RemoteConnectionState.getInstance().setDisrupted();
		}
	}

	/**
	 * The connection error is cleared only when failures had been counted, so a run of successes
	 * does not repeat the call.
	 */
	private void resetErrorCount()
	{
		if (_conseqErrorCount != 0)
		{
			_conseqErrorCount = 0;
			RemoteConnectionState.getInstance().clearConnectionError();
		}		
	}

	/**
	 * Registers event listener for when the scheduler updates
	 * @param listener CommsSchedulerUpdatedEventListener
	 */
	public void registerCommsSchedulerUpdatedEventListener(CommsSchedulerUpdatedEventListener listener)
	{
		_eventSupport.registerListener(listener);
	}
	
	/**
	 * Unregisters listener that was subscribed to event for when the scheduler updates
	 * @param listener CommsSchedulerUpdatedEventListener
	 */
	public void unregisterCommsSchedulerUpdatedEventListener(CommsSchedulerUpdatedEventListener listener)
	{
		_eventSupport.unregisterListener(listener);
	}
	
	/**
	 * Fires the event that the scheduler has updated (e.g. new pending task sent).
	 */
	protected void onCommsSchedulerUpdated()
	{
		_eventSupport.fireEventAsync(new EventObject(this));
	}

	@Override
	public void onConnectionStateDescriptionChanged(
			RemoteConnectionState.ConnectionDescriptionChangeEvent changeEvent)
	{		
	}

	@Override
	public void onCollectionChanged(NotifyCollectionChangedEventObject event)
	{
		onCommsSchedulerUpdated();
	}
	
	/**
	 * Indicates that the given lock can be used to indicate when a batch activity is underway
	 * sending multiple requests synchronously in a background thread.  The batch activity is 
	 * responsible for unlocking manually when it has finished.  Otherwise a no-action task
	 * finishing could cause downstream code to believe that the system is idle.
	 * 
	 * @param activeLock: Object that will indicate whether this background thread is running
	 */
	public void setBatchActivityInProgress(Object activeLock, boolean state)
	{
		// Works as a toggle. Adding a token already held or removing one not held is only logged.
		if (batchActivityLocks.contains(activeLock) && !state)
			batchActivityLocks.remove(activeLock);
		else if (!batchActivityLocks.contains(activeLock) && state)
			batchActivityLocks.add(activeLock);
		else
		{
			EventLog.addLogEntry(LogSeverity.Error, "Attempting to add/remove batch activity lock not held");
		}
			
		// Once the last batch token is released, Active is cleared, but only if no request is
		// being actioned.
		if (!isBatchActivityUnderway())
		{
			if (_currentRequest == null)
			{
				EventLog.addLogEntry(LogSeverity.Information, "Setting state back from Active bc no more batch activity");
				RemoteConnectionState.getInstance().setConnectionIsActive(false);
			}
			else
			{
				EventLog.addLogEntry(LogSeverity.Information, "Not setting state back from Active bc current request remains");

			}
		}
	}

	private boolean isBatchActivityUnderway()
	{
		return batchActivityLocks.size() > 0;
	}
	
	/**
	 * Determines if a retry should occur based on the error code.  A <b>retry</b> implies that 
	 * an immediate retry with no change will be successful.
	 */
	public static boolean isServiceFaultRetryable(int errorCode)
	{
		// Only these two codes are reported as retryable; every other service fault code is not.
		return errorCode == 54020
				|| errorCode == 50006;
	}

}
