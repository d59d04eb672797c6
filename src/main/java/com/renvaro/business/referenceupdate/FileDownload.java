/*
 * Fetches one reference-data item from the server into local storage and later writes the
 * instruction that installs it. The static create factory picks a subclass by the item's file
 * type. Callers then run get, which keeps an existing local file whose size and hash match the
 * manifest, or else downloads the item. Items above 128k transport size arrive as equal-sized
 * blocks appended to a resumable part file; smaller ones arrive in a single request. Compressed
 * payloads are gunzipped and checked against the manifest checksum before they are kept, and every
 * transferred byte count is added to one running total that is passed on to registered listeners.
 */
package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.DownloadReferenceDataItemCommsRequest;
import com.renvaro.business.comms.DownloadReferenceDataItemPartCommsRequest;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.GZip;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ArchiveManifestItem;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

/**
 * Implements DataDownloadedEventListener so another download source can feed its byte counts into
 * this object's total and listeners.
 */
abstract class FileDownload extends FileAction implements Closeable,
		DataDownloadedEventListener {

	// 128k
	private static final int _maxDownloadBlockSize = 128 * 1024;

	// Fields...
	private int _bytesDownloaded;
	/**
	 * Set by the first call to close so later calls do nothing.
	 */
	private boolean _closed = false;
	private FileUpdater _fileUpdater;
	/**
	 * Set when the server reports the item no longer exists; writeInstruction then writes nothing
	 * for this item.
	 */
	private boolean _itemDeleted;
	/**
	 * Receives each byte-count increment that onDataDownloaded adds to the total.
	 */
	private DataDownloadedEventListenerSupport _listenerSupport = new DataDownloadedEventListenerSupport();

	// Constructors...
	protected FileDownload(ManifestItem fileInfo,
			ReferenceUpdateRetrievalState retrievalState) {
		super(fileInfo, retrievalState);
	}

	// Events...
	public void registerDataDownloadedListener(
			DataDownloadedEventListener listener) {
		_listenerSupport.registerListener(listener);
	}

	public void unregisterDataDownloadedListener(
			DataDownloadedEventListener listener) {
		_listenerSupport.unregisterListener(listener);
	}

	// Methods...
	protected abstract File getDownloadFile() throws IOException;

	public float getPercentDownloaded() {
		// Progress is measured against transport size, the bytes sent on the wire, because every
		// increment counts transferred bytes; 65,536 of 262,144 gives 25.0. A zero transport size
		// gives NaN or infinity from the float division instead of an exception.
		float percentDownload = ((100.0f * getBytesDownloaded()) / getManifestItem()
				.getTransportSize());

		return percentDownload;
	}

	public int getBytesDownloaded() {
		return _bytesDownloaded;
	}

	// Creates the download matching the file type of the item
	static FileDownload create(ManifestItem itemInfo,
			ReferenceUpdateRetrievalState retrievalState) {
		// Binary items are rejected outright, and each other known type maps to its own subclass.
		if (itemInfo.getFileType() == FileType.Binary) {
			throw new IllegalArgumentException(
					"Cannot create FileDownload: Binary FileType is not supported");
		}

		if (itemInfo.getFileType() == FileType.Resource) {
			return new ResourceFileDownload(itemInfo, retrievalState);
		}

		if (itemInfo.getFileType() == FileType.Database) {
			return new DatabaseFileDownload(itemInfo, retrievalState);
		}

		if (itemInfo.getFileType() == FileType.LaunchWidget) {
			return new LaunchWidgetFileDownload(itemInfo, retrievalState);
		}

		if (itemInfo.getFileType() != FileType.Archive) {
			throw new IllegalArgumentException(String.format(
					"Cannot create FileDownload: unknown FileType '%s'",
					itemInfo.getFileType()));
		}

		// Any item reaching here has the Archive type and must also be an ArchiveManifestItem
		// instance, otherwise the cast throws ClassCastException.
		return new ArchiveFileDownload((ArchiveManifestItem) itemInfo,
				retrievalState);
	}

	public void get() throws IOException, DownloadFailedException,
			DownloadCancelledException, NoSuchAlgorithmException,
			InvalidDataException, ArchivesNotSupportedException {

		ManifestItem itemInfo = getManifestItem();

		Log.v(
				_debugTag,
				String.format(
						"Reference Update :: *** Getting %1$s item %2$s, file size = %3$d, transport size = %4$d ***",
						itemInfo.getFileType(), itemInfo.getFileName(),
						itemInfo.getFileSize(), itemInfo.getTransportSize()));

		// If we already downloaded this data (and it's valid) then
		// don't download it again.
		if (isItemDownloaded()) {
			Log.v(_debugTag,
					"Reference Update :: Item already exists");
		} else {
			// Download failures propagate as exceptions and skip postDownload. An item reported
			// missing by the server is handled inside downloadFile, so postDownload still runs in
			// that case.
			downloadFile();
		}

		// Perform any followup work
		postDownload();
	}

	/**
	 * A local file counts as already downloaded only when its length equals the manifest's
	 * uncompressed file size and its hash matches the checksum. On success the whole transport
	 * size is credited, so progress reaches 100% without any transfer.
	 */
	protected boolean isItemDownloaded() throws NoSuchAlgorithmException,
			IOException {
		File downloadFile = getDownloadFile();

		ManifestItem itemInfo = getManifestItem();
		ReferenceUpdateRetrievalState retrievalState = getRetrievalState();

		if (downloadFile.exists()) {
			if (downloadFile.length() == itemInfo.getFileSize()) {
				FileInputStream fileStream = null;
				try {
					fileStream = new FileInputStream(downloadFile);

					if (retrievalState.verifyHash(fileStream, itemInfo
							.getChecksum())) {
						onDataDownloaded(itemInfo.getTransportSize());
						return true;
					}
				} finally {
					if (fileStream != null) {
						fileStream.close();
					}
				}
			}

			// If we get here we should delete the file as it must be invalid
			_bytesDownloaded = 0;
			EventLog.addLogEntry(LogSeverity.Information,
					"Download invalid so deleting " + downloadFile.getName());
			// The next download then starts from nothing; the underscore-prefixed part file used
			// for block downloads is a separate path and is not touched here.
			downloadFile.delete();
		}

		return false;
	}

	/**
	 * The part file sits beside the final file with an underscore prefix, so .../ref.db becomes
	 * .../_ref.db, and an interrupted block download is never taken for the finished file.
	 */
	private File getPartialDownloadPath() throws IOException {
		File downloadPath = getDownloadFile();

		return new File(downloadPath.getParentFile(), "_"
				+ downloadPath.getName());
	}

	// Downloads the data for this item, in blocks if it is larger
	// than the maximum block size.
	private void downloadFile() throws IOException, DownloadFailedException,
			DownloadCancelledException, NoSuchAlgorithmException,
			InvalidDataException {

		ManifestItem itemInfo = getManifestItem();

		try {
			// Items of exactly 128k or less go in one request; only larger ones take the resumable
			// block path.
			if (itemInfo.getTransportSize() > _maxDownloadBlockSize) {
				downloadFileInBlocks();
			} else {
				downloadCompleteFile();
			}
		} catch (UnknownReferenceDataItemException e) {
			// A missing server item is not treated as an error: the flag suppresses install
			// instructions and the method returns normally.
			_itemDeleted = true;
			Log.i(
					_debugTag,
					String.format(
							"Reference Update :: file '%1$s' no longer exists",
							itemInfo.getFileName()));
		}
	}

	private void downloadFileInBlocks() throws IOException,
			DownloadFailedException, DownloadCancelledException,
			NoSuchAlgorithmException, InvalidDataException {
		ManifestItem itemInfo = getManifestItem();

		String msg = String.format(
				"Reference Update :: Downloading file '%1$s' in blocks",
				itemInfo.getFileName());
		Log.i(_debugTag, msg);

		// First find out how many blocks we need
		File downloadPath = getPartialDownloadPath();

		// Bytes are spread evenly over the blocks, so blockSize never exceeds 128k, and the last
		// block takes the remainder left by integer division.
		int numberOfBlocks = itemInfo.getTransportSize()
				/ _maxDownloadBlockSize;

		int blockSize = _maxDownloadBlockSize;
		int lastBlockSize = _maxDownloadBlockSize;

		// Is there is a final non-maximal size block?
		if (itemInfo.getTransportSize() % _maxDownloadBlockSize > 0) {
			// needs an extra block
			numberOfBlocks++;

			// Try to equalise the download blocksize
			blockSize = itemInfo.getTransportSize() / numberOfBlocks;
			// For a transport size of 300,000 there are 2 full blocks with 37,856 bytes left, so 3
			// blocks are used: blockSize is 100,000 and lastBlockSize is 100,000. For 300,001 the
			// last block is 100,001. An exact multiple such as 262,144 keeps 2 blocks of 131,072.
			lastBlockSize = itemInfo.getTransportSize()
					- ((numberOfBlocks - 1) * blockSize);
		}

		try {
			// Create a partial download file if it doesn't already exist
			if (!downloadPath.exists()) {
				// Keeping any existing part file, together with the length test below, lets an
				// earlier partial download resume instead of restarting.
				downloadPath.createNewFile();
			}

			// Now check if we already have any data
			if (downloadPath.length() < itemInfo.getTransportSize()) {
				// Get the data from the server
				downloadRemainingData(downloadPath, numberOfBlocks, blockSize,
						lastBlockSize);
			}

			// The final file's length is compared with the manifest file size while the part file
			// holds raw transport bytes, so compressed data is unpacked into the final file before
			// validation.
			if (itemInfo.getIsCompressed()) {
				GZip.decompressToFile(downloadPath, getDownloadFile());
				downloadPath.delete();
			} else {
				// Rename the partial part file as the complete file
				downloadPath.renameTo(getDownloadFile());
			}

			// Checks the size, then the hash, of the final file; on a mismatch that file is
			// deleted and InvalidDataException propagates to the caller.
			validateChecksum();
		} catch (UnknownReferenceDataItemException e) {
			// Reached when a block request reports the item gone; the part file stays where it is.
			_itemDeleted = true;
			msg = String
					.format(
							"Reference Update :: file '%s' no longer exists",
							itemInfo.getFileName());
			Log.i(_debugTag, msg);
		}
	}

	/**
	 * The length is compared before hashing, so a wrong-size file fails without being read. Both
	 * failure paths delete the final file, so the next get downloads it again.
	 */
	private void validateChecksum() throws NoSuchAlgorithmException,
			IOException, InvalidDataException {
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(getDownloadFile());

			File downloadedFile = getDownloadFile();
			ManifestItem itemInfo = getManifestItem();
			ReferenceUpdateRetrievalState retrievalState = getRetrievalState();

			if (downloadedFile.length() != itemInfo.getFileSize()) {
				// The stream is closed before the file is deleted; the finally block closes it a
				// second time.
				fileStream.close();
				downloadedFile.delete();
				throw new InvalidDataException(
						String
								.format(
										ApplicationBase
												.getGlobalContext()
												.getString(
														R.string.business_downloaded_file_length_mismatch),
										itemInfo.getFileName()));
			}

			if (!retrievalState.verifyHash(fileStream, itemInfo.getChecksum())) {
				fileStream.close();
				downloadedFile.delete();
				throw new InvalidDataException();
			}
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}

	private void downloadRemainingData(File partFile, int numberOfBlocks,
			int blockSize, int lastBlockSize) throws IOException,
			UnknownReferenceDataItemException, DownloadFailedException,
			DownloadCancelledException {
		// See if there are incomplete blocks
		int firstBlock = 0;
		// Existing part data is kept only if it is a whole number of blocks. With blockSize
		// 100,000 and 200,000 bytes present, firstBlock is 2 and only the last block is fetched.
		// With 150,000 bytes present the data is discarded and fetching starts at block 0.
		// blockSize comes from the transport size, so this relies on the same transport size as
		// the run that wrote the data.
		int totalBytesDownloaded = (int) partFile.length();

		if ((totalBytesDownloaded > 0)
				&& (totalBytesDownloaded % blockSize > 0)) {
			// Something is out of kilter - just delete the partial file
			// and start again...
			String msg = String
					.format(
							"Reference Update :: Downloaded data (%d bytes) is not a multiple of the block length (%d) so discarding data",
							totalBytesDownloaded, blockSize);
			Log.i(_debugTag, msg);

			partFile.delete();
			partFile.createNewFile();
		} else {
			// Work out which block we need to start from
			firstBlock = ((int) partFile.length()) / blockSize;
		}

		DownloadReferenceDataItemPartCommsRequest request = null;
		FileOutputStream downloadStream = null;

		try {
			// Append mode makes new blocks follow the bytes already kept, and block i is requested
			// at offset i*blockSize, which matches where its bytes land.
			downloadStream = new FileOutputStream(partFile, true);

			request = new DownloadReferenceDataItemPartCommsRequest(
					getFileName());

			// Runs until the last block has been written
			for (int i = firstBlock; ; i++) {
				// The loop has no exit test of its own; it ends only at the last-block return or
				// when downloadBlock throws.
				boolean isLastBlock = (i == numberOfBlocks - 1);
				int fileOffset = i * blockSize;

				request.setFileOffset(fileOffset);
				request.setNumberOfBytes(isLastBlock ? lastBlockSize : blockSize);

				String msg = String
						.format(
								"Reference Update :: downloading block %1$d of %2$d (%3$d bytes) at offset %4$d",
								i + 1, numberOfBlocks, request
										.getNumberOfBytes(), request
										.getFileOffset());
				Log.v(_debugTag, msg);

				byte[] fileContent = downloadBlock(request);

				// Blocks are written in order as they arrive, so a failure between blocks leaves
				// whole blocks for the next resume.
				downloadStream.write(fileContent);

				if (isLastBlock) {
					// If we have all of the file then get out of here...
					return;
				}
			}

		} finally {
			// The nested finally closes the output stream even if closing the request throws.
			try {
				if (request != null) {
					request.close();
				}
			} finally {
				if (downloadStream != null) {
					downloadStream.close();
				}
			}
		}
	}

	/**
	 * Reads the request's outcome right after send returns. Cancellation is checked first, then
	 * success, which credits the requested byte count rather than the length of the returned
	 * array.
	 */
	private byte[] downloadBlock(DownloadReferenceDataItemPartCommsRequest request)
			throws UnknownReferenceDataItemException, DownloadFailedException,
			DownloadCancelledException {
		CommsScheduler.Instance.send(request);

		if (request.getCancelled()) {
			throw new DownloadCancelledException();
		}

		if (request.getSucceeded()) {
			onDataDownloaded(request.getNumberOfBytes());
			return request.getFileContent();
		}

		Throwable exception = request.getException();

		// If the file no longer exists on the server
		// we can safely ignore it for a file update
		if (exception != null && exception instanceof ServiceFaultException) {
			ServiceFaultException fault = (ServiceFaultException) exception;

			// These two fault codes become UnknownReferenceDataItemException, which both download
			// paths catch and record as the item no longer existing, so the update does not fail.
			if (fault.getFault().getErrorCode() == 56004
					|| fault.getFault().getErrorCode() == 56000) {
				throw new UnknownReferenceDataItemException();
			}
		}

		String errorMessage = String.format(
				ApplicationBase.getGlobalContext().getString(
						R.string.business_download_failed_exception_message),
				getManifestItem().getFileName());
		EventLog.logException(_tag, LogSeverity.Error, exception, errorMessage);

		// Any other failure, including one with no exception attached, is logged and rethrown
		// carrying the request's retry flag.
		throw new DownloadFailedException(errorMessage, exception, request
				.getCanRetry());
	}

	private void downloadCompleteFile() throws DownloadFailedException,
			DownloadCancelledException, IOException,
			UnknownReferenceDataItemException, NoSuchAlgorithmException,
			InvalidDataException {
		ManifestItem itemInfo = getManifestItem();

		String msg = String.format(
				"Reference Update :: Downloading complete file '%s'",
				itemInfo.getFileName());
		Log.i(_debugTag, msg);

		DownloadReferenceDataItemCommsRequest request = null;

		try {
			request = new DownloadReferenceDataItemCommsRequest(getFileName());

			CommsScheduler.Instance.send(request);

			if (request.getCancelled()) {
				throw new DownloadCancelledException();
			}

			if (!request.getSucceeded()) {
				Throwable exception = request.getException();

				// If the file no longer exists on the server
				// we can safely ignore it for a file update
				if (exception != null
						&& exception instanceof ServiceFaultException) {
					ServiceFaultException fault = (ServiceFaultException) exception;

					// The same two fault codes are handled as in downloadBlock.
					if (fault.getFault().getErrorCode() == 56004
							|| fault.getFault().getErrorCode() == 56000) {
						throw new UnknownReferenceDataItemException();
					}
				}

				String errorMessage = String
						.format(
								ApplicationBase
										.getGlobalContext()
										.getString(
												R.string.business_download_failed_exception_message),
								getManifestItem().getFileName());
				EventLog.logException(_tag, LogSeverity.Error, exception,
						errorMessage);

				throw new DownloadFailedException(errorMessage, exception,
						request.getCanRetry());
			}

			msg = String
					.format(
							"Reference Update :: Successfully downloaded file '%s'",
							itemInfo.getFileName());
			Log.i(_debugTag, msg);

			createDownloadFile(request.getFileContent());

			// The byte count is credited only after the content has passed its checksum and been
			// written, so rejected content adds nothing to progress.
			onDataDownloaded(itemInfo.getTransportSize());
		} finally {
			if (request != null) {
				request.close();
			}
		}
	}

	@Override
	public void onDataDownloaded(DataEventObject<Integer> eventObject) {
		// Lets this object listen to another source: each increment is added to this total and
		// fired again to this object's own listeners.
		onDataDownloaded(eventObject.getData().intValue());
	}

	public void onDataDownloaded(int bytesDownloaded) {
		// Each event carries the increment, not the running total, so a listener that needs the
		// total must add the increments up.
		_bytesDownloaded += bytesDownloaded;

		// No event object is built when nobody is registered.
		if (_listenerSupport.hasListeners()) {
			DataEventObject<Integer> eventObject = new DataEventObject<Integer>(
					this, bytesDownloaded);
			_listenerSupport.fireEvent(eventObject);
		}
	}

	protected void createDownloadFile(byte[] fileContent) throws IOException,
			NoSuchAlgorithmException, InvalidDataException {
		ManifestItem itemInfo = getManifestItem();
		File downloadedFile = getDownloadFile();

		if (itemInfo.getIsCompressed()) {
			String msg = String
					.format("Reference Update :: Decompressing file '%s'",
							downloadedFile.getPath());
			Log.i(_debugTag, msg);
			fileContent = GZip.decompress(fileContent);
		}

		Log
				.i(
						_debugTag,
						"Reference Update :: Verifying downloaded file checksum");
		ReferenceUpdateRetrievalState retrievalState = getRetrievalState();
		// The hash is checked on the decompressed bytes before anything touches disk, so invalid
		// content never replaces an existing file.
		if (!retrievalState.verifyHash(fileContent, itemInfo.getChecksum())) {
			throw new InvalidDataException(
					String
							.format(
									ApplicationBase
											.getGlobalContext()
											.getString(
													R.string.business_downloaded_invalid_file_content),
									itemInfo.getFileName()));
		}

		if (!downloadedFile.exists()) {
			downloadedFile.createNewFile();
		}

		FileOutputStream downloadStream = null;
		try {
			// A FileOutputStream opened without append truncates the file, so this write replaces
			// any old content entirely.
			downloadStream = new FileOutputStream(downloadedFile);
			downloadStream.write(fileContent);

		} finally {
			if (downloadStream != null) {
				downloadStream.close();
			}
		}
	}

	@Override
	void writeInstruction(Writer writer) throws IOException {
		// Items found missing on the server, and actions other than Add or Update, produce no
		// instruction text.
		if (!_itemDeleted) {
			ManifestItem itemInfo = getManifestItem();

			switch (itemInfo.getAction()) {
			case Add:
				writeAddInstruction(writer);
				break;
			case Update:
				writeUpdateInstruction(writer);
				break;
			default:
				break;
			}
		}
	}

	protected abstract void writeAddInstruction(Writer instructions)
			throws IOException;

	protected abstract void writeUpdateInstruction(Writer instructions)
			throws IOException;

	protected abstract File getExistingFilePath() throws IOException;

	protected abstract File getTargetFilePath() throws IOException;

	protected abstract String getFileName() throws IOException;

	protected abstract String getVersion() throws IOException;

	/**
	 * Hook that get runs after an item is found or downloaded; it does nothing by default.
	 */
	protected void postDownload() throws IOException {
	}

	public boolean getIsClosed() {
		return _closed;
	}

	@Override
	public void close() throws IOException {
		// Repeat calls do nothing; an attached updater is cancelled before it is closed.
		if (!_closed) {
			if (_fileUpdater != null) {
				_fileUpdater.cancel();
				_fileUpdater.close();
			}

			_closed = true;
		}
	}

	protected static final String _tag = "ReferenceUpdate.FileDownload";
	protected static final String _debugTag = "1stTouch.ReferenceUpdate.FileDownload";
}
