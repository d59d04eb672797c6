/*
 * Downloads the new and updated reference files named by a manifest, queues deletions, writes an
 * instruction file from the collected actions, and then hands the ReferenceUpdate to a deploying
 * state. process sets _refUpdate. downloadUpdates then builds the queue once, through
 * processManifestItems, which may fold small files into one archive item, and drains it with
 * getItem. getItem creates a FileDownload, receives byte progress through onDataDownloaded, and
 * appends the finished download to _actions. The byte counters are shared by these methods and
 * read by getDescription and updateProgressDetails. Because the queue and current item outlive a
 * retryable failure, calling process again on the same instance resumes the interrupted item and
 * then the rest of the queue.
 */
package com.renvaro.business.referenceupdate;

import android.content.Context;
import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.MD5Hash;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ArchiveManifestItem;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class ReferenceUpdateRetrievalState extends ReferenceUpdateState implements
		DataDownloadedEventListener, Closeable, INotifyPropertyChanged {

	protected static final String ARCHIVE_NAME = "archive.zip";
	private static final String _tag = "ReferenceUpdate.RetrievalState";
	private static final String _debugTag = "1stTouch." + _tag;
	private ArrayList<FileAction> _actions = new ArrayList<FileAction>();
	/**
	 * Static, so every instance shares the one instruction file; getInstructionFile creates it
	 * lazily.
	 */
	private static File _instructionFile;
	private MD5Hash _hashAlgorithm;
	private NotifyPropertyChangedListenerSupport _eventSupport = new NotifyPropertyChangedListenerSupport();
	private List<ManifestItem> _manifestItems;
	private ReferenceUpdate _refUpdate;
	private LinkedList<ManifestItem> _downloadQueue;
	private int _bytesRemainingTotal;
	private int _bytesRemainingThisFile;
	private int _bytesDownloadedThisFile;
	private int _bytesDownloadedTotal;

	private int _totalDownloadBytes;
	private ManifestItem _currentItemToDownload;
	private boolean _closed = false;
	private FileDownload _currentFileDownload;

	/**
	 * 1024 * 128 = 131072 bytes; files this size or larger stay as separate downloads and are
	 * never folded into the archive.
	 */
	private static final int REF_DATA_ARCHIVE_INCLUSION_THRESHOLD = 1024 * 128;

	/**
	 * The totals add up the transport size of every manifest item, whatever its action; for
	 * example, items of 100 and 300 bytes start both totals at 400.
	 */
	public ReferenceUpdateRetrievalState(List<ManifestItem> manifestItems) {
		this._manifestItems = manifestItems;

		for (ManifestItem item : manifestItems) {
			this._totalDownloadBytes += item.getTransportSize();
		}

		this._bytesRemainingTotal = this._totalDownloadBytes;
	}

	@Override
	public String getDescription() {
		Context context = ApplicationBase.getGlobalContext();

		// Progress is measured against the current item's transport size, and -1 means no item has
		// started yet.
		int bytesRemaining = this._currentItemToDownload == null ? -1
				: this._currentItemToDownload.getTransportSize();

		// An empty manifest, or one whose items all have zero size, is reported as already
		// complete.
		if (this._totalDownloadBytes == 0) {
			return context.getString(R.string.business_downloading_complete);
		}

		if (bytesRemaining <= 0) {
			return String.format(
					context.getString(R.string.business_downloading), 0);
		}
		// The long cast keeps bytes * 100 from overflowing an int; 250 of 1000 bytes gives (250 *
		// 100) / 1000 = 25 percent.
		return String.format(
				context.getString(R.string.business_downloading),
				(((long) this._bytesDownloadedThisFile * 100) / bytesRemaining));
	}

	@Override
	public void updateProgressDetails(ReferenceUpdateProgressDetails details) {
		details.setTotalByteCount(this._totalDownloadBytes);
		details.setCompletedByteCount(this._bytesDownloadedTotal);

		if (this._currentItemToDownload != null) {
			details.setCurrentFilename(this._currentItemToDownload
					.getFileName());
			details.setCurrentFileTotalByteCount(this._currentItemToDownload
					.getFileSize());
			details.setCurrentFileCompletedByteCount(this._bytesDownloadedThisFile);
		} else {
			details.setCurrentFilename(null);
			// The -1 total marks that no file is active; the current-file completed count is left
			// as it was.
			details.setCurrentFileTotalByteCount(-1L);
		}
	}

	@Override
	public boolean process(ReferenceUpdate refUpdate) {

		try {
			this._refUpdate = refUpdate;

			// Download any updated and new files
			downloadUpdates();

			// Create an instruction file
			createInstructionFile();

			// Progress to the next step
			refUpdate.setState(new ReferenceUpdateDeployingState(
					getInstructionFile()));
		} catch (DownloadFailedException ex) {
			// The comms error state keeps this instance, so a retry reuses the existing queue
			// rather than rebuilding it.
			if (ex.getCanRetry()) {
				refUpdate.setCommsErrorState(this);
			} else {
				// Mark the file we were currently working on as broken
				if (this._currentFileDownload != null) {
					this._refUpdate.getReferenceFileManager().fileDownloadFailed(
							this._currentFileDownload.getManifestItem());
				}
	
				refUpdate
						.setState(new ReferenceUpdateFailedState(
								ApplicationBase.getGlobalContext().getString(
										R.string.business_failed_to_download_file),
								ex, this));
			}
		} catch (DownloadCancelledException ex) {
			EventLog.logException(_tag, LogSeverity.Error, ex);
			this._refUpdate.setState(new ReferenceUpdateCancelledState());
		} catch (Throwable ex) {
			EventLog.logException(_tag, LogSeverity.Error, ex);
			if (this._currentFileDownload != null) {
				this._refUpdate.getReferenceFileManager().fileDownloadFailed(
						this._currentFileDownload.getManifestItem());
			}
			refUpdate.setState(new ReferenceUpdateFailedState(
					R.string.business_error_retrieving_file, ex, this));
		}

		return super.process(refUpdate);
	}

	private void downloadUpdates() throws DownloadCancelledException,
			IOException, DownloadFailedException, NoSuchAlgorithmException,
			InvalidDataException {
		
		// A null queue means this is the first run, so the manifest still has to be turned into
		// work items.
		if (this._downloadQueue == null) {
			processManifestItems();
		} else {
			Log.v(_debugTag, "Reference Update :: Continuing from a previously failed download");
			
			if (this._currentItemToDownload != null) {
				// The interrupted item was already polled off the queue, so it is fetched again
				// here before the loop takes the rest.
				getItem(this._currentItemToDownload);
			}
		}

		// The batch flag is cleared in the finally block, so a failed or cancelled download cannot
		// leave it set.
		CommsScheduler.Instance.setBatchActivityInProgress(this, true);
		try {
			
			ManifestItem item = null;

			while (this._downloadQueue.peek() != null) {
				item = this._currentItemToDownload = this._downloadQueue
						.poll();

				// Per-file counters restart for each item; the remaining count starts from the
				// file size, not the transport size.
				this._bytesDownloadedThisFile = 0;
				this._bytesRemainingThisFile = item.getFileSize();

				getItem(this._currentItemToDownload);
			}
		} finally {
			CommsScheduler.Instance.setBatchActivityInProgress(this, false);	
		}
	}

	private void processArchiveRequest() {
		Iterator<ManifestItem> i = this._downloadQueue.iterator();
		ArchiveManifestItem archive = new ArchiveManifestItem(ARCHIVE_NAME);

		// Existing archives and files at or above the threshold are skipped; every other item
		// moves out of the queue and into the archive.
		while (i.hasNext()) {
			ManifestItem item = i.next();

			if (item instanceof ArchiveManifestItem
					|| item.getFileSize() >= REF_DATA_ARCHIVE_INCLUSION_THRESHOLD) {
				continue;
			}

			archive.addChild(item);
			i.remove();
		}

		if (archive.size() > 0) {
			// Inserted at the head so the consolidated archive is downloaded before the large
			// individual files.
			this._downloadQueue.add(0, archive);

			try {
				// For an archive item this returns an ArchiveFileDownload, whose archive details
				// give the real transport size used to adjust the totals.
				FileDownload d = FileDownload.create(archive, this);

				// notify the progress updater of the change in bytes
				// total
				ManifestItem ar = ((ArchiveFileDownload) d)
						.getArchiveDetails();

				// The children's sizes are swapped for the archive's size; for example, children
				// of 10, 20 and 30 bytes in a 45 byte archive lower both totals by 15.
				for (ManifestItem child : archive.getChildren())
					_totalDownloadBytes -= child.getTransportSize();

				_totalDownloadBytes += ar.getTransportSize();

				for (ManifestItem child : archive.getChildren())
					_bytesRemainingTotal -= child.getTransportSize();

				_bytesRemainingTotal += ar.getTransportSize();
			} catch (Exception e) {
				EventLog.addLogEntry(LogSeverity.Error, e.getMessage());
			}

			EventLog.addLogEntry(_tag, LogSeverity.Information,
					"Consolidated " + archive.size()
							+ " requests into one archive request");
		}

		EventLog.addLogEntry(_tag, LogSeverity.Information,
				"Post-archive attempt, " + this._downloadQueue.size()
						+ " items remain");
	}

	private void onArchivesNotSupported() {

		// Handle the fact we can't do archives on this client
		this._refUpdate.getReferenceFileManager()
				.setArchiveRequestsAllowed(false);

		ArchiveFileDownload archiveD = (ArchiveFileDownload) _currentFileDownload;
		ArchiveManifestItem archive = (ArchiveManifestItem) archiveD
				.getManifestItem();

		// Each child is queued on its own at the tail, so the main loop in downloadUpdates fetches
		// them individually.
		for (ManifestItem child : archiveD.getManifestItem().getChildren()) {
			this._downloadQueue.add(child);
		}

		ReferenceUpdateProgressDetails progressDetails = this._refUpdate
				.getProgressDetails();

		progressDetails.handleAbortedArchiveAttempt(archiveD);

		// this should be updated immediately
		this._refUpdate.deliverProgressUpdate(progressDetails);

		// The archive's size is replaced by the sum of its children's sizes, reversing the
		// adjustment made in processArchiveRequest.
		this._totalDownloadBytes = this._totalDownloadBytes
				- archive.getTransportSize()
				+ archive.getUnarchivedTransportSize();
		this._bytesRemainingTotal = this._bytesRemainingTotal
				- archive.getTransportSize()
				+ archive.getUnarchivedTransportSize();

	}

	private void getItem(ManifestItem item) throws DownloadCancelledException,
			IOException, DownloadFailedException, NoSuchAlgorithmException,
			InvalidDataException {

		ReferenceUpdateProgressDetails progressDetails = this._refUpdate
				.getProgressDetails();

		// The completed file count starts at zero only once, on the first item of the update.
		if (progressDetails.getCompletedFileCount() == null) {
			progressDetails.setCompletedFileCount(0);
			this._refUpdate.deliverProgressUpdate(progressDetails);
		}

		// Notify the reference file listeners that we are downloading the file
		this._refUpdate.getReferenceFileManager().fileDownloading(item, 0.0);

		// This state listens to the download so that onDataDownloaded can update the byte counters
		// while get runs.
		this._currentFileDownload = FileDownload.create(item, this);
		this._currentFileDownload.registerDataDownloadedListener(this);

		try {

			// Get the next file
			this._currentFileDownload.get();

		} catch (ArchivesNotSupportedException e) {
			onArchivesNotSupported();
		} finally {
			// Unregistered even when get throws, so a failed download stops feeding progress into
			// this state.
			this._currentFileDownload.unregisterDataDownloadedListener(this);
		}

		// A closed download means close was called during get; process turns the exception into
		// the cancelled state.
		if (this._currentFileDownload.getIsClosed()) {
			throw new DownloadCancelledException();
		}

		// Notify the reference file listeners that the download completed
		this._refUpdate.getReferenceFileManager().fileDownloaded(item);

		progressDetails = this._refUpdate.getProgressDetails();
		progressDetails.setCompletedFileCount(progressDetails
				.getCompletedFileCount() + 1);

		this._refUpdate.deliverProgressUpdate(progressDetails);

		// The finished download is kept as a FileAction for the instruction file, and the field is
		// cleared so a later failure is not blamed on it.
		this._actions.add(this._currentFileDownload);
		this._currentFileDownload = null;
	}

	@Override
	public void onDataDownloaded(DataEventObject<Integer> eventData) {

		// The earlier total becomes the old value of the change event.
		int initialBytesRemaining = this._bytesRemainingTotal;

		this._bytesRemainingThisFile -= eventData.getData();
		this._bytesDownloadedThisFile += eventData.getData();
		this._bytesDownloadedTotal += eventData.getData();
		this._bytesRemainingTotal -= eventData.getData();

		// Notify the reference file listeners about the progress of this
		// file
		this._refUpdate.getReferenceFileManager().fileDownloading(
				this._currentFileDownload.getManifestItem(),
				this._currentFileDownload.getPercentDownloaded());

		// let the listener to the description changing know about the change in
		// bytes remaining
		if (this._eventSupport.hasListeners()) {
			// Listeners receive a Description change carrying the total bytes remaining before and
			// after this chunk.
			PropertyChangeEvent changeEventObject = new PropertyChangeEvent(
					this, "Description", initialBytesRemaining,
					this._bytesRemainingTotal);
			this._eventSupport.fireEvent(changeEventObject);
		}
	}

	public static File getInstructionFile() {
		if (_instructionFile == null) {
			_instructionFile = new File(ReferenceUpdate.getDownloadsDirectory(),
					"Instructions.txt");
		}

		return _instructionFile;
	}

	@Override
	public void registerPropertyChangedListener(
			PropertyChangedListener propertyChangedListener) {
		this._eventSupport.registerListener(propertyChangedListener);
	}

	@Override
	public void unregisterPropertyChangedListener(
			PropertyChangedListener propertyChangedListener) {
		this._eventSupport.unregisterListener(propertyChangedListener);
	}

	private void processManifestItems() {
		this._downloadQueue = new LinkedList<ManifestItem>();

		for (ManifestItem item : this._manifestItems) {
			// Add and Update items are queued for download, Delete items become FileDeletion
			// actions at once, and any other action is ignored.
			switch (item.getAction()) {
			case Add:
			case Update:
				this._downloadQueue.add(item);
				break;
			case Delete:
				this._actions.add(FileDeletion.create(item, this));
				break;
			default:
				break;
			}
		}

		this._refUpdate.getReferenceFileManager();
		if (ReferenceFileManager.isArchiveRequestsAllowed())
			processArchiveRequest();

		ReferenceUpdateProgressDetails progressDetails = this._refUpdate
				.getProgressDetails();
		// Counted after consolidation, so an archive counts as one file however many children it
		// holds.
		progressDetails.setTotalFileCount(this._downloadQueue.size());
		this._refUpdate.deliverProgressUpdate(progressDetails);

	}

	public boolean verifyHash(byte[] data, String expectedHash)
			throws NoSuchAlgorithmException {
		// A single MD5Hash is created lazily and shared by both overloads.
		MD5Hash hash = this._hashAlgorithm;

		if (hash == null) {
			hash = new MD5Hash();
		}

		this._hashAlgorithm = hash;

		return hash.verifyHash(data, expectedHash);
	}

	boolean verifyHash(FileInputStream data, String expectedHash)
			throws NoSuchAlgorithmException {
		MD5Hash hash = this._hashAlgorithm;

		if (hash == null) {
			hash = new MD5Hash();
		}

		this._hashAlgorithm = hash;

		return hash.verifyHash(data, expectedHash);
	}

	private void createInstructionFile() throws IOException {
		FileWriter writer = null;

		try {
			writer = new FileWriter(getInstructionFile());

			// Deletions were added before any download finished, so their instructions come first,
			// followed by downloads in completion order.
			for (FileAction action : this._actions) {
				action.writeInstruction(writer);
				writer.flush();

				// Closeable actions are closed only after their instruction has been written and
				// flushed.
				if (action instanceof Closeable) {
					((Closeable) action).close();
				}
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	@Override
	public void close() throws IOException {
		// Repeated calls do nothing, and closing the active download makes getItem raise
		// DownloadCancelledException once get returns.
		if (!this._closed) {
			if (this._currentFileDownload != null) {
				this._currentFileDownload.close();
			}

			this._closed = true;
		}
	}
}
