/*
 * Keeps the in-memory list of reference files and moves each file's status through an update run.
 * The list is built on first use from ResourceFileManager.getReferenceFileDetails, with every
 * status null. processUpdateManifest then marks entries Missing, AwaitingUpdate or NotRequired and
 * turns the rest into UpToDate; the download callbacks set Downloading, Downloaded or
 * UpdateFailed; processInstructionResults turns instruction outcomes into UpToDate, UpdateFailed,
 * NotRequiredInUse or removal. refreshWorkingDirectory then rebuilds the working directory from
 * the UpToDate resource files. The class also holds an ordered list of file filters and a static
 * flag for archive requests that a config change can switch back on.
 */
package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.config.ConfigSettingChangedEventObject;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.ConfigSettingsChangeListener;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;
import com.renvaro.common.FileUtility;
import com.renvaro.common.Function1;
import com.renvaro.common.ListUtility;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ReferenceFileDetails;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReferenceFileManager implements ConfigSettingsChangeListener {
	private static final String _debugTag = "1stTouch.ReferenceUpdate.ReferenceFileManager";
	private static final String _tag = "ReferenceUpdate.ReferenceFileManager";

	/**
	 * Guards lazy loading: set by populateReferenceFiles and cleared by
	 * wipeRefDataForTestPurposes.
	 */
	private boolean _filesLoaded;
	private ObservableCollection<ReferenceFile> _referenceFiles;
	/**
	 * Unmodifiable view over _referenceFiles, so later adds and removals show through it, but
	 * callers cannot change the list.
	 */
	private Collection<ReferenceFile> _readOnlyReferenceFiles;
	private List<ReferenceUpdateFileFilter> fileFilters;

	/**
	 * Static, so one value is shared by every instance even though its setter is an instance
	 * method.
	 */
	private static boolean archiveRequestsAllowed = true;

	/**
	 * The default rejection filter goes in first. Registering as a config listener is what lets
	 * onConfigSettingChanged reset the archive flag.
	 */
	public ReferenceFileManager() {
		fileFilters = new ArrayList<ReferenceUpdateFileFilter>();
		fileFilters.add(new DefaultRejectionFileFilter());
		ConfigSettings.getInstance().registerConfigSettingsChangedListener(this);
	}

	public Collection<ReferenceFile> getReferenceFiles() {
		if(!_filesLoaded)
			populateReferenceFiles();
		return _readOnlyReferenceFiles;
	}
	
	/**
	 * Order matters: each item is applied in sequence, and only afterwards are untouched entries
	 * marked UpToDate. A file added here gets Missing and an updated one gets AwaitingUpdate, so
	 * neither is caught by that final pass.
	 */
	void processUpdateManifest(List<ManifestItem> manifest)
	{
		if(!_filesLoaded)
			populateReferenceFiles();
		
		for (ManifestItem manifestItem: manifest)
		{
			// Any action other than Add, Update or Delete has no case and is passed over.
			switch(manifestItem.getAction())
			{
				case Add:
					addReferenceFile(manifestItem);
					break;
				case Update:
					setFileAsOutOfDate(manifestItem);
					break;
				case Delete:
					setItemState(manifestItem, ReferenceFileUpdateStatus.NotRequired);
					break;
			}
		}

	    // As part of processing the update manifest, (and starting the updating process), make sure all files that are
	    // up to date are marked as such.
	    for (ReferenceFile file : _referenceFiles) {
	        // Covers the null status that every freshly loaded entry starts with.
	        if (file.getStatus() == null || file.getStatus() == ReferenceFileUpdateStatus.Unknown)
	            file.setStatus(ReferenceFileUpdateStatus.UpToDate);
	    }
	}
	
	/**
	 * Lists resource files first, then database files, then launch widget files. Entries are not
	 * deduplicated across the three lists.
	 */
	public List<ReferenceUpdateFile> getFilesOnDevice() {
		List<ReferenceUpdateFile> resourceFiles = ResourceFileManager.getResourceFiles();
		List<ReferenceUpdateFile> databaseFiles = ResourceFileManager.getDatabaseFiles();
		List<ReferenceUpdateFile> launchWidgetFiles = ResourceFileManager.getLaunchWidgetFiles();
		
		// Guard expensive operations with level check
		if(EventLog.getCurrentLoggingLevel().value() > LogSeverity.Trace.value()) {
			Log.v(_debugTag, ApplicationBase.getGlobalContext().getString(R.string.business_current_resource_files));
			for(ReferenceUpdateFile file : resourceFiles) {
				Log.v(_debugTag, ApplicationBase.getGlobalContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
			}
			Log.v(_debugTag, ApplicationBase.getGlobalContext().getString(R.string.business_current_database_files));
			for(ReferenceUpdateFile file : databaseFiles) {
				Log.v(_debugTag, ApplicationBase.getGlobalContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
			}
			Log.v(_debugTag, ApplicationBase.getGlobalContext().getString(R.string.business_current_launch_widget_files));
			for(ReferenceUpdateFile file : launchWidgetFiles) {
				Log.v(_debugTag, ApplicationBase.getGlobalContext().getString(R.string.business_versioned_file_name, file.getFileName(), file.getVersion()));
			}
		}
		
		// Sized up front to the combined count of the three lists.
		ArrayList<ReferenceUpdateFile> result = new ArrayList<ReferenceUpdateFile>(resourceFiles.size() + databaseFiles.size() + launchWidgetFiles.size());
		result.addAll(resourceFiles);
		result.addAll(databaseFiles);
		result.addAll(launchWidgetFiles);
		return result;
	}

	/**
	 * Each download callback maps to setItemState with a fixed status, and so uses the same name
	 * and version matching.
	 */
	void fileDownloading(ManifestItem manifestItem, double progress) {
		setItemState(manifestItem, ReferenceFileUpdateStatus.Downloading);
	}

	void fileDownloaded(ManifestItem manifestItem) {
		setItemState(manifestItem, ReferenceFileUpdateStatus.Downloaded);
	}

	void fileDownloadFailed(ManifestItem manifestItem) {
		setItemState(manifestItem, ReferenceFileUpdateStatus.UpdateFailed);
	}
	
	/**
	 * Results whose file name matches no entry, even after the versioned-name fallbacks in
	 * findFile, are skipped.
	 */
	void processInstructionResults(List<UpdateInstructionResult> instructionResults) throws FileNotFoundException {
		for(UpdateInstructionResult uir : instructionResults) {
			ReferenceFile file = findFile(uir.getFileName());
			if(file == null)
				continue;
			
			processInstruction(file, uir);
		}
	}
	
	/**
	 * Deletes and recreates the working directory, then copies only entries that are both UpToDate
	 * and of type Resource into it under their plain name. The directory listing is logged before
	 * and after.
	 */
	void refreshWorkingDirectory() throws IOException {
		Log.v(_debugTag, "Replacing working directory...");

		// Log the working directory contents before replacing it
		EventLog.addLogEntry(LogSeverity.Information, "Replacing working directory via delete & mkdir");
		if(ResourceFileManager.getWorkingDirectory().exists()) {
			EventLog.addLogEntry(LogSeverity.Information, "Working directory exists, content as follows: ");
			File[] oldFileContents = ResourceFileManager.getWorkingDirectory().listFiles();
			if(oldFileContents == null) {
				EventLog.addLogEntry(LogSeverity.Information, "Working directory content was null");
			} else {
				for (File oldFile : oldFileContents) {
					EventLog.addLogEntry(LogSeverity.Information, "Working dir old file: " + oldFile.getName());
				}
			}
		} else {
			EventLog.addLogEntry(LogSeverity.Information, "Working directory does not exist!");
		}

		// The delete and mkdir outcomes are only logged; the method carries on either way.
		boolean deleted = FileUtility.delete(ResourceFileManager.getWorkingDirectory(), true);
		boolean created = ResourceFileManager.getWorkingDirectory().mkdir();

		EventLog.addLogEntry(LogSeverity.Information, "Attempt to remake directory resulted in deletion: " + deleted + " and remake " + created);

		// Checks the list itself rather than _filesLoaded. Both are set together in
		// populateReferenceFiles and cleared together in the wipe method.
		if(_referenceFiles == null)
			populateReferenceFiles();
		
		for (ReferenceFile refFile : _referenceFiles) {
			
			Log.v(_debugTag, String.format("Processing file %1$s (type=%2$s, status=%3$s)", 
					refFile.getName(), (refFile.getFileType() == null ? "" : refFile.getFileType().name()), (refFile.getStatus() == null ? "" : refFile.getStatus().name()) ));
			
			// Only up to date resource files are copied to the working directory
			if(refFile.getStatus() == ReferenceFileUpdateStatus.UpToDate && refFile.getFileType() == FileType.Resource) {				
				File resourceFile = ResourceFileManager.getResourceFileName(refFile.getName());
				File workingFile = new File(ResourceFileManager.getWorkingDirectory(), refFile.getName());
				
				EventLog.addLogEntry(LogSeverity.Trace, "Copying file " + resourceFile + " to " + workingFile);
				FileUtility.copy(resourceFile, workingFile);
				Log.v(_debugTag, "File copied");
			} else {
				EventLog.addLogEntry(LogSeverity.Trace, "Ignoring file " + refFile.getName() + " because status is " + refFile.getStatus() + " or type is " + refFile.getFileType());
				Log.v(_debugTag, "Ignoring file");
			}
		}

		// Log the working directory contents after the update
		if(ResourceFileManager.getWorkingDirectory().exists()) {
			EventLog.addLogEntry(LogSeverity.Information, "Post-update working directory exists, content as follows: ");
			File[] oldFileContents = ResourceFileManager.getWorkingDirectory().listFiles();
			if(oldFileContents == null) {
				EventLog.addLogEntry(LogSeverity.Information, "Post-update working directory content was null");
			} else {
				for (File oldFile : oldFileContents) {
					EventLog.addLogEntry(LogSeverity.Information, "Working dir new file: " + oldFile.getName());
				}
			}
		} else {
			EventLog.addLogEntry(LogSeverity.Information, "Post-update working directory does not exist!");
		}

	}

	/**
	 * Replaces any previous list, and with it the read-only view, so callers holding the old view
	 * keep seeing the old entries.
	 */
	private void populateReferenceFiles() {
		List<ReferenceFileDetails> referenceFileDetails = ResourceFileManager.getReferenceFileDetails();
		_referenceFiles = new ObservableCollection<ReferenceFile>();
		
		for (ReferenceFileDetails file: referenceFileDetails)
			_referenceFiles.add(new ReferenceFile(file.getFileName(), file.getVersion(), file.getFileType(), file.getLastModifiedAt()));

		_readOnlyReferenceFiles = Collections.unmodifiableCollection(_referenceFiles);
		_filesLoaded = true;
	}

	/**
	 * With no version, every entry whose name equals the version-stripped file name, ignoring
	 * case, is marked, except NotRequired ones. With a version, only the first entry matching both
	 * name and version is marked, and NotRequiredInUse entries are also skipped.
	 */
	private void setFileAsOutOfDate(ManifestItem manifestItem) {
		if (StringUtility.isNullOrEmpty(manifestItem.getVersion())) {
			String strippedFileName = ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName());
			for (ReferenceFile refFile: _referenceFiles)
				if (refFile.getName().equalsIgnoreCase(strippedFileName) && refFile.getStatus() != ReferenceFileUpdateStatus.NotRequired) {
					refFile.setStatus(ReferenceFileUpdateStatus.AwaitingUpdate);
				}
		} else {
			ReferenceFile file = findFile(manifestItem.getName(), manifestItem.getVersion());
			if (file != null && file.getStatus() != ReferenceFileUpdateStatus.NotRequired && file.getStatus() != ReferenceFileUpdateStatus.NotRequiredInUse)
				file.setStatus(ReferenceFileUpdateStatus.AwaitingUpdate);
		}
	}

	/**
	 * Returns the first match, ignoring case. A null or empty version matches on name alone, which
	 * is how setItemState's fallback and version-less binary items find their entry.
	 */
	private ReferenceFile findFile(final String name, final String version) {
		if (StringUtility.isNullOrEmpty(version))
			return ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>(){
				@Override
				public Boolean execute(ReferenceFile val) {
					return val.getName().equalsIgnoreCase(name);
				}
			});
		else
			return ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>(){
				@Override
				public Boolean execute(ReferenceFile val) {
					return val.getName().equalsIgnoreCase(name) && val.getVersion().equalsIgnoreCase(version);
				}
			});
	}

	/**
	 * Tries the full name first. If that fails and the name is in versioned form, it tries the
	 * stripped name with its version, and then the stripped name alone.
	 */
	private ReferenceFile findFile(final String fileName) {
		// Try using the file name as supplied
		ReferenceFile foundFile = ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>(){
			@Override
			public Boolean execute(ReferenceFile val) {
				return val.getName().equalsIgnoreCase(fileName);
			}
		});
		// If that fails try finding the file by its name without the version.
		if (foundFile == null && ResourceFileManager.isValidVersionedFileName(fileName)) {
			final String version = ResourceFileManager.getVersionFromVersionedFileName(fileName);
			final String strippedFileName = ResourceFileManager.getFileNameWithoutVersion(fileName);
			foundFile = findFile(strippedFileName, version);
			if (foundFile == null) {
				foundFile = ListUtility.firstOrDefault(_referenceFiles, new Function1<ReferenceFile, Boolean>(){
					@Override
					public Boolean execute(ReferenceFile val) {
						return val.getName().equalsIgnoreCase(strippedFileName);
					}
				});
			}
		}
		return foundFile;
	}	

	/**
	 * No existing entry is checked, so a second Add for the same name appends another entry, and
	 * lookups then return the first one.
	 */
	private void addReferenceFile(ManifestItem manifestItem) {
		ensureRawFileName(manifestItem);
		ReferenceFile newFile = new ReferenceFile(manifestItem.getName(), manifestItem.getVersion(), manifestItem.getFileType(), null);
		newFile.setStatus(ReferenceFileUpdateStatus.Missing);
		_referenceFiles.add(newFile);
	}
	
	/**
	 * Changes the manifest item in place, and only when its name is null or empty. Binary and
	 * Archive items keep the whole file name with an empty version. Other types are split into a
	 * stripped name and a version.
	 */
	private static void ensureRawFileName(ManifestItem manifestItem) {
		if (StringUtility.isNullOrEmpty(manifestItem.getName())) {
			if (manifestItem.getFileType() == FileType.Binary || manifestItem.getFileType() == FileType.Archive) {
				manifestItem.setName(manifestItem.getFileName());
				manifestItem.setVersion("");
			} else {
				manifestItem.setName(ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName()));
				manifestItem.setVersion(ResourceFileManager.getVersionFromVersionedFileName(manifestItem.getFileName()));
			}
		}
	}

	/**
	 * Tries an exact name and version match first, then a name-only match. When neither exists the
	 * status change is dropped.
	 */
	private void setItemState(ManifestItem manifestItem, ReferenceFileUpdateStatus status) {
		ensureRawFileName(manifestItem);
		ReferenceFile manifestOrigin = findFile(manifestItem.getName(), manifestItem.getVersion());
		if(manifestOrigin == null) {
		    ReferenceFile fallbackFile = findFile(manifestItem.getName(),"");
		    if(fallbackFile != null) {
		        fallbackFile.setStatus(status);
		    }
		} else {	
	        manifestOrigin.setStatus(status);
		}
	}
	
	/**
	 * Only two cases act. A Downloaded file becomes UpToDate or UpdateFailed after a
	 * deleteforreplace or move instruction. A NotRequired file is removed from the list after a
	 * successful delete, or becomes NotRequiredInUse if the delete fails. Any other status or
	 * instruction leaves the file unchanged.
	 */
	private void processInstruction(ReferenceFile file, UpdateInstructionResult uir) throws FileNotFoundException {
		if(file.getStatus() == ReferenceFileUpdateStatus.Downloaded) {
			if("deleteforreplace".equals(uir.getInstructionName()) ||
					"move".equals(uir.getInstructionName()))
			{
				if(uir.getResult() == InstructionResult.Succeeded) {
					file.setStatus(ReferenceFileUpdateStatus.UpToDate);
					// Refreshes version and timestamp from disk, so the entry reflects the file
					// now installed rather than the old one.
					updateReferenceFileDetails(file);
				} else {					
					file.setStatus(ReferenceFileUpdateStatus.UpdateFailed);
				}
			}
		} else if(file.getStatus() == ReferenceFileUpdateStatus.NotRequired) {
			if("delete".equals(uir.getInstructionName())) {
				if(uir.getResult() == InstructionResult.Succeeded) {
					_referenceFiles.remove(file);
				} else {
					file.setStatus(ReferenceFileUpdateStatus.NotRequiredInUse);
				}
			}
		}
	}
	
	/**
	 * Binary files are skipped, and a null details result leaves the entry unchanged. Otherwise it
	 * copies the on-disk last-modified time and version.
	 */
	private void updateReferenceFileDetails(ReferenceFile file) throws FileNotFoundException {
		ReferenceFileDetails newDetails = null;
		if (file.getFileType() != FileType.Binary)
			newDetails = ResourceFileManager.getReferenceFileDetails(file.getName(), file.getFileType());
		if (newDetails == null)
			return;
		file.setLastModifiedAt(newDetails.getLastModifiedAt());
		file.setVersion(newDetails.getVersion());
	}

	/**
	 * Set whether requests to archive are allowed.
	 * 
	 * @param value true if requests are allowed otherwise false.
	 */
	public void setArchiveRequestsAllowed(boolean value) {
		// Writes the static field, so every instance and the static getter see the change.
		archiveRequestsAllowed = value;
	}
	
	/**
	 * Get whether requests to archive are allowed.
	 * 
	 * @return true if requests are allowed otherwise false.
	 */
	public static boolean isArchiveRequestsAllowed() {
		return archiveRequestsAllowed;
	}

	/**
	 * See {@link ReferenceUpdateFileFilter}
	 * @param filter the filter to add
	 */
	public void addReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
		// Filters are kept in insertion order after the default rejection filter, unless that
		// filter is removed.
		fileFilters.add(filter);
	}
	
	/**
	 * See {@link ReferenceUpdateFileFilter}
	 * @param filter the filter to remove
	 */
	public void removeReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
		fileFilters.remove(filter);
	}
	
	public List<ReferenceUpdateFileFilter> getFileFilters() {
		// Returns the live list, so changes made by callers alter this manager's filters.
		return fileFilters;
	}
	
	@Override
	public void onConfigSettingChanged(ConfigSettingChangedEventObject event) {
		// Only the "LastDiscoveryService" setting matters here, and it can only switch requests
		// back on.
		if( event.getSettingName().equals("LastDiscoveryService") ) {
			ReferenceFileManager.this.setArchiveRequestsAllowed(true);
		}			
	}

	/**
	 * A test method to delete all reference data files from the resource, database and working directories.
	 */
	public void wipeRefDataForTestPurposes() {
		// Wipe sensible areas of reference data.
		File tempRefDir = ResourceFileManager.getResourceDirectory();
		// Only direct children are deleted, and their results are ignored. A non-empty
		// subdirectory survives, because File.delete cannot remove it.
		File[] tempFiles;
		if (tempRefDir.exists()) {
			tempFiles = tempRefDir.listFiles();
			for (File tmp : tempFiles) {
				tmp.delete();
			}
		}

		tempRefDir = ResourceFileManager.getDatabaseDirectory();
		if (tempRefDir.exists()) {
			tempFiles = tempRefDir.listFiles();
			for (File tmp : tempFiles) {
				tmp.delete();
			}
		}

		tempRefDir = ResourceFileManager.getWorkingDirectory();
		if (tempRefDir.exists()) {
			tempFiles = tempRefDir.listFiles();
			for (File tmp : tempFiles) {
				tmp.delete();
			}
		}

		// Will need to repopulate, next time we access it.
		_filesLoaded = false;
		// Clearing the list and the flag makes the next getReferenceFiles or processUpdateManifest
		// reload from disk. ResourceFileManager is told to rescan its own list too.
		_referenceFiles = null;
		_readOnlyReferenceFiles = null;
		ResourceFileManager.refreshResourceFileList();
	}
	
	/**
	 * Accepts every type. It rejects Database files ending in .sdf, and .dll and .formula files of
	 * any type. The extension must include the dot and be non-null. For example, ".DLL" is
	 * rejected, while a Resource file ending in ".sdf" is not.
	 */
	private class DefaultRejectionFileFilter extends ReferenceUpdateFileFilter {
		@Override
		public boolean isAcceptFilter() {
			return false;
		}

		@Override
		public boolean isRejectFilter() {
			return true;
		}

		@Override
		public boolean acceptsType(FileType fileType, String extension) {
			return true;
		}

		@Override
		public boolean rejectsType(FileType fileType, String extension) {
			if ((fileType == FileType.Database) && extension.equalsIgnoreCase(".sdf"))
				return true;
			else if (extension.equalsIgnoreCase(".dll"))
				return true;
			else if (extension.equalsIgnoreCase(".formula"))
				return true;
			else
				return false;
		}
	}
}
