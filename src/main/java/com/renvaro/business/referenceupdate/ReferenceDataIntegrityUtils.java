package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.common.FileUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the working directory in step with the resource files, either one file at a time or
 * through a full rebuild.
 */
public class ReferenceDataIntegrityUtils {
	private static final String TAG = ReferenceDataIntegrityUtils.class.getSimpleName();

	private static final boolean MD5_VERIFICATION_ENABLED = true;

	// Determines whether the working directory is out of date wrt the actual resource files, copying across any
	// missing or changed files
	protected static boolean isDirectoryRefreshRequired() {
		Long startTime = System.currentTimeMillis();
		List<ReferenceUpdateFile> refDataResourceFiles = ResourceFileManager.getResourceFiles();

		// Create a map of the contents of the working directory
		HashMap<String, File> workingDirMap = new HashMap<String, File>();
		for(File oldFile : ResourceFileManager.getWorkingDirectory().listFiles()) {
			workingDirMap.put(oldFile.getName(), oldFile);
		}

		for(ReferenceUpdateFile refDataResourceFile : refDataResourceFiles) {
			// Look to see if the current resource file yet exists in the work dir.  If not, clearly we need a refresh
			File refDataResourceFileNotVersioned = new File(refDataResourceFile.getFileName());
			File existingWorkingDirFile = workingDirMap.get(refDataResourceFileNotVersioned.getName());

			boolean contentsMatch = true;
			if(existingWorkingDirFile == null) {
				contentsMatch = false;
			} else if(MD5_VERIFICATION_ENABLED) {
				// If the md5 sums don't match either, we need a refresh
				byte[] oldFileMessageDigest;
				byte[] newFileMessageDigest;
				// Both digests share this buffer. Its size only sets the read chunk, not the
				// result.
				byte[] buffer = new byte[8192];
				DigestInputStream dis = null;
				try {
					MessageDigest md = MessageDigest.getInstance("MD5");
					FileInputStream fis=new FileInputStream(existingWorkingDirFile);
					dis=new DigestInputStream(fis,md);
					while (dis.read(buffer) != -1) {
						// reading updates the digest
					}
					oldFileMessageDigest = md.digest();
					dis.close();
					
					File newFile = ResourceFileManager.getResourceFileName(refDataResourceFile);
					md = MessageDigest.getInstance("MD5");
					fis=new FileInputStream(newFile);
					dis=new DigestInputStream(fis,md); 
					while (dis.read(buffer) != -1) {
						// reading updates the digest
					}
					newFileMessageDigest = md.digest();
					dis.close();
	
					if(!Arrays.equals(oldFileMessageDigest, newFileMessageDigest)) {
						contentsMatch = false;
						EventLog.addLogEntry(LogSeverity.Warning, "Found file for " + refDataResourceFile.getFileName() + " but MD5 sum did not match");
	
					}
				} catch (Exception e) {
					contentsMatch = false;
					EventLog.addLogEntry(LogSeverity.Error, "Found file for " + refDataResourceFile.getFileName() + " but got exception " + e.getClass() + " and message " + e.getMessage());
				} finally {
					if (dis != null) {
						try {
							dis.close();
						} catch (IOException ignored) {
						}
					}
				}
			}

			if(!contentsMatch) {
				try {
					// bubble the *versioned* file, to the proper name expected by client code (i.e. non-versioned)
					File newFile = ResourceFileManager.getResourceFileName(refDataResourceFile);
					File unversionedFile = new File(ResourceFileManager.getWorkingDirectory(), refDataResourceFile.getFileName());
					EventLog.addLogEntry(LogSeverity.Trace, String.format("Copying %1$s (%2$s) from %3$s to %4$s", refDataResourceFile.getFileName(), refDataResourceFile.getVersion(), newFile, unversionedFile));
					FileUtility.copy(newFile, unversionedFile);
				}
				catch (Exception exc) {
					// The file could not be copied across individually, so a full refresh is required
					return true;
				}
			}
		}

		Long endTime = System.currentTimeMillis();
		EventLog.addLogEntry(LogSeverity.Information, "Checking ref data integrity took: " + (endTime - startTime) + "msec");
		// Every file either matched or was copied across individually, so no full refresh is
		// needed.
		return false;
	}

	/**
	 * Deletes the working directory and copies every resource file in. If a copy throws, only the
	 * files copied before it are present.
	 */
	protected static void refreshWorkingDirectory() throws IOException {
		Log.v(TAG, "Refreshing working directory...");
	
		// Copy the latest resource files to the working directory
		FileUtility.delete(ResourceFileManager.getWorkingDirectory(), true);
		ResourceFileManager.getWorkingDirectory().mkdir();
	
		List<ReferenceUpdateFile> detailsList = ResourceFileManager.getResourceFiles();
		for(ReferenceUpdateFile details: detailsList)
		{
			File resourceFile = ResourceFileManager.getResourceFileName(details);
			File workingFile = new File(ResourceFileManager.getWorkingDirectory(), details.getFileName());
	
			Log.v(TAG, String.format("Copying %1$s (%2$s) from %3$s to %4$s", details.getFileName(), details.getVersion(), resourceFile, workingFile));
			FileUtility.copy(resourceFile, workingFile);
		}
		Log.v(TAG, "Refresh completed.");
	}
}
