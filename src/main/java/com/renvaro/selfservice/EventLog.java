/*
 * Keeps a per-user, size-rotated log on device storage and mirrors each entry to Android logcat,
 * using static state that every caller shares. The public entry points first drop entries below
 * the current level. They then take the one-permit _mutex with a five-second timeout, and if the
 * permit isn't obtained the entry is silently dropped. While the permit is held, an entry gets a
 * random UUID, goes to logcat, is appended to the active log file, has its attachments copied
 * beside it, and then the file size is checked for rotation. Directory paths and writers are
 * created lazily and cleared when the user changes.
 */
package com.renvaro.selfservice;

import android.util.Log;

import com.renvaro.common.FileUtility;
import com.renvaro.common.Guard;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * 
 * <p>
 * Saves log entries and optionally any associated attachments. Log entries below the current logging level (default
 * is Trace) are discarded.
 * </p>
 * <p>
 * Log entries are saved to a text file, and all text in these files is in tab-delimited format, so that they can be
 * opened in any spreadsheet-type application to view.
 * </p>
 * <p>
 * Each log is a folder per user, which holds two files - one file is logfile.txt, this holds all the main log entries,
 * and also attachments.txt, which is used to store metadata about any items that are attached to each log entry. If
 * any items are attached to log entries, these files are copied into the folder too, and attachments.txt holds a list
 * of associations between these files and the log entries that created them. Any given attachment file has a name
 * which matches the log entry Id, followed by a three digit number (e.g. {id}.000, {id}.001).
 * </p>
 * <p>
 * When the log file grows beyond the maximum size, or <c>archiveLog()</c> is called, the active log directory is
 * renamed to the archived log directory, replacing any previous archive, and a new active log directory is created.
 * </p>
 * 
 */
public final class EventLog {

    public static final String LogFileName = "logfile.txt";

    public static final String AttachmentsFileName = "attachments.txt";

    public static final String LogsDirectoryName = "Logs";

    public static final String ArchivedDirectoryName = "Archived";

    public static final String ActiveDirectoryName = "Active";

    /**
     * MinimumLogSize and MaximumLogSize are the clamp bounds used by setMaxLogFileSize; they are
     * compared against File.length(), so the units are bytes.
     */
    public static final int MinimumLogSize = 25000;

    public static final int DefaultMaxLogSize = 200000;

    public static final int MaximumLogSize = 250000;

    /**
     * The logcat tag is this prefix plus the caller's tag when one is given; otherwise _tag is
     * used on its own.
     */
    public static final String TagPrefix = "1stTouchSelfService.";

    private static final String _tag = "1stTouchSelfService";

    private static final String DefaultUser = "None";

    /**
     * Milliseconds passed to tryAcquire; when the permit isn't free within this time, the entry or
     * archive request is abandoned.
     */
    private static final int WaitTime = 5000;

    /**
     * Cached after the first call to getRootLogDirectory and never reset, not even when the user
     * changes.
     */
    private static File _rootLogDirectory;

    /**
     * Cached per user; setCurrentUser sets this and _archiveLogDirectory back to null so the next
     * access rebuilds them for the new user.
     */
    private static File _logDirectory;

    private static File _archiveLogDirectory;

    private static String _currentUser;

    private static int _maxLogFileSize;

    /**
     * Null until the first entry is written and again after closeFiles; openLogFile reopens it in
     * append mode.
     */
    private static BufferedWriter _logFileWriter;

    private static BufferedWriter _attachmentsFileWriter;

    /**
     * A single permit that serialises writes, attachment copies, rotation and user switches across
     * threads.
     */
    private static Semaphore _mutex = new Semaphore(1);

    /**
     * Entries whose severity value is below this level's value are discarded before any locking.
     */
    private static LogSeverity _currentLoggingLevel;

    static {
        _currentLoggingLevel = LogSeverity.Trace;
        _currentUser = DefaultUser;
        // Goes through the setter so that the clamp applies; 200000 lies inside 25000..250000 and
        // is stored unchanged.
        setMaxLogFileSize(DefaultMaxLogSize);
    }

    public static String getCurrentUser() {
        return _currentUser;
    }

    /**
     * Unlike the logging paths, this waits for the permit without a timeout, so a user switch is
     * never skipped.
     */
    public static void setCurrentUser(String value) {

        _mutex.acquireUninterruptibly();
        try {
            // Only a different user triggers the reset. A null value never equals the current
            // name, so passing null while the user is already "None" still closes the files.
            if (!_currentUser.equals(value)) {
                // Closing the writers and clearing the cached directories makes the next entry
                // open files under the new user's folder.
                closeFiles();
                _logDirectory = null;
                _archiveLogDirectory = null;

                if (value == null) {
                    _currentUser = DefaultUser;
                } else {
                    _currentUser = value;
                }
            }
        } finally {
            _mutex.release();
        }
    }

    private static void closeFiles() {

        if (_logFileWriter != null) {
            try {
                //noinspection EmptyCatchBlock
                try {
                    _logFileWriter.flush();
                } catch (Throwable e) {
                }
                //noinspection EmptyCatchBlock
                try {
                    _logFileWriter.close();
                } catch (Throwable e) {
                }
                // Set to null even when flush or close failed, so the next write opens a fresh
                // writer instead of reusing a broken one.
                _logFileWriter = null;

            } catch (Throwable e) {
            }
        }

        if (_attachmentsFileWriter != null) {
            //noinspection EmptyCatchBlock
            try {
                _attachmentsFileWriter.close();
                _attachmentsFileWriter.close();
            } catch (Throwable e) {
            }
            // Cleared regardless of whether close threw, for the same reason as the log writer.
            _attachmentsFileWriter = null;
        }
    }

    public static File getRootLogDirectory() {
        if (_rootLogDirectory == null) {
            // All user folders sit under a "Logs" folder in the application's data directory.
            _rootLogDirectory = new File(Application.getDataDirectory(), LogsDirectoryName);
        }

        return _rootLogDirectory;
    }

    public static File getLogDirectory() {
        if (_logDirectory == null) {
            _logDirectory = getUserDirectory(getRootLogDirectory(), ActiveDirectoryName);
        }

        return _logDirectory;
    }

    public static File getArchivedLogDirectory() {
        if (_archiveLogDirectory == null) {
            _archiveLogDirectory = getUserDirectory(getRootLogDirectory(), ArchivedDirectoryName);
        }

        return _archiveLogDirectory;
    }

    /**
     * Builds Logs/<user>/<folder> and creates the user folder. The Active or Archived folder
     * itself is left to createLogDirectory or the rename in archiveLogInternal.
     */
    private static File getUserDirectory(File root, String folder) {
        String username = _currentUser;
        // A user name containing a backslash is reduced with StringUtility.substringAfter on that
        // character before it is used as a folder name.
        if (_currentUser.contains("\\")) {
            username = StringUtility.substringAfter(_currentUser, '\\');
        }

        File userRoot = new File(getRootLogDirectory(), username);
        ensureDirectory(userRoot);

        return new File(userRoot, folder);
    }

    private static void ensureDirectory(File directory) {
        if (!directory.exists()) {
            FileUtility.createDirectoryTree(directory);
        }
    }

    public static int getMaxLogFileSize() {
        return _maxLogFileSize;
    }

    /**
     * Out-of-range values are clamped instead of rejected: 10000 becomes 25000, and 300000 becomes
     * 250000.
     */
    public static void setMaxLogFileSize(int value) {
        if (value < MinimumLogSize) {
            value = MinimumLogSize;
        }

        if (value > MaximumLogSize) {
            value = MaximumLogSize;
        }

        _maxLogFileSize = value;
    }

    public static LogSeverity getCurrentLoggingLevel() {
        return _currentLoggingLevel;
    }

    public static void setCurrentLoggingLevel(LogSeverity currentLoggingLevel) {
        _currentLoggingLevel = currentLoggingLevel;
    }

    public static void addLogEntry(LogSeverity severity, String message) {
        addLogEntry(severity, message, (String[]) null);
    }

    public static void addLogEntry(String tag, LogSeverity severity, String message) {
        addLogEntry(tag, severity, message, (String[]) null);
    }

    /**
     * A single path is wrapped in a one-element array, so the attachment gets the counter 000.
     */
    public static void addLogEntry(LogSeverity severity, String message, String attachmentPath) {

        addLogEntry(severity, message, new String[]{attachmentPath});
    }

    public static void addLogEntry(String tag, LogSeverity severity, String message, String attachmentPath) {

        addLogEntry(tag, severity, message, new String[]{attachmentPath});
    }

    /**
     * A null tag makes logcat use the base tag with no suffix.
     */
    public static void addLogEntry(LogSeverity severity, String message, String[] attachmentPaths) {
        addLogEntry(null, severity, message, attachmentPaths);
    }

    public static void addLogEntry(String tag, LogSeverity severity, String message, String[] attachmentPaths) {

        // Filtering happens before the permit is requested, so below-level entries never wait on
        // the lock.
        if (severity.value() >= _currentLoggingLevel.value()) {
            //noinspection EmptyCatchBlock
            try {
                if (_mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS)) {

                    try {

                        // The entry is written first because its id names the attachment copies
                        // that follow.
                        String entryId = addLogEntryInternal(tag, severity, message, null);

                        if (attachmentPaths != null && attachmentPaths.length > 0) {

                            processAttachments(entryId, attachmentPaths);
                        }

                        // The size check comes after the attachments are copied, so they land in
                        // the same directory as their entry before any rotation moves it.
                        if (isLogFileReadyToArchive()) {
                            archiveLogInternal();
                        }
                    } finally {
                        _mutex.release();
                    }

                }
            } catch (InterruptedException e) {
                // The only cause of an interrupted exception would be for the thread to be unexpectedley interrupted.
                // At this point it may not be possible for anything to be done, so only the interrupt flag is restored.
                Thread.currentThread().interrupt();
            }

        }
    }

    /**
     * Overloads without a severity default to Error. All of them end in the five-argument form
     * below.
     */
    public static void logException(Throwable exception) {
        logException(LogSeverity.Error, exception);
    }

    public static void logException(String tag, Throwable exception) {
        logException(tag, LogSeverity.Error, exception);
    }

    public static void logException(Throwable exception, String logEntry) {
        logException(LogSeverity.Error, exception, logEntry, (String[]) null);
    }

    public static void logException(String tag, Throwable exception, String logEntry) {
        logException(tag, LogSeverity.Error, exception, logEntry, (String[]) null);
    }

    public static void logException(LogSeverity severity, Throwable exception) {
        logException(severity, exception, null, (String[]) null);
    }

    public static void logException(String tag, LogSeverity severity, Throwable exception) {
        logException(tag, severity, exception, null, (String[]) null);
    }

    public static void logException(LogSeverity severity, Throwable exception, String logEntry) {
        logException(severity, exception, logEntry, (String[]) null);
    }

    public static void logException(String tag, LogSeverity severity, Throwable exception, String logEntry) {
        logException(tag, severity, exception, logEntry, (String[]) null);
    }

    public static void logException(LogSeverity severity, Throwable exception, String logEntry, String attachmentPath) {
        logException(severity, exception, logEntry, new String[]{attachmentPath});
    }

    public static void logException(String tag, LogSeverity severity, Throwable exception, String logEntry, String attachmentPath) {
        logException(tag, severity, exception, logEntry, new String[]{attachmentPath});
    }

    public static void logException(Throwable exception, String logEntry, String attachmentPath) {
        logException(LogSeverity.Error, exception, logEntry, new String[]{attachmentPath});
    }

    public static void logException(String tag, Throwable exception, String logEntry, String attachmentPath) {
        logException(tag, LogSeverity.Error, exception, logEntry, new String[]{attachmentPath});
    }

    public static void logException(LogSeverity severity, Throwable exception, String logEntry, String[] attachmentPaths) {
        logException(null, severity, exception, logEntry, attachmentPaths);
    }

    public static void logException(String tag, LogSeverity severity, Throwable exception, String logEntry, String[] attachmentPaths) {
        // The null check runs before the level check, so a null exception is handled by Guard even
        // when the level would have filtered the entry.
        Guard.argumentNotNull(exception, "exceptionName");
        if (severity.value() >= _currentLoggingLevel.value()) {
            logExceptionInternal(tag, severity, exception, logEntry, attachmentPaths);
        }
    }

    public static void archiveLog() {

        //noinspection EmptyCatchBlock
        try {
            // If the permit isn't obtained within WaitTime, no rotation takes place and nothing is
            // logged.
            if (_mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS)) {
                try {
                    archiveLogInternal();
                } finally {
                    _mutex.release();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Takes no lock itself; every caller in this class runs it while holding _mutex.
     */
    public static void archiveLogInternal() {

        // Clearing the old archive first leaves the rename below with an empty target.
        if (getArchivedLogDirectory().exists()) {
            // The archive directory contents should be deleted and replaced.
            FileUtility.delete(getArchivedLogDirectory(), true);
        }

        // Log the fact we are rotating the log files
        addLogEntryInternal(null, LogSeverity.Information, "Archiving log file", null);

        // Close the log and attachment files.
        closeFiles();

        // By renaming the directory, we are moving the log itself and meta data files into the archive.
        getLogDirectory().renameTo(getArchivedLogDirectory());

        // Create a new log directory to hold further logging results.
        createLogDirectory();
    }

    /**
     * Note that when logEntry is given, the log file receives only that text. The flattened
     * exception and stack are not written to the file, though logcat still receives the exception
     * object.
     */
    private static void logExceptionInternal(String tag, LogSeverity severity, Throwable exception, String logEntry, String[] attachmentPaths) {

        try {
            if (_mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS)) {

                try {
                    // Newlines, carriage returns and tabs become four spaces so the whole
                    // exception stays on one tab-delimited row. For example, "IOException:
                    // disk\nfull" becomes "IOException: disk    full".
                    String message = exception.toString().replace("\n", "    ");
                    message = message.replace("\r", "    ");
                    message = message.replace("\t", "    ");

                    // build a list of all the stack levels
                    StackTraceElement[] innerStack = exception.getStackTrace();

                    // Each frame is appended with a four-space separator and not on a new line,
                    // keeping the row intact.
                    for (StackTraceElement sf : innerStack) {
                        message += "    at " + sf.toString();
                    }

                    // Only the direct cause is expanded; any deeper causes are not added.
                    if (exception.getCause() != null) {
                        // build the message in the inner stack trace.
                        message += "    Caused by: " + exception.getCause().toString();
                        StackTraceElement[] internalInnerStack = exception.getCause().getStackTrace();

                        for (StackTraceElement sf : internalInnerStack) {
                            message += "    at " + sf.toString();
                        }
                    }

                    String entryId = null;

                    if (StringUtility.isNullOrEmpty(logEntry)) {
                        entryId = addLogEntryInternal(tag, severity, String.format("Exception of type %s occurred: %s", exception.getClass().getName(), message),
                                exception);
                    } else {
                        entryId = addLogEntryInternal(tag, severity, logEntry, exception);
                    }

                    if (attachmentPaths != null && attachmentPaths.length != 0) {
                        processAttachments(entryId, attachmentPaths);
                    }

                    if (isLogFileReadyToArchive()) {
                        archiveLogInternal();
                    }
                } finally {
                    _mutex.release();
                }
            }
        } catch (InterruptedException e) {
            // Unlike addLogEntry, an interrupt here leaves a warning in logcat only, not in the
            // log file.
            writeToLogCat(tag, LogSeverity.Warning, "An error occurred while writing to the log.", e);
            Thread.currentThread().interrupt();
        }
    }

    private static void createLogDirectory() {

        // createDirectoryTree is used so that the user folder and Active are both created when
        // either is missing.
        if (!getLogDirectory().exists()) {
            FileUtility.createDirectoryTree(getLogDirectory());
        }
    }

    private static boolean isLogFileReadyToArchive() {

        File logDirectory = getLogDirectory();
        boolean result = false;

        if (logDirectory != null && logDirectory.exists()) {
            //
            // The log is ready to be archived once the main file is larger than the max size
            //
            File mainFile = new File(logDirectory, LogFileName);

            // The comparison is strictly greater: with a 200000 limit a 200000-byte file stays,
            // while 200001 bytes triggers rotation. length() counts only bytes the BufferedWriter
            // has already flushed to disk, so the check can lag behind buffered entries.
            if (mainFile.exists() && mainFile.length() > getMaxLogFileSize()) {

                result = true;
            }
        }

        return result;
    }

    /**
     * The returned id is what processAttachments uses to name the copied files and their metadata
     * lines.
     */
    private static String addLogEntryInternal(String tag, LogSeverity severity, String message, Throwable exception) {

        String result = getNextLogEntryId();
        writeLogEntry(tag, result, severity, message, exception);
        return result;
    }

    private static String getNextLogEntryId() {
        // A random UUID gives each entry a unique id without keeping a counter in the shared
        // state.
        return UUID.randomUUID().toString();
    }

    private static void writeLogEntry(String tag, String entryId, LogSeverity severity, String message, Throwable exception) {
        // Logcat is written even when the file writer can't be opened.
        writeToLogCat(tag, severity, message, exception);

        // openLogFile may return null; appendLineToFile then skips the write, and the next entry
        // tries to open the file again.
        if (_logFileWriter == null) {
            _logFileWriter = openLogFile(LogFileName);
        }

        appendLineToFile(_logFileWriter, createLogEntry(entryId, severity, DateTime.now(), message));
    }

    private static void writeToLogCat(String tag, LogSeverity severity, String message, Throwable exception) {
        String tagName = TagPrefix;

        if (tag == null || tag.length() == 0) {
            tagName = _tag;
        } else {
            tagName += tag;
        }

        // Error and Fatal map to Log.e, Warning to Log.w, and Information and StartUp to Log.i;
        // every other severity goes to Log.d.
        switch (severity) {
            case Error:
            case Fatal:
                Log.e(tagName, message, exception);
                break;
            case Warning:
                Log.w(tagName, message, exception);
                break;
            case Information:
            case StartUp:
                Log.i(tagName, message, exception);
                break;
            default:
                Log.d(tagName, message, exception);
                break;
        }
    }

    /**
     * Returns null on any failure instead of throwing, so a storage problem never interrupts the
     * caller.
     */
    private static BufferedWriter openLogFile(String fileName) {
        BufferedWriter result = null;

        //noinspection EmptyCatchBlock
        try {
            final File rootDirectory = getLogDirectory();

            if (!rootDirectory.exists()) {
                createLogDirectory();
            }

            if (rootDirectory.exists()) {
                File logFile = new File(rootDirectory, fileName);
                // Append mode lets writing continue in the existing file after closeFiles or a
                // user switch.
                result = new BufferedWriter(new FileWriter(logFile, true));
            }
        } catch (Throwable e) {
        }

        return result;
    }

    private static String createLogEntry(String entryId, LogSeverity logLevel, DateTime timeOfEntry, String message) {
        // Produces four tab-separated fields: entry id, local timestamp to the millisecond,
        // severity name, and message.
        return String.format("%s\t%s\t%s\t%s", entryId, timeOfEntry.toString("yyyy/MM/dd HH:mm:ss.SSS"), logLevel.toString(), message);
    }

    private static void appendLineToFile(BufferedWriter file, String line) {
        //noinspection EmptyCatchBlock
        try {
            if (file != null) {
                file.write(line);
                // newLine writes the platform line separator, which ends each row.
                file.newLine();
            }

        } catch (Throwable e) {
        }
    }

    private static void processAttachments(String entryId, String[] attachmentPaths) {

        // The array index is the counter even when files are skipped: paths [a, missing, c]
        // produce id.000 and id.002.
        for (int i = 0; i < attachmentPaths.length; i++) {

            final File attachment = new File(attachmentPaths[i]);

            if (attachment.exists()) {
                processAttachment(entryId, attachment, i);
            }
        }
    }

    private static void processAttachment(String entryId, File attachment, int counter) {
        //noinspection EmptyCatchBlock
        try {
            // The counter is zero-padded to three digits, so 7 becomes "<id>.007"; 1000 or more
            // simply prints more digits.
            String name = String.format("%1$s.%2$03d", entryId, counter);
            // When the copy throws, the metadata line below is skipped, so attachments.txt lists
            // only files that were actually copied.
            FileUtility.copy(attachment, new File(getLogDirectory(), name));
            writeAttachedFileEntry(entryId, attachment.getName(), name);

        } catch (IOException e) {
        }
    }

    private static void writeAttachedFileEntry(String entryId, String fileName, String attachedFileName) {

        if (_attachmentsFileWriter == null) {
            _attachmentsFileWriter = openLogFile(AttachmentsFileName);
        }

        // The three fields (entry id, original base name without directory, stored name) match the
        // three-part split in getLogEntryAttachments.
        appendLineToFile(_attachmentsFileWriter, String.format("%s\t%s\t%s", entryId, fileName, attachedFileName));
    }

    /**
     * The argument is opened as a file and read line by line. A path that isn't an existing
     * regular file yields an empty list, and read errors propagate to the caller.
     */
    public static List<LogEntryAttachment> getLogEntryAttachments(File logDirectory) throws IOException {
        List<LogEntryAttachment> result = new ArrayList<LogEntryAttachment>();

        if (logDirectory.isFile() && logDirectory.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(logDirectory));
                String line = reader.readLine();
                while (line != null) {
                    String[] parts = line.split("\t");

                    // Lines that don't split into exactly three fields are skipped; an original
                    // name containing a tab, for example, yields four parts and is ignored.
                    if (parts != null && parts.length == 3) {
                        LogEntryAttachment attachment = new LogEntryAttachment();

                        // Lines are written as: entry id, original file name, attached file name
                        attachment.setLogEntryId(parts[0]);
                        attachment.setOriginalFileName(parts[1]);
                        attachment.setAttachmentFileName(parts[2]);
                        result.add(attachment);
                    }

                    line = reader.readLine();
                }

            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

            return result;

        } else {
            return result;
        }
    }
}
