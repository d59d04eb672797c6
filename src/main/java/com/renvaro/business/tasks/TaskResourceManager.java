/*
 * Keeps an in-memory list of task resources with their download state and progress, backed by
 * three lazily created directories under the app data directory. A download runs on its own thread
 * but under the instance lock. It first sends a request whose reply gives the total size, then
 * fetches the data in 128K blocks appended to a partial file, so an interrupted download can
 * resume at the last whole block. When all blocks arrive, the bytes are Base64-encoded and saved
 * through EncryptedDataSerialiser into the finished directory, and the partial file is removed.
 * Download and purge changes are pushed to registered listeners, and failures raise a user
 * notification. Requests that reach the end of processing then trigger a purge of downloaded
 * resources that no task uses, by age or by total size.
 */
package com.renvaro.business.tasks;

import android.content.Context;
import android.util.Base64;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetTaskResourceCommsRequest;
import com.renvaro.business.comms.GetTaskResourceDataCommsRequest;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public enum TaskResourceManager
{
	/**
	 * Single shared instance; the list and listener support below belong to it, and the
	 * synchronized blocks lock on it.
	 */
	Instance;

	private static final String TaskResourcesDirectoryName = "TaskResources";
	private static final String TaskResourcesPartialDownloadsDirectoryName = "TaskResourcesPartialDownloads";
	private static final String TaskResourcesExtractedDirectoryName = "TaskResourcesExtracted";
	private static final int _maxDownloadBlockSize = 0x20000; // 128K
	private static final int _cacheLimit = 0x3200000; // 50MB
	/**
	 * Seconds to wait before resending a failed request; it is multiplied by 1000 for
	 * Thread.sleep.
	 */
	private static final int _retryTime = 10;
	/**
	 * Set lazily by the directory getters below and shared by all callers for the life of the
	 * process.
	 */
	private static File _taskResourcesDirectory;
	private static File _taskResourcesExtractedDirectory;
	private static File _taskResourcesPartialDownloadsDirectory;

	/**
	 * Every resource name seen so far, looked up linearly by name; entries are added by
	 * getTaskResource and never removed here, so an entry's status outlives a purge of its file.
	 */
	private List<TaskResource> _taskResourceList = new ArrayList<TaskResource>();
	/**
	 * Receives the events raised by onTaskResourceUpdated.
	 */
	private TaskResourceUpdateEventListenerSupport _listenerSupport = new TaskResourceUpdateEventListenerSupport();

	/**
	 * Rebuilds state from disk at start-up. Each file in the finished directory is marked fully
	 * downloaded. Each file left in the partial directory gets a new background download, which
	 * resumes from the bytes already on disk.
	 */
	public void initialise()
	{
        File[] downloadedFiles = getTaskResourcesDirectory().listFiles();

        for (File downloadedFile : downloadedFiles)
        {
            TaskResource taskResource = getTaskResource(downloadedFile.getName());
            taskResource.setPercentDownloaded(100);
            taskResource.setStatus(TaskResourceStatus.Downloaded);
        }

        File[] partialDownloadedFiles = getTaskResourcesPartialDownloadsDirectory().listFiles();

        for (File partialDownloadedFile : partialDownloadedFiles)
        {
            // No override is known at this point, so the request falls back to the resource name.
            requestDownload(partialDownloadedFile.getName(), null);
        }
	}

	public void registerTaskResourceUpdateEventListener(
			TaskResourceUpdateEventListener listener)
	{
		_listenerSupport.registerListener(listener);
	}

	public void unregisterTaskResourceUpdateEventListener(
			TaskResourceUpdateEventListener listener)
	{
		_listenerSupport.unregisterListener(listener);
	}

	/**
	 * Creates the directory on first use if it is absent and caches the File; the other two
	 * getters follow the same pattern.
	 */
	public static File getTaskResourcesDirectory()
	{
		if (_taskResourcesDirectory == null)
		{
			_taskResourcesDirectory = new File(
					ApplicationBase.getDataDirectory(), TaskResourcesDirectoryName);

			if (!_taskResourcesDirectory.exists())
			{
				_taskResourcesDirectory.mkdir();
			}
		}

		return _taskResourcesDirectory;
	}

	public static File getTaskResourcesPartialDownloadsDirectory()
	{
		if (_taskResourcesPartialDownloadsDirectory == null)
		{
			_taskResourcesPartialDownloadsDirectory = new File(
					ApplicationBase.getDataDirectory(), TaskResourcesPartialDownloadsDirectoryName);

			if (!_taskResourcesPartialDownloadsDirectory.exists())
			{
                _taskResourcesPartialDownloadsDirectory.mkdir();
			}
		}

		return _taskResourcesPartialDownloadsDirectory;
	}

	public static File getTaskResourcesExtractedDirectory()
	{
		if (_taskResourcesExtractedDirectory == null)
		{
			_taskResourcesExtractedDirectory = new File(ApplicationBase.getDataDirectory(),
					TaskResourcesExtractedDirectoryName);

			if (!_taskResourcesExtractedDirectory.exists())
			{
				_taskResourcesExtractedDirectory.mkdir();
			}
		}

		return _taskResourcesExtractedDirectory;
	}

	/**
	 * Resolves a name inside a directory and throws IOException when its canonical path does not
	 * lie under that directory, so names such as "../x" are rejected before any file is touched.
	 */
	private static File getResourceFile(File directory, String resourceName) throws IOException
	{
		File file = new File(directory, resourceName);
		// The trailing separator stops a sibling path such as "TaskResourcesX" from passing the
		// prefix test.
		String basePath = directory.getCanonicalPath() + File.separator;

		if (!file.getCanonicalPath().startsWith(basePath))
		{
			throw new IOException("Invalid task resource name: " + resourceName);
		}

		return file;
	}

	/**
	 * Returns the entry with this exact name, or creates and stores a new one, so the result is
	 * never null and each name has one shared entry.
	 */
	public TaskResource getTaskResource(String resourceName)
	{
		for (TaskResource existingTaskResource : _taskResourceList)
		{
			if (existingTaskResource.getName().equals(resourceName))
			{
				return existingTaskResource;
			}
		}

		TaskResource newTaskResource = new TaskResource(resourceName);
		_taskResourceList.add(newTaskResource);

		return newTaskResource;
	}

	/**
	 * Requests a download of a task resource
	 * 
	 * @param resourceName The resource identifier
	 * @param overrideUrl Value sent in place of the resource name when requesting
	 * the resource. Can be null.
	 */
	public void requestDownload(final String resourceName, final String overrideUrl)
	{
		// Starts one thread per call; the work in processRequestDownload locks on this instance,
		// so concurrent requests run one after another.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				processRequestDownload(resourceName, overrideUrl);
			}
		});

		thread.start();
	}

	/**
	 * Does the download on the calling thread. Only a resource in the NotDownloaded state is
	 * fetched. Otherwise the finished file's timestamp is refreshed so the purge sees the resource
	 * as recently used.
	 */
	public void processRequestDownload(String resourceName, String overrideUrl)
	{
		synchronized (this)
		{
			// The size request is looped until it is cancelled, succeeds and its blocks finish, or
			// fails with a fault; other failures wait and resend.
			boolean retry = true;

			TaskResource taskResource = getTaskResource(resourceName);

			if (taskResource.getStatus().equals(TaskResourceStatus.NotDownloaded))
			{
				GetTaskResourceCommsRequest getTaskResourceCommsRequest = null;
				GetTaskResourceDataCommsRequest getTaskResourceDataCommsRequest = null;
				FileOutputStream out = null;
                EventLog.addLogEntry(LogSeverity.Information, "Requesting task resource: " + resourceName);
				// Listeners see Downloading at 0% before the size request is sent.
				taskResource.setStatus(TaskResourceStatus.Downloading);
				taskResource.setPercentDownloaded(0);
				onTaskResourceUpdated(taskResource);

				try
				{
                    // The second argument is what identifies the resource to the server: the
                    // override when one is given, else the name.
                    getTaskResourceCommsRequest = new GetTaskResourceCommsRequest(resourceName,
                                                                                  overrideUrl != null
                                                                                  ? overrideUrl
                                                                                  : resourceName);

					while (retry)
					{
						CommsScheduler.Instance.send(getTaskResourceCommsRequest);

						// Cancellation leaves the resource not downloaded and ends the loop
						// without notifying the user.
						if (getTaskResourceCommsRequest.getCancelled())
						{
						    EventLog.addLogEntry(
									LogSeverity.Information,
                                    "Task resource download cancelled: " + resourceName);
							taskResource.setStatus(TaskResourceStatus.NotDownloaded);
							taskResource.setPercentDownloaded(0);
							onTaskResourceUpdated(taskResource);
							retry = false;
						}
						else if (getTaskResourceCommsRequest.getSucceeded())
						{
							// Resolved through getResourceFile, so a name that escapes the partial
							// directory throws and lands in the catch below.
							File partialDownloadFile = getResourceFile(
                                getTaskResourcesPartialDownloadsDirectory(),
                                resourceName);

							if (partialDownloadFile.exists())
							{
								// Resume works in whole blocks only: a partial file whose length
								// is not a multiple of 128K, e.g. 200000 bytes, is discarded and
								// the download restarts from block 0.
								if (partialDownloadFile.length()
									% TaskResourceManager._maxDownloadBlockSize != 0)
								{
									partialDownloadFile.delete();
								}
							}

							if (!partialDownloadFile.exists())
							{
								partialDownloadFile.createNewFile();
							}

							// Opened in append mode so each block lands after the bytes already
							// present.
							out = new FileOutputStream(partialDownloadFile, true);

							// E.g. an existing 393216-byte file gives 393216 / 131072 = 3, so
							// blocks 0 to 2 are skipped.
							int startBlockIndex =
								(int)partialDownloadFile.length()
								/ TaskResourceManager._maxDownloadBlockSize;
							int dataSize = getTaskResourceCommsRequest.getSize();
							// Example: dataSize 300000 gives 300000 / 131072 + 1 = 3 blocks, of
							// 131072, 131072 and 37856 bytes.
							int blockCount =
								dataSize / TaskResourceManager._maxDownloadBlockSize + 1;

							if (startBlockIndex > 0)
							{
								// Reports the resumed progress up front; the long multiply keeps
								// length * 100 from overflowing int.
								taskResource.setPercentDownloaded(
                                        (int)(partialDownloadFile.length() * 100L / dataSize));
								onTaskResourceUpdated(taskResource);
							}

							for (int i = startBlockIndex; i < blockCount; i++)
							{
								int startPosition = i * TaskResourceManager._maxDownloadBlockSize;
								int currentBlockSize = 0;

								// The last block takes whatever remains of dataSize after the full
								// blocks before it.
								if (i == blockCount - 1)
								{
									currentBlockSize = dataSize
                                                       - i * TaskResourceManager._maxDownloadBlockSize;
								}
								else
								{
									currentBlockSize = TaskResourceManager._maxDownloadBlockSize;
								}

								// Each block gets a fresh request, so the previous one is closed
								// first; the finally block closes the last one.
								if (getTaskResourceDataCommsRequest != null)
								{
									getTaskResourceDataCommsRequest.close();
									getTaskResourceDataCommsRequest = null;
								}

								getTaskResourceDataCommsRequest =
                                    new GetTaskResourceDataCommsRequest(resourceName,
                                                                        startPosition,
                                                                        currentBlockSize);
								EventLog.addLogEntry(
										LogSeverity.Information,
                                        "Downloading task resource: " + resourceName
										+ ", block " + (i + 1) + " of " + blockCount);
                                CommsScheduler.Instance.send(getTaskResourceDataCommsRequest);

                                // A cancelled block also removes the partial file, so the next
                                // attempt starts from scratch; returning here leaves the method
                                // before the purge at its end.
                                if (getTaskResourceDataCommsRequest.getCancelled())
								{
                                    EventLog.addLogEntry(
											LogSeverity.Information,
                                            "Task resource download cancelled: " + resourceName);
									taskResource.setStatus(TaskResourceStatus.NotDownloaded);
									taskResource.setPercentDownloaded(0);
									onTaskResourceUpdated(taskResource);
									partialDownloadFile.delete();
									return;
								}
								else if (getTaskResourceDataCommsRequest.getSucceeded())
								{
									// The block is appended after the previous one, then progress
									// is recomputed from the file length; e.g. 262144 of 300000
									// bytes reports 87%.
									out.write(getTaskResourceDataCommsRequest.getData());
									taskResource.setPercentDownloaded(
                                            (int)(partialDownloadFile.length() * 100L / dataSize));
									onTaskResourceUpdated(taskResource);
								}
								else
								{
									// A FaultException or ServiceFaultException is treated as
									// final: the partial file is deleted and the user is notified.
									// Any other exception is taken as transient.
									if (getTaskResourceDataCommsRequest.getException()
										instanceof FaultException
										|| getTaskResourceDataCommsRequest.getException()
										instanceof ServiceFaultException)
									{
                                        EventLog.logException(
												LogSeverity.Error,
												getTaskResourceDataCommsRequest.getException(),
                                                "Error downloading task resource: " + resourceName);
										taskResource.setStatus(TaskResourceStatus.NotDownloaded);
										taskResource.setPercentDownloaded(0);
										onTaskResourceUpdated(taskResource);
										partialDownloadFile.delete();
										Context context = ApplicationBase.getGlobalContext();
										UserNotificationPublisher.publish(
												TaskResourceDownloadFailedUserNotification.NotificationId,
                                            new TaskResourceDownloadFailedUserNotification(
                                                context,
												context.getString(
														R.string.business_failed_to_download_task_resource,
                                                        taskResource.getName())));
										return;
									}
									else
									{
                                        EventLog.logException(
												LogSeverity.Warning,
												getTaskResourceDataCommsRequest.getException(),
                                                "Error downloading task resource: " + resourceName + ", retrying in "
												+ _retryTime + " seconds...");
										// Waits 10 seconds. The decrement below then offsets the
										// loop's increment, so the same block index is requested
										// again; the size request is not resent.
										Thread.sleep(_retryTime * 1000);
										// Retry same block.
										i--;
									}
								}
							}

							// The data is written to the finished directory under the same name,
							// and only after that save is the partial file removed. A failure
							// before this point therefore leaves the partial file in place for
							// initialise to resume.
							File file = getResourceFile(
								TaskResourceManager.getTaskResourcesDirectory(),
                                resourceName);
							EncryptedDataSerialiser.save(
									Base64.encodeToString(
											FileUtility.readAllBytes(partialDownloadFile),
											Base64.DEFAULT),
									file);
							partialDownloadFile.delete();
							taskResource.setStatus(TaskResourceStatus.Downloaded);
							taskResource.setPercentDownloaded(100);
							onTaskResourceUpdated(taskResource);
							EventLog.addLogEntry(
									LogSeverity.Information,
                                    "Downloaded task resource: " + resourceName);
							retry = false;
						}
						else
						{
							// A fault on the size request is final: it ends the loop and notifies
							// the user, and no partial file is touched.
							if (getTaskResourceCommsRequest.getException() instanceof FaultException
								|| getTaskResourceCommsRequest.getException()
								instanceof ServiceFaultException)
							{
                                EventLog.logException(
										LogSeverity.Error,
										getTaskResourceCommsRequest.getException(),
                                        "Error downloading task resource: " + resourceName);
								taskResource.setStatus(TaskResourceStatus.NotDownloaded);
								taskResource.setPercentDownloaded(0);
								onTaskResourceUpdated(taskResource);
								Context context = ApplicationBase.getGlobalContext();
								UserNotificationPublisher.publish(
									TaskResourceDownloadFailedUserNotification.NotificationId,
                                    new TaskResourceDownloadFailedUserNotification(
										context,
										context.getString(
												R.string.business_failed_to_download_task_resource,
                                                taskResource.getName())));
								retry = false;
								break;
							}
							else
							{
                                EventLog.logException(
										LogSeverity.Warning,
                                        getTaskResourceCommsRequest.getException(),
                                        "Error downloading task resource: " + resourceName + ", retrying in " + _retryTime
										+ " seconds...");
								// Any other failure of the size request waits 10 seconds and
								// resends it on the next pass of the loop.
								Thread.sleep(_retryTime * 1000);
							}
						}
					}
				}
				catch (Throwable ex)
				{
                    // Any exception or error thrown during the download, including an IO error or
                    // an invalid name, ends in the same failed state and user notification, and
                    // the partial file is kept.
                    EventLog.logException(LogSeverity.Error, ex, "Error downloading task resource: " + resourceName);
					taskResource.setStatus(TaskResourceStatus.NotDownloaded);
					taskResource.setPercentDownloaded(0);
					onTaskResourceUpdated(taskResource);
					Context context = ApplicationBase.getGlobalContext();
					UserNotificationPublisher.publish(
						TaskResourceDownloadFailedUserNotification.NotificationId,
                        new TaskResourceDownloadFailedUserNotification(context,
                                                                       context.getString(
										R.string.business_failed_to_download_task_resource,
                                                        taskResource.getName())));
				}
				finally
				{
					// Runs on every exit path, including the early returns, and closes whichever
					// requests and stream remain open; a failure closing the stream is ignored.
					if (getTaskResourceCommsRequest != null)
					{
						getTaskResourceCommsRequest.close();
						getTaskResourceCommsRequest = null;
					}

					if (getTaskResourceDataCommsRequest != null)
					{
						getTaskResourceDataCommsRequest.close();
						getTaskResourceDataCommsRequest = null;
					}

					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			}
			else
			{
				// Task resource is already downloaded or downloading so set the
				// last touched date.
				try
				{
					// Touching the modification time marks the resource as recently used, because
					// the purge reads lastModified as the last access time.
					File file = getResourceFile(getTaskResourcesDirectory(),
					                            resourceName);
					file.setLastModified(new Date().getTime());
				}
				catch (IOException ex)
				{
					EventLog.logException(LogSeverity.Error, ex, "Error updating task resource: " + resourceName);
				}
			}
		}

		// Called after the lock is released; purgeTaskResources takes the same lock itself.
		purgeTaskResources();
	}

	/**
	 * Builds the event only when a listener is registered, with this manager as source and the
	 * resource as data.
	 */
	private void onTaskResourceUpdated(TaskResource taskResource)
	{
		if (_listenerSupport.hasListeners())
		{
			DataEventObject<TaskResource> eventObject = new DataEventObject<TaskResource>(
					this, taskResource);
			_listenerSupport.fireEvent(eventObject);
		}
	}

	/**
	 * Purges unused task resources older than the configured number of days or
	 * while the store exceeds 50MB, starting with the oldest items.
	 */
	public void purgeTaskResources()
	{
		// Holds the same lock as processRequestDownload, so a purge and a download never overlap.
		synchronized (this)
		{
			try
			{
				// Total bytes in the finished directory, reduced below as files are deleted.
				int dataSize = 0;
				File[] taskResources = getTaskResourcesDirectory().listFiles();

				for (File taskResourceFile : taskResources)
				{
					dataSize += taskResourceFile.length();
				}

				// The default of -1 turns age-based purging off, leaving the size limit as the
				// only trigger.
				int numDaysTaskResourcesPurge =
                    ConfigSettings.getInstance().getValueInt("Delete Unused Task Resources After Days",
                                                             -1);

				if (dataSize > _cacheLimit || numDaysTaskResourcesPurge != -1)
				{
					// A resource named by any current task is protected from both kinds of purge.
					TaskManager taskManager = new TaskManager();
					List<Task> taskList = taskManager.getTaskList();
					Set<String> usedTaskResources = new HashSet<String>();

					for (Task task : taskList)
					{
						for (String resourceName : task.getWorkingTask()
                            .getTaskWithData()
                            .getResourceNames())
						{
							usedTaskResources.add(resourceName);
						}
					}

					List<TaskResource> availableTaskResources = new ArrayList<TaskResource>();

					// Candidates are only entries in this list that are fully downloaded and
					// unused by any task; their last access time is read from the finished file's
					// modification time.
					for (TaskResource taskResource : _taskResourceList)
					{
						if (taskResource.getStatus().equals(TaskResourceStatus.Downloaded)
							&& !usedTaskResources.contains(taskResource.getName()))
						{
							taskResource.setLastAccessed(
								new Date(
                                    new File(getTaskResourcesDirectory(), taskResource.getName()).lastModified()));
							availableTaskResources.add(taskResource);
						}
					}

					// Sorts oldest first, compared in whole seconds, so the size rule deletes the
					// least recently used files first.
					Collections.sort(availableTaskResources,
						new Comparator<TaskResource>()
						{
							@Override
							public int compare(TaskResource taskResource1, TaskResource taskResource2)
							{
								return (int)(taskResource1.getLastAccessed().getTime() / 1000
                                    - taskResource2.getLastAccessed()
                                    .getTime()
                                    / 1000);
							}
						});

					// The cutoff is now minus the configured days; with -1 it goes unused, because
					// the test below checks for -1 first.
					DateTime oneWeekAgo = (new DateTime()).minusDays(numDaysTaskResourcesPurge);

					for (TaskResource taskResource : availableTaskResources)
					{
						// A candidate is deleted if it is older than the cutoff, or while the
						// running total is still above 50MB. E.g. with 55MB stored and unused
						// files of 3MB then 4MB, both are deleted, since the total is still 52MB
						// after the first.
						if ((numDaysTaskResourcesPurge != -1
							&& taskResource.getLastAccessed().getTime() < oneWeekAgo.getMillis())
							|| dataSize > _cacheLimit)
						{
							// Delete from local cache
                            EventLog.addLogEntry(
									LogSeverity.Information,
                                    "Purging task resource : " + taskResource.getName());
							taskResource.setStatus(TaskResourceStatus.NotDownloaded);
							taskResource.setPercentDownloaded(0);
							onTaskResourceUpdated(taskResource);
                            File file = new File(getTaskResourcesDirectory(), taskResource.getName());
							// Subtracting before deleting keeps the total accurate for the size
							// check on the next candidate.
							dataSize -= file.length();
							file.delete();
						}
					}
				}
			}
			catch (Throwable ex)
			{
                // Any failure stops the rest of the purge and is only logged.
                EventLog.logException(LogSeverity.Error, ex, "Error purging task resources");
			}
		}
	}

	/**
	 * Deletes the finished file and marks the resource not downloaded, so the next request
	 * downloads it again; listeners are not notified and any partial file is left in place.
	 */
	public void resetTaskResource(String resourceName)
	{
		synchronized (this)
		{
			TaskResource taskResource = getTaskResource(resourceName);
			try
			{
				File file = getResourceFile(getTaskResourcesDirectory(), taskResource.getName());
				file.delete();
			}
			catch (IOException ex)
			{
				EventLog.logException(LogSeverity.Error, ex, "Error resetting task resource: " + resourceName);
			}
			taskResource.setStatus(TaskResourceStatus.NotDownloaded);
			taskResource.setPercentDownloaded(0);
		}
	}
}
