package com.renvaro.utilities;

import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Process-wide logger. Each entry goes to logcat and to a tab-separated logfile.txt in the current
 * user's Active directory. Once that file grows past the size limit it is moved into Archived. All
 * file work is serialized through _mutex.
 */
public final class EventLog
{
	public static final String Tag = "1stTouch";
	public static final String TagPrefix = "1stTouch.";
	public static final int DefaultMaxLogSize = 200000;
	public static final int MinimumLogSize = 25000;
	public static final int MaximumLogSize = 250000;
	public static final String AttachmentsFileName = "attachments.txt";
	public static final String LogFileName = "logfile";
	public static final String LogFileExtension = ".txt";
	public static final String ArchivedDirectoryName = "Archived";
	public static final String ActiveDirectoryName = "Active";
	public static final String LogsDirectoryName = "Logs";
	
	private static final String DefaultUser = "None";
	/**
	 * Milliseconds each entry point waits for _mutex. If the permit cannot be had in that time,
	 * the entry or archive request is dropped without any error.
	 */
	private static final int WaitTime = 5000;
	/**
	 * This cap applies only when auto upload is off. Pruning runs before the current file is
	 * moved, so up to one more file can remain after an archive.
	 */
	private static final int MaxArchivedLogFiles = 100;
	
	/**
	 * A single permit used as a lock. A Semaphore is not reentrant, so code already holding it
	 * must call the Internal methods rather than the public ones, or it waits WaitTime and gives
	 * up.
	 */
	private static Semaphore _mutex = new Semaphore(1);
	private static BufferedWriter _logFileWriter;
	private static BufferedWriter _attachmentsFileWriter;
	private static File _rootLogDirectory;
	private static File _logDirectory;
	private static File _archiveLogDirectory;
	/**
	 * Entries are kept when severity.value() is at least this level's value(). The unit-testing
	 * printer compares ordinal() instead.
	 */
	private static LogSeverity _currentLoggingLevel = LogSeverity.Trace;
	private static int _maxLogFileSize;
	private static String _currentUser = DefaultUser;
	private static boolean _autoUploadLogs = false;
	private static RequestUploadLogsListener _requestUploadLogsListener;
	
	private static boolean DISABLED_FOR_UNIT_TEST = false;
	
	static
	{
		// Goes through the setter so the default is clamped like any other value. 200000 lies
		// within 25000..250000 and is kept as is.
		EventLog.setMaxLogFileSize(DefaultMaxLogSize);
	}
		
	/**
	 * Call to disable normal EventLog operations (writing to logcat etc.)
	 * and instead forces the EventLog to write all log messages to System.out (or System.err)
	 * with the aim of letting Unit Tests show log messages without Android dependencies
	 * getting in the way.
	 */
	public static void disableForUnitTesting()
	{
		DISABLED_FOR_UNIT_TEST = true;
	}
	
	/**
	 * Error and above, judged by ordinal, go to System.err. Anything lower, or a null severity,
	 * goes to System.out. The stack trace itself always comes from printStackTrace.
	 */
	private static void writeUnitTestingAlternativeLog(final LogSeverity severity, final String tag, final String message, final Throwable exception)
    {
		// Print the formatted original message
		final StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("[Unit testing");
		if (tag != null)
		{			
			messageBuilder.append(" (");
			messageBuilder.append(tag);
			messageBuilder.append(")");
		}
		messageBuilder.append("] ");
		messageBuilder.append(message);
		if (severity != null && severity.ordinal() >= LogSeverity.Error.ordinal())
		{
			System.err.println(messageBuilder.toString());			
		}
		else
		{
			System.out.println(messageBuilder.toString());
		}
		
		// Print the exception trace if there is one
		if (exception != null)
		{
			final StringBuilder exceptionBuilder = new StringBuilder();
			exceptionBuilder.append("[Unit testing");
			if (tag != null)
			{			
				exceptionBuilder.append(" (");
				exceptionBuilder.append(tag);
				exceptionBuilder.append(")");
			}
			exceptionBuilder.append("] Exception trace follows...");
			if (severity != null && severity.ordinal() >= LogSeverity.Error.ordinal())
			{
				System.err.println(exceptionBuilder.toString());			
			}
			else
			{
				System.out.println(exceptionBuilder.toString());
			}
			
			exception.printStackTrace();
		}
	}
	
	/**
	 * Gets the username of the current user.
	 * 
	 * @return  the username of the current user
	 */
	public static String getCurrentUser()
	{
		return _currentUser;
	}
	
	/**
	 * Sets the username of the current user.
	 * 
	 * @param value  the username of the current user
	 */
	public static void setCurrentUser(final String value)
	{
		// The open writers and cached directories belong to the previous user. Dropping them makes
		// the next write open files under the new user's directory. A null value resets to
		// DefaultUser, and does nothing when DefaultUser is already current.
		boolean acquired = false;
		try
		{
			acquired = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
		try
		{
			if (!_currentUser.equals(value))
			{
				closeFiles();
				_archiveLogDirectory = null;
				_logDirectory = null;
				
				if (value == null)
				{
					_currentUser = DefaultUser;
				}
				else
				{
					_currentUser = value;
				}
			}
		}
		finally
		{
			if (acquired)
			{
				_mutex.release();
			}
		}
	}
	
	private static void closeFiles()
	{
		if (_logFileWriter != null)
		{
			try
			{
				_logFileWriter.flush();
			}
			catch (Throwable ex)
			{
			}
			try
			{
			    _logFileWriter.close();
			}
			catch (Throwable ex)
			{
			}
			_logFileWriter = null;
		}
		
		if (_attachmentsFileWriter != null)
		{
			try
			{
				_attachmentsFileWriter.close();
			    _attachmentsFileWriter.close();
			}
			catch (Throwable ex)
			{
			}
			_attachmentsFileWriter = null;
		}
	}
	
	/**
	 * Gets the root Log directory (i.e. LogsDirectoryname under the Data Directory).
	 * 
	 * @return  a File representing the root Log directory
	 */
	public static File getRootLogDirectory()
	{
		if (_rootLogDirectory == null)
		{
			_rootLogDirectory = new File(ApplicationBase.getDataDirectory(), LogsDirectoryName);
		}
		
		return _rootLogDirectory;
	}
	
	/**
	 * Gets the user-specific log directory.
	 * 
	 * This is the ActiveDirectoryName directory under the current user's directory
	 * under the root Log directory. It changes when setCurrentUser is called.
	 * 
	 * @return  a File representing the user log directory
	 */
	public static File getLogDirectory()
	{
		if (_logDirectory == null)
		{
			_logDirectory = getUserDirectory(getRootLogDirectory(), ActiveDirectoryName);
		}
		
		return _logDirectory;
	}
	
	/**
	 * Gets the user-specific archived log directory.
	 * 
	 * This is the ArchivedDirectoryName directory under the current user's directory
	 * under the root Log directory. It changes when setCurrentUser is called.
	 * 
	 * @return  a File representing the user archive log directory
	 */
	public static File getArchivedLogDirectory()
	{
		if (_archiveLogDirectory == null)
		{
			_archiveLogDirectory = getUserDirectory(getRootLogDirectory(), ArchivedDirectoryName);
		}
		
		return _archiveLogDirectory;
	}
		
	private static File getUserDirectory(final File parentDirectory, final String directoryName)
	{
		// A name containing a backslash is cut with substringAfter on that character before being
		// used as a directory name.
		String user = _currentUser;
		if (user.contains("\\"))
		{
			user = StringUtility.substringAfter(_currentUser, '\\');
		}
		final File userPath = new File(parentDirectory, user);
		
		// Only the user directory is created here. The Active or Archived directory below it is
		// left to the callers that need it.
		ensureDirectory(userPath);
		
		return new File(userPath, directoryName);
	}
		
	private static void ensureDirectory(final File directory)
	{
		if (!directory.exists())
		{
			FileUtility.createDirectoryTree(directory);						
		}
	}
	
	/**
	 * Gets the maximum file size (in bytes) that the log can grow to
	 * before a new log is created and the current one archived.
	 * 
	 * @return  the maximum log file size (in bytes)
	 */
	public static int getMaxLogFileSize()
	{
		return _maxLogFileSize;
	}
	
	/**
	 * Sets the maximum file size (in bytes) that the log can grow to
	 * before a new log is created and the current one archived.
	 * 
	 * Note that the value cannot be less than the minimum size, and cannot
	 * be more than the maximum size.
	 * 
	 * @param value  the maximum log file size (in bytes) to set
	 */
	public static void setMaxLogFileSize(int value)
	{
		// Out-of-range values are clamped rather than rejected. For example, 10000 becomes 25000
		// and 300000 becomes 250000.
		if (value < MinimumLogSize)
			value = MinimumLogSize;
		
		if (value > MaximumLogSize)
			value = MaximumLogSize;
		
		_maxLogFileSize = value;
	}
	
	/**
	 * Indicates whether log files should be automatically uploaded.
	 * 
	 * @return  true if log files should be automatically uploaded; otherwise false
	 */	
	public static boolean isAutoUploadLogs()
	{
		return _autoUploadLogs;
	}
	
	/**
	 * Specifies whether log files should be automatically uploaded.
	 * 
	 * @param value  true if log files should be automatically uploaded; otherwise false
	 */		
	public static void setAutoUploadLogs(final boolean value)
	{
		_autoUploadLogs = value;
	}
	
	/**
	 * Sets the RequestUploadLogsListener to raise events on when archived
	 * log files need to be uploaded.
	 * 
	 * @param listener  the listener to set
	 */
	public static void setRequestUploadLogsListener(final RequestUploadLogsListener listener)
	{
		_requestUploadLogsListener = listener;
	}
	
	/**
	 * Gets the current logging level.
	 * 
	 * This value indicates what level of messages are added to the log.
	 * 
	 * @return  the current logging level
	 */
	public static LogSeverity getCurrentLoggingLevel()
	{
		return _currentLoggingLevel;
	}
	
	/**
	 * Sets the current logging level.
	 * 
	 * This value indicates what level of messages are added to the log.
	 * The default value is LogSeverity.Trace, which means that only
	 * messages with LogSeverity.Trace or more will be added.
	 * 
	 * @param value  the current logging level to set
	 */
	public static void setCurrentLoggingLevel(final LogSeverity value)
	{
		_currentLoggingLevel = value;
	}
	
	public static void addLogEntry(final LogSeverity severity, final String message)
	{
		addLogEntry(severity, message, (String[])null);
	}
	
	public static void addLogEntry(final String tag, final LogSeverity severity, final String message)
	{
		addLogEntry(tag, severity, message, (String[])null);
	}
		
	public static void addLogEntry(final LogSeverity severity, final String message, final String filePath)
	{
		addLogEntry(severity, message, new String[] {filePath});
	}
	
	public static void addLogEntry(final String tag, final LogSeverity severity, final String message, final String filePath)
	{
		addLogEntry(tag, severity, message, new String[] {filePath});
	}
	
	public static void addLogEntry(final LogSeverity severity, final String message, final String[] filePaths)
	{
		addLogEntry(null, severity, message, filePaths);
	}
	
	/**
	 * Adds the given message to the log file and optionally adds the contents of the files specified in filePaths to additional files on the log.
	 * 
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param severity  the severity of the message
	 * @param message  the message to add to the log
	 * @param filePaths  a collection of file paths. The contents of these files will be saved as additional files in the log
	 */
	public static void addLogEntry(final String tag, final LogSeverity severity, final String message, final String[] filePaths)
	{
		// In this mode the level filter is skipped, so every entry is printed regardless of the
		// current logging level.
		if(DISABLED_FOR_UNIT_TEST)
		{
			writeUnitTestingAlternativeLog(severity, tag, message, null);
		}
		else
		{
			if (severity.value() >= _currentLoggingLevel.value())
			{
				boolean acquired = false;
				try
				{
					// Waits at most WaitTime. On timeout the entry is lost, including any
					// attachments.
					acquired = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
					if (acquired)
					{
						try
						{
							// The entry is written first because its generated id is what links
							// each attachment copy back to it.
							final String logEntryId = addLogEntryInternal(tag, severity, message, null);
							if (filePaths != null && filePaths.length > 0)
							{
								processAttachments(logEntryId, filePaths);
							}
							
							// Checked after the entry and attachments are written, so the entry
							// that crosses the limit ends up in the file being archived.
							if (isLogFileReadyToArchive())
							{
								archiveLogInternal();
							}
						}
						finally
						{
							_mutex.release();
						}
					}
				}
				catch(InterruptedException ex)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	/**
	 * Logs the type and description of specified ex to the log file.
	 * At the same time it logs the stack trace.
	 * 
	 * @param ex  the Exception to log
	 */
	public static void logException(final Throwable ex)
	{
		logException(LogSeverity.Error, ex);
	}
	
	/**
	 * Logs the type and description of specified ex to the 
	 * log file. At the same time it logs the stack trace.
	 * 
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param ex  The Exception to log
	 */
	public static void logException(final String tag, final Throwable ex)
	{
		logException(tag, LogSeverity.Error, ex);
	}
		
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace.
	 * @param ex  The Exception to log
	 * @param message  An optional message describing the context in which the exception occurred
	 */
	public static void logException(final Throwable ex, final String message)
	{
		logException(LogSeverity.Error, ex, message, (String[])null);
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace.
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param ex  The Exception to log
	 * @param message  An optional message describing the context in which the exception occurred
	 */
	public static void logException(final String tag, final Throwable ex, final String message)
	{
		logException(tag, LogSeverity.Error, ex, message, (String[])null);
	}
	
	/**
	 * Logs the type and description of specified ex to the log 
	 * file. At the same time it logs the stack trace.
	 * @param severity  The severity of the exception
	 * @param ex  The Exception to log
	 */
	public static void logException(final LogSeverity severity, final Throwable ex)
	{
		logException(severity, ex, (String)null, (String[])null);
	}
	
	/**
	 * Logs the type and description of specified ex to the log 
	 * file. At the same time it logs the stack trace.
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param severity  The severity of the exception
	 * @param ex  The Exception to log
	 */
	public static void logException(final String tag, final LogSeverity severity, final Throwable ex)
	{
		logException(tag, severity, ex, (String)null, (String[])null);
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace.
	 * @param severity  The severity of the exception
	 * @param ex  The Exception to log
	 * @param message  An optional message describing the context in which the exception occurred
	 */
	public static void logException(final LogSeverity severity, final Throwable ex, final String message)
	{
		logException(severity, ex, message, (String[])null);
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace.
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param severity  The severity of the exception
	 * @param ex  The Exception to log
	 * @param message  An optional message describing the context in which the exception occurred
	 */
	public static void logException(final String tag, final LogSeverity severity, final Throwable ex, final String message)
	{
		logException(tag, severity, ex, message, (String[])null);
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace and adds the 
	 * contents of filePath to an additional file on the log.
	 * 
	 * @param severity  the severity of the message
	 * @param ex  the Exception to log
	 * @param message  an optional message describing the context in which the exception occurred
	 * @param filePath  the path of a file whose contents will be saved as an additional file in the log
	 */
	public static void logException(final LogSeverity severity, final Throwable ex, final String message, final String filePath)
	{
		logException(severity, ex, message, new String[] {filePath});
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace and adds the 
	 * contents of filePath to an additional file on the log.
	 * 
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param severity  the severity of the message
	 * @param ex  the Exception to log
	 * @param message  an optional message describing the context in which the exception occurred
	 * @param filePath  the path of a file whose contents will be saved as an additional file in the log
	 */
	public static void logException(final String tag, final LogSeverity severity, final Throwable ex, final String message, final String filePath)
	{
		logException(tag, severity, ex, message, new String[] {filePath});
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace and adds the 
	 * contents of filePath to an additional file on the log.
	 * 
	 * @param ex  the Exception to log
	 * @param message  an optional message describing the context in which the exception occurred
	 * @param filePath  the path of a file whose contents will be saved as an additional file in the log
	 */
	public static void logException(final Throwable ex, final String message, final String filePath)
	{
		logException(LogSeverity.Error, ex, message, new String[] {filePath});
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace and adds the 
	 * contents of filePath to an additional file on the log.
	 * 
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param ex  the Exception to log
	 * @param message  an optional message describing the context in which the exception occurred
	 * @param filePath  the path of a file whose contents will be saved as an additional file in the log
	 */
	public static void logException(final String tag, final Throwable ex, final String message, final String filePath)
	{
		logException(tag, LogSeverity.Error, ex, message, new String[] {filePath});
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace and adds the 
	 * contents of filePaths to additional files on the log.
	 * 
	 * @param severity  the severity of the message
	 * @param ex  the Exception to log
	 * @param message  an optional message describing the context in which the exception occurred
	 * @param filePaths  a collection of file paths. The contents of these files will be saved as additional files in the log
	 */
	public static void logException(final LogSeverity severity, final Throwable ex, final String message, final String[] filePaths)
	{
		logException(null, severity, ex, message, filePaths);
	}
	
	/**
	 * Logs the type and description of specified ex and the supplied message
	 * to the log file. At the same time it logs the stack trace and adds the 
	 * contents of filePaths to additional files on the log.
	 * 
	 * @param tag  an optional tag to supply to logcat to identify the source of the message
	 * @param severity  the severity of the message
	 * @param ex  the Exception to log
	 * @param message  an optional message describing the context in which the exception occurred
	 * @param filePaths  a collection of file paths. The contents of these files will be saved as additional files in the log
	 */
	public static void logException(final String tag, final LogSeverity severity, final Throwable ex, final String message, final String[] filePaths)
	{
		// The level filter runs before the unit-testing check, so severity must be non-null here
		// in every mode.
		if (severity.value() >= _currentLoggingLevel.value())
		{
			logExceptionInternal(tag, severity, ex, message, filePaths);
		}
	}
	
	public static void archiveLog()
	{
		boolean acquired = false;
		try
		{
			acquired = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
			if (acquired)
			{
				try
				{
					archiveLogInternal();
				}
				finally
				{
					_mutex.release();
				}
			}
		}
		catch(InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Callers in this class run it while holding _mutex. archiveLog is the entry point that takes
	 * the lock.
	 */
	public static void archiveLogInternal()
	{
		// Written before the writers are closed, so this line becomes the last line of the
		// archived file.
		addLogEntryInternal("EventLog", LogSeverity.Information, "Archiving log file", null);
		
		if (getArchivedLogDirectory().exists())
		{
			limitArchivedLogFiles();
		}
		else
		{
			getArchivedLogDirectory().mkdir();
		}
		
		// Closing flushes buffered lines and releases the handle before the rename. The next write
		// then opens a fresh logfile.txt.
		closeFiles();
		archiveActiveLogFile();
	}
	
	private static void archiveActiveLogFile()
	{
		final File activeLogFile = new File(getLogDirectory(), LogFileName + LogFileExtension);
		if (activeLogFile.exists())
		{
			// The timestamp has minute resolution, so two archives in the same minute map to the
			// same name.
			final String timestamp = DateTime.now().toString("yyyyMMddHHmm");
			final File newFile = new File(getArchivedLogDirectory(), LogFileName + timestamp + LogFileExtension);
			activeLogFile.renameTo(newFile);			
		}
	}
	
	private static void limitArchivedLogFiles()
	{
		final List<File> archivedLogFiles = getArchivedLogFiles();		
		int numberOfFiles = archivedLogFiles.size();
		// _requestUploadLogsListener must be set before auto upload is enabled, because it is
		// called here without a check. In this mode no archived file is deleted.
		if (_autoUploadLogs)
		{
			_requestUploadLogsListener.onRequestUploadLogs();
		}
		else
		{
			// Files are sorted newest first, so the oldest are deleted
			while (numberOfFiles > MaxArchivedLogFiles)
			{
				numberOfFiles--;
				archivedLogFiles.get(numberOfFiles).delete();
			}
		}
	}
	
	public static List<File> getArchivedLogFiles()
	{
		final File[] files = getArchivedLogDirectory().listFiles();
		if (files == null)
		{
			return new ArrayList<File>();
		}
		// Sorts by lastModified descending, so index 0 is the newest file.
		Arrays.sort(files, new Comparator<File>()
			{
				@Override
				public int compare(final File x, final File y)
				{
					return Long.valueOf(y.lastModified()).compareTo(x.lastModified());
				}
			});
		// The returned list is fixed-size and backed by the sorted array.
		return Arrays.asList(files);
	}
	
	private static void logExceptionInternal(final String tag, final LogSeverity severity, final Throwable exception, final String message, final String[] filePaths)
	{
		if(DISABLED_FOR_UNIT_TEST) 
		{
			writeUnitTestingAlternativeLog(severity, tag, message, exception);
		}
		else
		{
			boolean acquired = false;
			
			try
			{
				acquired = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
				if (acquired)
				{
					try
					{
						final String formattedExceptionMessage = getFormattedExceptionMessage(exception);
						final String formattedMessage = getFormattedMessage(message, exception, formattedExceptionMessage);
						final String logEntryId = addLogEntryInternal(tag, severity, formattedMessage, exception);
						
						if (filePaths != null && filePaths.length != 0)
						{					
							processAttachments(logEntryId, filePaths);
						}
						
						if (isLogFileReadyToArchive())
						{
							archiveLogInternal();
						}
					}
					finally
					{
						_mutex.release();
					}
				}
			}
			catch (InterruptedException ex)
			{
				// Unlike addLogEntry, an interrupted wait is reported to logcat before the entry
				// is dropped.
				writeToLogCat(tag, LogSeverity.Warning, "An error occurred while writing to the log.", ex);
				Thread.currentThread().interrupt();
			}
		}
	}
	
	private static String getFormattedMessage(final String message, final Throwable exception, final String formattedExceptionMessage)
	{
		final String ret;
		// Without a message, the text is built from the exception. If there is no exception
		// either, the current thread's stack is used.
		if (StringUtility.isNullOrEmpty(message))
		{
			if (exception == null)
			{
				final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				final String formattedStackTrace = getFormattedStackTrace(stackTrace);
				ret = String.format("An unknown exception has occurred, the stack trace is: %1$s", formattedStackTrace);
			}
			else
			{
				ret = String.format("Exception of type %s occurred: %s", exception.getClass().getName(), formattedExceptionMessage);
			}
		}
		else
		{
			// With a message but no exception, this yields "message --> " because the formatted
			// exception text is empty.
			ret = String.format("%1$s --> %2$s", message, formattedExceptionMessage);
		}
		
		return ret;
	}
	
	private static String getFormattedExceptionMessage(final Throwable exception)
	{
		String ret = "";
		
		if (exception != null)
		{
			// Line breaks and tabs become four spaces because the log file holds one tab-separated
			// entry per line.
			ret = exception.toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    ");
			ret += getFormattedStackTrace(exception.getStackTrace());
		
			// Only the first cause is included. Deeper causes are not followed.
			if (exception.getCause() != null)
			{
				ret += "    Caused by: " + exception.getCause().toString();
				for (StackTraceElement topElement : exception.getCause().getStackTrace())
				{
					ret += "    at " + topElement.toString();
				}
			}
		}
		
		return ret;
	}
	
	private static String getFormattedStackTrace(final StackTraceElement[] stackTraceElements)
	{
		String ret = "";
		
		for (StackTraceElement stackTraceElement : stackTraceElements)
		{
			ret += "    at " + stackTraceElement.toString();
		}
		
		return ret;
	}
			
	private static void createLogDirectory()
	{
		// Create the directory if it doesn't exist.
		if (!getLogDirectory().exists())
		{
			FileUtility.createDirectoryTree(getLogDirectory());
		}
	}
	
	/**
	 * The file must be strictly larger than the limit. The size counts only bytes already flushed
	 * from _logFileWriter's buffer.
	 */
	private static boolean isLogFileReadyToArchive()
	{
		boolean ret = false;
		File path = getLogDirectory();
		
		if (path != null && path.exists())
		{
			File logFile = new File(path, LogFileName + LogFileExtension);
			
			if (logFile.exists() && logFile.length() > getMaxLogFileSize())
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	private static String addLogEntryInternal(final String tag, final LogSeverity severity, final String description, final Throwable exception)
	{
		final String id = getNextLogEntryId();
		writeLogEntry(tag, id, severity, description, exception);
		
		return id;
	}
	
	private static String getNextLogEntryId()
	{
		return UUID.randomUUID().toString();
	}
	
	private static void writeLogEntry(final String tag, final String id, final LogSeverity severity, final String description, final Throwable exception)
	{
		// Logcat is written first, so the entry still reaches logcat when the file cannot be
		// opened.
		writeToLogCat(tag, severity, description, exception);
		
		// openLogFile returns null on failure. appendLineToFile skips a null writer, and the open
		// is retried on the next entry.
		if (_logFileWriter == null)
		{
			_logFileWriter = openLogFile(LogFileName + LogFileExtension);
		}
		
		appendLineToFile(_logFileWriter, createLogEntry(id, severity, DateTime.now(), description));
	}
	
	private static void writeToLogCat(final String tag, final LogSeverity severity, final String description, final Throwable exception)
	{
		String fullTag;
		if (tag == null || tag.length() == 0)
		{
			fullTag = Tag;
		}
		else
		{
			// For example, tag "Sync" becomes "1stTouch.Sync". A null or empty tag uses Tag alone.
			fullTag = TagPrefix + tag;
		}
		
		switch(severity)
		{			
			case Warning:
				Log.w(fullTag, description, exception);
				break;

			case Information:
			case StartUp:
				Log.i(fullTag, description, exception);
				break;

			case Error:
			case Fatal:
				Log.e(fullTag, description, exception);
				break;

			// Trace and any severity not listed above go to the debug level.
			default:
				Log.d(fullTag, description, exception);
				break;
		}
	}
	
	private static BufferedWriter openLogFile(final String logFileName)
	{
		BufferedWriter logFileWriter = null;
		
		try
		{
			File logDirectory = getLogDirectory();
			if (!logDirectory.exists())
			{
				createLogDirectory();
			}
			
			if (logDirectory.exists())
			{
				File path = new File(logDirectory, logFileName);
				
				// Opened in append mode, so entries written before a restart are kept.
				logFileWriter = new BufferedWriter(new FileWriter(path, true));
			}
		}
		catch (Throwable ex)
		{
		}
		
		return logFileWriter;
	}
	
	private static String createLogEntry(final String id, final LogSeverity severity, final DateTime time, final String description)
	{
		// Line layout: id, timestamp, severity, description, separated by tabs.
		return String.format("%s\t%s\t%s\t%s", id, time.toString("yyyy/MM/dd HH:mm:ss.SSS"), severity.toString(), description);
	}
	
	private static void appendLineToFile(final BufferedWriter writer, final String line)
	{
		if (writer != null)
		{
			try
			{
				writer.write(line);
				writer.newLine();
				writer.flush();
			}
			catch (Throwable ex)
			{
			}
		}
	}
	
	private static void processAttachments(final String logEntryId, final String[] filePaths)
	{
		// The record number is the position in filePaths, counting skipped missing files. Numbers
		// can therefore have gaps.
		for (int i = 0; i < filePaths.length; i++)
		{
			final File fileInfo = new File(filePaths[i]);
			if (fileInfo.exists())
			{
				processAttachment(logEntryId, fileInfo, i);
			}
		}
	}
	
	private static void processAttachment(final String logEntryId, final File fileInfo, final int recordNumber)
	{
		try
		{
			// Index 2 gives "<id>.002". %03d pads to at least three digits, so index 1000 gives
			// four.
			final String recordHash = String.format(Locale.getDefault(), "%1$s.%2$03d", logEntryId, recordNumber);
			FileUtility.copy(fileInfo, new File(getLogDirectory(), recordHash));
			// Written only after the copy succeeds. A failed copy leaves no line in the
			// attachments file.
			writeAttachedFileEntry(logEntryId, fileInfo.getName(), recordHash);
		}
		catch (IOException ex)
		{
		}
	}
	
	private static void writeAttachedFileEntry(final String logEntryId, final String originalFileName, final String recordHash)
	{
		if (_attachmentsFileWriter == null)
		{
			_attachmentsFileWriter = openLogFile(AttachmentsFileName);
		}
		// This layout (id, original name, copy name) is what getLogEntryAttachments expects.
		appendLineToFile(_attachmentsFileWriter, String.format("%s\t%s\t%s", logEntryId, originalFileName, recordHash));
	}
	
	/**
	 * Loads the log entry attachments file specified by the path.
	 * 
	 * @param filePath  the path of the log entry attachments file to load
	 * @return  a collection of LogEntryAttachment objects
	 * @throws IOException
	 */
	public static List<LogEntryAttachment> getLogEntryAttachments(final File filePath) throws IOException
	{
		final ArrayList<LogEntryAttachment> ret = new ArrayList<LogEntryAttachment>();
		
		// Returns an empty list when the path is not an existing file.
		if (filePath.isFile() && filePath.exists())
		{
			BufferedReader reader = null;
			
			try
			{
				reader = new BufferedReader(new FileReader(filePath));
				
				String line = reader.readLine();
				while (line != null)
				{
					final String[] tokens = line.split("\t");
					// Lines not splitting into exactly three fields are skipped. This includes
					// lines whose original file name contains a tab.
					if (tokens != null && tokens.length == 3)
					{
						// Each line holds the log entry id, the original file name and the attachment file name
						final LogEntryAttachment attachment = new LogEntryAttachment();
						attachment.setLogEntryId(tokens[0]);
						attachment.setAttachmentFileName(tokens[2]);
						attachment.setOriginalFileName(tokens[1]);
						
						ret.add(attachment);
					}
						
					line = reader.readLine();
				}
			}
			finally
			{
				if (reader != null)
				{
					reader.close();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Listener called to indicate that log files are to be uploaded
	 */
	public interface RequestUploadLogsListener
	{
		/**
		 * Called from the logging thread while _mutex is held. Logging through EventLog from
		 * inside this method waits WaitTime and then drops the entry.
		 */
		public void onRequestUploadLogs();
	}
}
