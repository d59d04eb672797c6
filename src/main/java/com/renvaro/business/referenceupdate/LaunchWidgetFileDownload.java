/*
 * Downloads launch widget files into the shared downloads directory under the manifest's file
 * name, beside a .checksum file. After a download, postDownload stores the manifest checksum, so
 * on resume isItemDownloaded accepts a matching checksum as complete; a mismatch deletes both
 * files so the download starts again. Adding moves the downloaded file into the launch widget
 * directory; updating first removes the existing file, looked up by the version-free name, and
 * then adds.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

/**
 * FileDownload class for launch widgets<br/>
 * Tracks file differently to other files by grouping versions of the same file together so that older versions get overwritten/deleted
 */
public class LaunchWidgetFileDownload extends FileDownload {

	private File _downloadFile;
	private File _checksumFile;

	public LaunchWidgetFileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState currentState) {

		super(manifestItem, currentState);

		// Both paths are checked here, so a manifest name that escapes the downloads directory
		// makes the constructor throw IllegalArgumentException.
		_downloadFile = getFileInDirectory(ReferenceUpdate.getDownloadsDirectory(), getManifestItem().getFileName());
		_checksumFile = getFileInDirectory(ReferenceUpdate.getDownloadsDirectory(), StringUtility.concat(getManifestItem().getFileName(), ".checksum"));
	}

	/**
	 * Same canonical-path containment check as FileUpdater's, but failures are reported as
	 * unchecked IllegalArgumentException.
	 */
	private static File getFileInDirectory(File directory, String name) {

		File file = new File(directory, name);
		try {
			String directoryPath = directory.getCanonicalPath();
			if (!directoryPath.endsWith(File.separator)) {
				directoryPath += File.separator;
			}
			if (file.getCanonicalPath().startsWith(directoryPath)) {
				return file;
			}
		} catch (IOException exception) {
			throw new IllegalArgumentException(exception);
		}
		throw new IllegalArgumentException("File name is outside of directory: " + name);
	}

	@Override
	protected File getDownloadFile() throws IOException {

		return _downloadFile;
	}

	@Override
	protected String getFileName() throws IOException {

		// Versions of one widget share this version-free name, so a newer download replaces the
		// older file.
		return ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName());
	}

	@Override
	protected boolean isItemDownloaded() throws NoSuchAlgorithmException, IOException {
		boolean isDownloaded = false;
		if (_checksumFile.exists()) {
			String checksum = FileUtility.readAllText(_checksumFile);
			// A matching stored checksum counts the item as downloaded and reports its full
			// transport size as progress.
			if (checksum.equals(getManifestItem().getChecksum())) {
				onDataDownloaded(getManifestItem().getTransportSize());
				isDownloaded = true;
			} else {
				// Stored checksum does not match the manifest
				_checksumFile.delete();
				_downloadFile.delete();
			}
		} else {
			// Without a stored checksum, the base class decides.
			isDownloaded = super.isItemDownloaded();
		}
		return isDownloaded;

	}

	@Override
	protected String getVersion() throws IOException {

		return ResourceFileManager.getLaunchWidgetFileVersion(getFileName());
	}

	@Override
	protected File getTargetFilePath() throws IOException {

		return getFileInDirectory(ResourceFileManager.getLaunchWidgetDirectory(), getManifestItem().getFileName());
	}

	@Override
	protected File getExistingFilePath() throws IOException {

		return ResourceFileManager.getLaunchWidgetFileName(ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName()));
	}

	@Override
	protected void postDownload() throws IOException {
		// Written only once, so the stored value stays the one from the manifest that was
		// downloaded.
		if (!_checksumFile.exists()) {
			// Keep copy of checksum back from the manifest so we can compare on to download complete on resume
			FileUtility.writeAllText(_checksumFile, getManifestItem().getChecksum());
		}
	}

	@Override
	protected void writeAddInstruction(Writer writer) throws IOException {

		writer.write(createBinaryInstruction("move", _downloadFile, getTargetFilePath()));
	}

	@Override
	protected void writeUpdateInstruction(Writer writer) throws IOException {

		// The existing file is deleted before the move, so both steps run in that order.
		writer.write(createUnaryInstruction("deleteforreplace", getExistingFilePath()));
		writeAddInstruction(writer);
	}
}
