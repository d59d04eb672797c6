/*
 * Moves archived event-log files off the device in two ways. uploadLog gzips each archived file,
 * sends it as an UploadLogCommsRequest through CommsScheduler and deletes it, then uploads the
 * attachments listed in attachments.txt in the active log directory. emailLog copies the archived
 * files into a freshly recreated external-storage folder and starts an ACTION_SEND_MULTIPLE intent
 * carrying FileProvider URIs for them. Upload failures surface as UploadLogFailedException, while
 * emailing failures are shown to the user as a long Toast.
 */
package com.renvaro.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.comms.AddLogEntryAttachmentCommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.UploadLogCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.common.GZip;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.LogEntryAttachment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class LogUploader {

	/**
	 * Folder under external storage that is wiped and refilled on every emailLog call.
	 */
	private static final String _externalLogDirectoryName = "1stTouchLogs";
	private static final String _debugTag = "1stTouch.LogUploader";

	/**
	 * A failure on any file stops the loop by throwing, so that file and all later ones stay on
	 * disk for the next call.
	 */
	public static void uploadLog() throws UploadLogFailedException {
		uploadLog(EventLog.getArchivedLogDirectory());
	}

	public static void emailLog(Context context, String[] to, String subject, String body) {
		try {
			File[] attachmentFiles = LogUploader.getLogFilesForSending();
			// An empty archive shows a no-files toast rather than opening a mail app with nothing
			// attached.
			if (attachmentFiles == null || attachmentFiles.length == 0) {
				Toast.makeText(context, context.getString(R.string.error_emailing_logs_no_files), Toast.LENGTH_LONG).show();
			} else {
				LogUploader.emailLogFiles(context, to, subject, body, attachmentFiles);
			}
		} catch (IOException e) {
			// IOExceptions come from copying to external storage, and their message is inserted
			// into the error string.
			String text = context.getString(R.string.error_emailing_logs, e.getMessage());
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing when the directory is missing. Log files are uploaded before attachments, which
	 * EventLog keeps in the active log directory.
	 */
	private static void uploadLog(File directory) throws UploadLogFailedException {
		if (directory.isDirectory() && directory.exists()) {
			uploadLogFiles(directory);
			uploadAttachments(EventLog.getLogDirectory());
		}
	}

	private static void uploadLogFiles(File directory) throws UploadLogFailedException {
		File[] logFiles = directory.listFiles();
		// Sorts newest first: file2 is compared against file1, so files modified at 200 and 100
		// upload in the order 200, then 100.
		Arrays.sort(logFiles, new Comparator<File>() {
			public int compare(File file1, File file2) {
				return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
			}
		});

		for (File logFile : logFiles) {
			String message = String.format("Uploading log file '%s'", logFile.getPath());
			Log.i(_debugTag, message);

			uploadLogFile(logFile);
			String deleteMessage = String.format("Deleting log file '%s'", logFile.getPath());
			Log.i(_debugTag, deleteMessage);

			// Deletion happens only after uploadLogFile has returned without throwing, so a failed
			// upload never loses the file.
			logFile.delete();
		}
	}

	private static void uploadLogFile(File logFile) throws UploadLogFailedException {
		// Compression runs before any request is created, so a read failure throws without
		// anything needing to be closed.
		byte[] compressedLog = getCompressedLogData(logFile);

		UploadLogCommsRequest clientRequest = null;
		try {
			clientRequest = new UploadLogCommsRequest(ServiceLocator.Instance.getEnvironment(),
				EventLog.getCurrentUser(), compressedLog);
			CommsScheduler.Instance.send(clientRequest, 3);
			String errorMessage;
			if (!clientRequest.getSucceeded()) {
				Throwable exception = clientRequest.getException();
				// A failed request with no recorded exception still produces a message, using the
				// text "No exception".
				errorMessage = (exception == null) ? "No exception" : exception.getMessage();
				String uploadErrorMessage = ApplicationBase.getGlobalContext().getString(R.string.error_uploading_log, errorMessage);
				throw new UploadLogFailedException(uploadErrorMessage, clientRequest.getException());
			}
		} finally {
			// The null check covers a constructor that throws; otherwise the request is closed on
			// both success and failure.
			if (clientRequest != null) {
				clientRequest.close();
			}
		}
	}

	private static byte[] getCompressedLogData(File logFile) throws UploadLogFailedException {
		try {
			return GZip.compressFile(logFile).toByteArray();
		} catch (IOException e) {
			String fullMessage = ApplicationBase.getGlobalContext().getString(R.string.error_getting_log_data, e.getMessage());
			throw new UploadLogFailedException(fullMessage, e);
		}
	}

	private static void uploadAttachments(File directory) throws UploadLogFailedException {
		// uploadLog passes the active log directory here, not the archived one, because that is
		// where the attachment index is kept.
		File file = new File(directory, "attachments.txt");
		try {
			List<LogEntryAttachment> attachments = EventLog.getLogEntryAttachments(file);
			for (LogEntryAttachment attachment : attachments) {
				uploadAttachment(attachment.getLogEntryId(), attachment.getAttachmentFileName(), attachment.getOriginalFileName());
			}
		} catch (IOException e) {
			String fullMessage = ApplicationBase.getGlobalContext().getString(R.string.error_uploading_log_attachments, e.getMessage());
			throw new UploadLogFailedException(fullMessage, e);
		}
	}

	private static void uploadAttachment(String logEntryId, String attachmentFileName, String originalFileName) throws IOException {
		// The whole file is read into memory; it is stored under attachmentFileName but sent under
		// originalFileName.
		byte[] fileBytes = FileUtility.readAllBytes(new File(EventLog.getLogDirectory(), attachmentFileName));
		AddLogEntryAttachmentCommsRequest addRequest = null;
		try {
			addRequest = new AddLogEntryAttachmentCommsRequest(logEntryId, originalFileName, fileBytes);
			// Uses the single-argument send, unlike log uploads, which pass an extra argument of
			// 3.
			CommsScheduler.Instance.send(addRequest);
			if (!addRequest.getSucceeded()) {
				throw new IOException(String.format("Uploading attachment '%s' failed", originalFileName));
			}
		} finally {
			if (addRequest != null) {
				addRequest.close();
			}
		}
	}

	private static File[] getLogFilesForSending() throws IOException {
		File[] logFiles = getLogFilesToEmail();
		// An empty array is returned as is, and the external folder is left untouched.
		if (logFiles.length > 0) {
			logFiles = LogUploader.copyFilesToExternalStorage(logFiles);
		}
		return logFiles;
	}

	private static File[] copyFilesToExternalStorage(File[] filesToCopy) throws IOException {
		List<File> files = new ArrayList<File>();
		File externalDir = getExternalLogsDirectory();
		// Removes copies from an earlier send so that stale files are not attached again.
		if (externalDir.exists()) {
			FileUtility.delete(externalDir, true);
		}
		externalDir.mkdir();
		for (File source : filesToCopy) {
			// Each copy keeps its source's file name inside the external folder.
			File dest = new File(externalDir, source.getName());
			FileUtility.copy(source, dest);
			files.add(dest);
		}
		return files.toArray(new File[files.size()]);
	}

	private static File getExternalLogsDirectory() {
		// The result has the form <external storage root>/1stTouchLogs/.
		return new File(Environment.getExternalStorageDirectory() + "/" + _externalLogDirectoryName + "/");
	}

	private static File[] getLogFilesToEmail() {
		File directory = EventLog.getArchivedLogDirectory();
		File[] files = null;
		// A missing archive directory yields an empty array rather than null.
		if (directory != null && directory.exists()) {
			files = directory.listFiles();
		} else {
			files = new File[0];
		}
		return files;
	}

	private static void emailLogFiles(Context context, String to[], String subject, String body, File[] attachmentFiles) {
		Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
		email.setType("text/plain");

		// Recipients are added only when some are given; otherwise the mail app leaves the To
		// field empty.
		if (to != null && to.length > 0) {
			email.putExtra(Intent.EXTRA_EMAIL, to);
		}

		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);

		ArrayList<Uri> attachments = new ArrayList<Uri>();
		for (File file : attachmentFiles) {
			file.setReadable(true);
			// The authority is the package name plus ".provider"; FileProvider.getUriForFile
			// throws IllegalArgumentException unless a matching provider covering this path is
			// declared in the manifest.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", file);
			attachments.add(uri);
		}
		
		// All attachment URIs go in one EXTRA_STREAM list, as ACTION_SEND_MULTIPLE requires.
		email.putParcelableArrayListExtra(Intent.EXTRA_STREAM,attachments);
		context.startActivity(email);
	}

}
