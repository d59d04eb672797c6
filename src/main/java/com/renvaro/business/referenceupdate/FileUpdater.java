/*
 * Brings a local file up to a newer version. It fetches update instructions and binary data from
 * the server, then rebuilds the file from pieces of the existing copy plus the downloaded data.
 * Progress is a state machine that is saved as files in a shared update directory: the constructor
 * works out the starting state from which of those files exist, and process() runs the steps in
 * turn until Complete or Cancelled. Comms failures that can be retried remember the failing state
 * and pause in a BlockingWait whose RetryStrategy reads the current state. Listeners receive byte
 * counts as data arrives, and close() releases the wait.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.DownloadItemUpdateDataCommsRequest;
import com.renvaro.business.comms.DownloadUpdateInstructionsCommsRequest;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.GZip;
import com.renvaro.common.IWaitStrategy;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.common.StreamUtility;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileUpdate;
import com.renvaro.services.referencedata.FileUpdateCommand;
import com.renvaro.services.referencedata.FileUpdateInstruction;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles updating an existing file to a new version
 */
public class FileUpdater implements Closeable {

	/**
	 * Tag used on every EventLog entry written by this class.
	 */
	private static final String _tag = "ReferenceUpdate.FileUpater";
	private static final String _updateDirectoryName = "Update";
	private static final String _updateFileExtension = ".upd";
	private static final String _dataFileExtension = ".dat";
	private static final String _downloadFileExtension = "._dat";
	/**
	 * Upper bound on the bytes asked for in one data request; downloadUpdateData splits the
	 * remaining bytes into blocks no larger than this.
	 */
	private static final int _maxDownloadBlockSize = 32768;
	/**
	 * Passed with the instructions request; any data the response carries is written by
	 * saveFileUpdate to the start of the download file.
	 */
	private static final int _maxInitialDataSize = 1024;

	/**
	 * Shared by every FileUpdater and set lazily by getUpdateDirectory, so all updates use the
	 * same directory.
	 */
	private static File _updateDirectory;

	/**
	 * _updateFile holds the serialized instructions, _downloadFile collects raw downloaded bytes
	 * by appending, and _dataFile is the usable data after decompressing or renaming; a copy named
	 * _fileName marks the copy step as done.
	 */
	private File _existingFile;
	private File _targetFile;
	private String _fileName;
	private File _updateFile;
	private File _dataFile;
	private File _downloadFile;
	private String _version;
	/**
	 * Budget for the update: instructions whose data transport size is not below this lead to
	 * TooMuchData.
	 */
	private int _fileTransportSize;
	private FileUpdate _fileUpdate;
	private State _state;
	/**
	 * Volatile so that a cancel() made from another thread is seen by the processing loop.
	 */
	private volatile boolean _cancelled;
	/**
	 * State to go back to once a CommsRetry wait ends.
	 */
	private State _commsErroredState;
	private BlockingWait _wait;
	/**
	 * Set after any successful request so that the next waitBeforeRetry restarts the comms
	 * back-off from its first step.
	 */
	private boolean _commsSucceeded;
	private boolean _closed = false;
	DataDownloadedEventListenerSupport _listenerSupport = new DataDownloadedEventListenerSupport();

	/**
	 * Create a FileUpdater
	 *
	 * @param existingFilePath
	 *            - Current file
	 * @param targetFilePath
	 *            - Path for the updated file
	 * @param fileName
	 *            - File name to request
	 * @param version
	 *            - Version of the existing file
	 * @param fileTransportSize
	 *            - Expected size of the file when updated
	 */
	public FileUpdater(String existingFilePath, String targetFilePath, String fileName, String version, int fileTransportSize) throws XmlPullParserException, IOException {

		_existingFile = new File(existingFilePath);
		_targetFile = new File(targetFilePath);
		_fileName = fileName;
		// getFileInDirectory rejects names that would resolve outside the update directory. The
		// name, with its extension removed by FileUtility, is the base to which .upd, .dat and
		// ._dat are appended below.
		File directory = getFileInDirectory(FileUpdater.getUpdateDirectory(), FileUtility.getNameWithoutExtension(fileName));

		_updateFile = new File(directory.getPath() + _updateFileExtension);
		_dataFile = new File(directory.getPath() + _dataFileExtension);
		_downloadFile = new File(directory.getPath() + _downloadFileExtension);
		_version = version;
		_fileTransportSize = fileTransportSize;

		// Must run after the paths are assigned, because it matches the directory listing against
		// them.
		setInitialState();
	}

	public void registerDataDownloadedListener(DataDownloadedEventListener listener) {

		_listenerSupport.registerListener(listener);
	}

	public void unregisterDataDownloadedListener(DataDownloadedEventListener listener) {

		_listenerSupport.unregisterListener(listener);
	}

	/**
	 * Resolves name under directory and throws IOException if the canonical result escapes it, for
	 * example through "..".
	 */
	private static File getFileInDirectory(File directory, String name) throws IOException {

		File file = new File(directory, name);
		String directoryPath = directory.getCanonicalPath();
		// Without the trailing separator a directory "/x/Update" would also accept
		// "/x/UpdateOther/f".
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(directoryPath)) {
			throw new IOException("File name is outside of directory: " + name);
		}
		return file;
	}

	/**
	 * Computed once from ReferenceUpdate's downloads directory and cached; creating the directory
	 * is left to setInitialState.
	 */
	private static File getUpdateDirectory() {

		if (_updateDirectory == null) {
			File targetDir = ReferenceUpdate.getDownloadsDirectory();
			_updateDirectory = new File(targetDir, _updateDirectoryName);
		}

		return _updateDirectory;
	}

	/**
	 * Raise event when some more data has been downloaded
	 *
	 * @param size
	 *            - the number of bytes downloaded
	 */
	private void onDataDownloaded(int size) {

		// Builds the event only when someone is listening; the payload is the byte count as an
		// Integer.
		if (_listenerSupport.hasListeners()) {
			DataEventObject<Integer> eventObject = new DataEventObject<Integer>(this, size);
			_listenerSupport.fireEvent(eventObject);
		}
	}

	/**
	 * The update progresses through a set of states.
	 * This allows the update to be restarted at the correct point even after the app has closed
	 */
	private enum State {
		CopyingFile,
		GettingInstructions,
		AwaitingRetry,
		GettingData,
		CreatingDataFile,
		ProcessingInstructions,
		TooMuchData,
		CommsRetry,
		Cancelled,
		Complete
	}

	/**
	 * Set state and log progress
	 *
	 * @param state - state to set
	 */
	private void setState(State state) {

		// The log shows the requested state even when cancellation overrides it below.
		EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater state %1$s -> %2$s", _state, state));
		// Once _cancelled is set, every transition becomes Cancelled. This is how process()
		// notices a cancel, so a step already running finishes before the loop stops.
		_state = _cancelled ? State.Cancelled : state;
	}

	/**
	 * Pause between retrying server requests
	 */
	private void waitBeforeRetry() {

		// Created lazily, with a RetryStrategy that reads this updater's state to choose the wait
		// length.
		if (_wait == null) {
			_wait = new BlockingWait(new RetryStrategy(this));
		}

		// After a success the strategy is reset so that repeated failures start the stepped
		// back-off again; RetryStrategy.reset ignores this while in AwaitingRetry.
		if (_commsSucceeded) {
			_wait.getStrategy().reset();
			_commsSucceeded = false;
		}
		// The logged time depends on state: the stepped value while in CommsRetry, otherwise
		// 20000.
		EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater waiting for %1$dms", _wait.getStrategy().getNextWaitTime()));
		_wait.doWait();
	}

	/**
	 * Determine initial state by checking for existence of each file required for different stages
	 */
	private void setInitialState() throws XmlPullParserException, IOException {

		File updateDirectory = FileUpdater.getUpdateDirectory();

		// A missing directory means no step has run yet, so the update starts from the copy.
		if (!updateDirectory.exists()) {
			updateDirectory.mkdir();
			_state = State.CopyingFile;
		} else {
			boolean partExisting = false;
			boolean updateExists = false;
			boolean downloadedFileExists = false;
			boolean dataFileExists = false;

			// Sorts each entry into one of this updater's four files; anything else is deleted,
			// including files left by other updates.
			for (File file : updateDirectory.listFiles()) {
				// The copied existing file keeps the full _fileName, while the other three are
				// matched by full path.
				if (file.getName().equals(_fileName)) {
					partExisting = true;
				} else if (file.getPath().equals(_updateFile.getPath())) {
					updateExists = true;
				} else if (file.getPath().equals(_downloadFile.getPath())) {
					downloadedFileExists = true;
				} else if (file.getPath().equals(_dataFile.getPath())) {
					dataFileExists = true;
				} else {
					EventLog.addLogEntry(LogSeverity.Information, "File exists in update directory but is no match, so deleting " + file.getName());
					file.delete();
				}
			}
			// Decides the state from the latest step whose output exists: no copy gives
			// CopyingFile, a copy without instructions gives GettingInstructions, and otherwise
			// the loaded instructions decide.
			if (!partExisting) {
				_state = State.CopyingFile;
			} else if (!updateExists) {
				_state = State.GettingInstructions;
			} else {
				loadFileUpdate();
				// loadFileUpdate also fills _fileUpdate, which every later state needs.
				if (_fileUpdate.getTotalDataBytes() == 0) {
					_state = State.ProcessingInstructions;
				} else if (dataFileExists) {
					_state = State.ProcessingInstructions;
				} else {
					// Example: a transport size of 100000 with a 40000-byte ._dat leaves 60000,
					// giving GettingData; a 100000-byte ._dat leaves 0, giving CreatingDataFile.
					int remainingDataBytes = _fileUpdate.getDataTransportSize();
					if (downloadedFileExists) {
						remainingDataBytes -= (int) _downloadFile.length();
					}
					if (remainingDataBytes > 0) {
						_state = State.GettingData;
					} else {
						_state = State.CreatingDataFile;
					}
				}
			}
		}

		EventLog.addLogEntry(_tag, LogSeverity.Trace, "FileUpdater initial state = " + _state.name());
	}

	/**
	 * Result of processing
	 */
	public enum UpdateResult {
		Succeeded,
		Cancelled,
		DownloadDataSizeExceeded
	}

	/**
	 * Carry out update. Can be paused and resumed using state machine
	 *
	 * @return - Status of the update when it has fully completed
	 */
	public UpdateResult process() throws IOException, DownloadCancelledException, UnknownReferenceDataItemException, DownloadFailedException {

		boolean process = true;
		UpdateResult result = UpdateResult.Succeeded;

		// Each pass runs one step, and that step sets the next state. An exception from a step
		// leaves the loop, but the saved files let a new FileUpdater resume.
		do {
			switch (_state) {
				case CopyingFile:
					copyExistingFile();
					break;
				case GettingInstructions:
					getInstructions();
					break;
				case AwaitingRetry:
					waitBeforeRetry();
					setState(State.GettingInstructions);
					break;
				case GettingData:
					downloadData();
					break;
				case CreatingDataFile:
					createDataFile();
					break;
				case ProcessingInstructions:
					generateUpdatedFile();
					setState(State.Complete);
					break;
				// After the pause, the step that failed is attempted again.
				case CommsRetry:
					waitBeforeRetry();
					setState(_commsErroredState);
					break;
				// Even an over-size result passes through Complete, so the update directory is
				// removed.
				case TooMuchData:
					result = UpdateResult.DownloadDataSizeExceeded;
					setState(State.Complete);
					break;
				// Returns without deleting the intermediate files, so a later run can resume from
				// them.
				case Cancelled:
					result = UpdateResult.Cancelled;
					process = false;
					break;
				case Complete:
					deleteUpdateDirectory();
					process = false;
					break;
			}
		} while (process);

		return result;
	}

	/**
	 * Copy the existing file into the update directory
	 */
	private void copyExistingFile() throws IOException {
		// The copy's presence is what lets setInitialState skip this step after a restart.
		File targetPath = getFileInDirectory(getUpdateDirectory(), _fileName);
		FileUtility.copy(_existingFile, targetPath);
		setState(State.GettingInstructions);
	}

	/**
	 * Get the first part of the update from the server
	 */
	private void getInstructions() throws DownloadCancelledException, UnknownReferenceDataItemException, DownloadFailedException, IOException {
		DownloadUpdateInstructionsCommsRequest commsRequest = null;
		try {
			commsRequest = new DownloadUpdateInstructionsCommsRequest(_fileName, _version, _maxInitialDataSize);
			CommsScheduler.Instance.send(commsRequest);

			// Cancellation is checked before success, so a cancelled request never updates state.
			if (commsRequest.getCancelled()) {
				throw new DownloadCancelledException();
			} else if (commsRequest.getSucceeded()) {
				_commsSucceeded = true;
				_fileUpdate = commsRequest.getFileUpdate();
				EventLog.addLogEntry(_tag, LogSeverity.Trace, "FileUpdater: result = " + _fileUpdate.getResult());
				switch (_fileUpdate.getResult()) {
					case InstructionsMoreData:
						// Example: with _fileTransportSize 50000, a data transport size of 60000
						// gives TooMuchData.
						if (_fileUpdate.getDataTransportSize() < _fileTransportSize) {
							saveFileUpdate();

							// dataInUpdate is the bytes still to fetch. Example: transport size
							// 20000 with 1024 inline bytes gives 18976, so 50000 - 18976 = 31024
							// is reported to listeners.
							int dataInUpdate = _fileUpdate.getDataTransportSize() - _fileUpdate.getData().length;
							int remaining = _fileTransportSize - dataInUpdate;
							onDataDownloaded(remaining);

							setState(State.GettingData);
						} else {
							setState(State.TooMuchData);
						}
						break;
					case InstructionsNoMoreData:
						saveFileUpdate();
						// With no data bytes the download and data-file steps are skipped.
						setState(_fileUpdate.getTotalDataBytes() > 0 ? State.CreatingDataFile : State.ProcessingInstructions);
						break;
					default:
						throw new IllegalStateException("FileUpdater: State not supported: " + _fileUpdate.getResult().name());
				}
			} else {
				// A failure raises UnknownReferenceDataItemException for the listed fault codes.
				// Otherwise it is thrown if it cannot be retried, or else it enters CommsRetry.
				Throwable throwable = commsRequest.getException();
				if (throwable instanceof ServiceFaultException) {
					ServiceFaultException serviceFaultException = (ServiceFaultException) throwable;
					if (serviceFaultException.getFault().getErrorCode() == 56004 || serviceFaultException.getFault().getErrorCode() == 56000) {
						// Fault codes reported for an unknown reference data item
						throw new UnknownReferenceDataItemException();
					}
				}
				if (!commsRequest.getCanRetry()) {
					String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), _fileName);
					EventLog.logException(_tag, LogSeverity.Error, throwable, message);
					throw new DownloadFailedException(message, throwable, commsRequest.getCanRetry());
				} else {
					setCommsRetryState();
				}
			}
		} finally {
			// The request is closed on every path, including the thrown exceptions.
			if (commsRequest != null) commsRequest.close();
		}
	}

	/**
	 * Pause the state machine for a comms error
	 */
	private void setCommsRetryState() {

		// Must be recorded before setState overwrites _state; if cancellation is pending, setState
		// yields Cancelled instead.
		_commsErroredState = _state;
		setState(State.CommsRetry);
	}

	/**
	 * Persist instructions for later - even if the binary data part has not been downloaded
	 *
	 * @throws IOException
	 */
	private void saveFileUpdate() throws IOException {

		// Data is removed before serializing so the .upd file holds only instructions, then it is
		// put back.
		byte[] data = _fileUpdate.getData();
		FileOutputStream writer = null;
		_fileUpdate.setData(null);
		EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdate has %1$d instructions. Got %2$d out of %3$d bytes (%4$d uncompressed)", _fileUpdate.getInstructions().size(), data != null ? data.length : 0, _fileUpdate.getDataTransportSize(), _fileUpdate.getTotalDataBytes()));

		try {
			_fileUpdate.serialize(_updateFile);
			_fileUpdate.setData(data);

			// A non-appending stream starts the download file afresh with the inline bytes, so
			// downloadUpdateData resumes from its length.
			if (_fileUpdate.getTotalDataBytes() > 0) {
				if (!_downloadFile.exists()) {
					_downloadFile.createNewFile();
				}

				writer = new FileOutputStream(_downloadFile);
				writer.write(data);
			}
		} finally {
			if (writer != null) writer.close();
		}
	}

	/**
	 * Load instructions into memory
	 */
	private void loadFileUpdate() throws XmlPullParserException, IOException {

		// Restores only the instructions; any inline data already sits at the start of the
		// download file.
		_fileUpdate = new FileUpdate();
		_fileUpdate.deserialize(_updateFile);
	}

	/**
	 * State machine state - arrange for the binary data to be downloaded
	 *
	 * @throws DownloadFailedException
	 */
	private void downloadData() throws DownloadFailedException, IOException, DownloadCancelledException, UnknownReferenceDataItemException {

		// A retryable failure records GettingData as the state to resume. Blocks already written
		// are kept because the next attempt measures the download file again.
		try {
			downloadUpdateData();
			setState(State.CreatingDataFile);
		} catch (DownloadFailedException exception) {
			if (!exception.getCanRetry()) {
				throw exception;
			}

			setCommsRetryState();
		}
	}

	/**
	 * Download file data
	 */
	private void downloadUpdateData() throws IOException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException {

		// Bytes still missing are split into blocks of even size. Example: 70000 gives 70000/32768
		// = 2 remainder 4464, so 3 blocks of 23333 with a final block of 70000 - 2*23333 = 23334.
		// Exactly 65536 gives 2 blocks of 32768.
		int bytesRequired = _fileUpdate.getDataTransportSize();
		int blockCount = 0;
		int blockSize = 0;
		int finalBlockSize = 0;
		if (_downloadFile.exists()) {
			bytesRequired -= (int) _downloadFile.length();
		}

		// Nothing is requested when the download file already holds the full transport size.
		if (bytesRequired > 0) {
			EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater: %1$d more bytes required", bytesRequired));
			blockCount = bytesRequired / _maxDownloadBlockSize;

			int remainder = bytesRequired % _maxDownloadBlockSize;
			if (remainder > 0) {
				blockCount += 1;
				blockSize = bytesRequired / blockCount;
				finalBlockSize = bytesRequired - (blockCount - 1) * blockSize;
			} else {
				blockSize = _maxDownloadBlockSize;
				finalBlockSize = blockSize;
			}
			// The server offset starts at the bytes already on disk, so a resumed download
			// continues where it stopped.
			downloadRemainingData((int) _downloadFile.length(), blockCount, blockSize, finalBlockSize);
		}
	}

	/**
	 * Download data in blocks of chunks. This allows the download to be recovered after a halt.
	 */
	private void downloadRemainingData(int startOffset, int blockCount, int blockSize, int finalBlockSize) throws IOException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException {

		if (!_downloadFile.exists()) {
			_downloadFile.createNewFile();
		}

		// Append mode writes each block as soon as it arrives, so an interruption keeps the
		// completed blocks.
		try (FileOutputStream writer = new FileOutputStream(_downloadFile, true)) {
			DownloadItemUpdateDataCommsRequest commsRequest = null;
			EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater: download - %1$d blocks of %2$d bytes (%3$d bytes in final block) starting at offset %4$d", blockCount, blockSize, finalBlockSize, startOffset));
			try {
				commsRequest = new DownloadItemUpdateDataCommsRequest(_fileUpdate.getFileUpdateDataId());
				commsRequest.setFileOffset(startOffset);

				boolean finished;
				int index = 0;
				do {
					// finished is worked out before index is incremented in the log call, so the
					// last pass asks for finalBlockSize.
					finished = index == blockCount - 1;
					commsRequest.setNumberOfBytes(finished ? finalBlockSize : blockSize);
					EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("FileUpdater: downloading block %1$d of %2$d: %3$d bytes at offset %4$d", ++index, blockCount, commsRequest.getNumberOfBytes(), commsRequest.getFileOffset()));
					byte[] data = downloadBlock(commsRequest);
					writer.write(data);
					// The same request object is reused, with its offset advanced by the byte
					// count requested for this block.
					commsRequest.setFileOffset(commsRequest.getFileOffset() + commsRequest.getNumberOfBytes());
				} while (!finished);
				EventLog.addLogEntry(_tag, LogSeverity.Information, String.format("Reference Update: downloaded update data for '%s'", _fileName));
			} finally {
				if (commsRequest != null) commsRequest.close();
			}
		}
	}

	/**
	 * Download a chunk of data
	 */
	private byte[] downloadBlock(DownloadItemUpdateDataCommsRequest commsRequest) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException {

		// The result flags are read straight after sending, and cancellation is checked first.
		CommsScheduler.Instance.send(commsRequest);

		if (commsRequest.getCancelled()) {
			throw new DownloadCancelledException();
		} else if (commsRequest.getSucceeded()) {
			_commsSucceeded = true;
			// Progress is reported as the requested byte count for the block.
			onDataDownloaded(commsRequest.getNumberOfBytes());
			return commsRequest.getFileContent();
		} else {
			Throwable exception = commsRequest.getException();
			if (exception != null && exception instanceof ServiceFaultException) {
				ServiceFaultException serviceFaultException = (ServiceFaultException) exception;
				if (serviceFaultException.getFault().getErrorCode() == 56004 || serviceFaultException.getFault().getErrorCode() == 56000) {
					// Fault codes reported for an unknown reference data item
					throw new UnknownReferenceDataItemException();
				}
			}
			String message = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_data_failed), _fileName);
			EventLog.logException(_tag, LogSeverity.Error, exception, message);
			// The exception carries the request's retry flag, which downloadData uses to choose
			// between CommsRetry and failing.
			throw new DownloadFailedException(message, exception, commsRequest.getCanRetry());
		}
	}

	/**
	 * Extract the downloaded data from the zip file if it has been compressed
	 */
	private void createDataFile() throws IOException {

		// Either branch removes ._dat and leaves .dat, so a restart goes straight to
		// ProcessingInstructions.
		if (_fileUpdate.getIsDataCompressed()) {
			GZip.decompressToFile(_downloadFile, _dataFile);
			_downloadFile.delete();
		} else {
			_downloadFile.renameTo(_dataFile);
		}

		setState(State.ProcessingInstructions);
	}

	/**
	 * Iterate instructions and create the updated file
	 */
	private void generateUpdatedFile() throws IOException, DownloadFailedException {

		FileInputStream existingFileReader = null;
		FileInputStream dataFileReader = null;
		FileOutputStream writer = null;

		try {
			// The data reader is opened only when the instructions have data; a Write instruction
			// without it fails with no retry.
			if (_fileUpdate.getTotalDataBytes() > 0) {
				dataFileReader = new FileInputStream(_dataFile);
			}
			existingFileReader = new FileInputStream(_existingFile);
			// The target is rewritten from the start on each attempt.
			writer = new FileOutputStream(_targetFile);
			for (FileUpdateInstruction instruction : _fileUpdate.getInstructions()) {
				if (instruction.getCommand() == FileUpdateCommand.Copy) {
					// The offset is a forward skip from where the previous instruction left the
					// existing-file reader; the loop repeats because skip may skip fewer bytes
					// than asked.
					int bytesToSkip = instruction.getOffset();
					while (bytesToSkip > 0) {
						bytesToSkip -= existingFileReader.skip(bytesToSkip);
					}
					StreamUtility.copy(existingFileReader, writer, instruction.getDataLength());
				} else if (instruction.getCommand() == FileUpdateCommand.Write) {
					if (dataFileReader == null) {
						throw new DownloadFailedException(R.string.business_cannot_process_write_instruction, false);
					}
					// A Write instruction also moves the existing-file reader forward by its
					// offset, while the bytes written come in sequence from the data file.
					int bytesToSkip = instruction.getOffset();
					while (bytesToSkip > 0) {
						bytesToSkip -= existingFileReader.skip(bytesToSkip);
					}
					StreamUtility.copy(dataFileReader, writer, instruction.getDataLength());
				}
			}
		} finally {
			// The streams are closed even when an instruction throws.
			if (writer != null) writer.close();
			if (existingFileReader != null) existingFileReader.close();
			if (dataFileReader != null) dataFileReader.close();
		}
	}

	/**
	 * Delete intermediate files, if any
	 */
	private void deleteUpdateDirectory() {
		// This deletes the whole shared update directory, not only this file's update files.
		FileUtility.delete(_updateDirectory, true);
	}

	/**
	 * Cancel the update, dropping out of any retry wait.
	 */
	void cancel() {
		// Sets the flag before waking any retry wait, so the loop reaches setState and sees the flag.
		_cancelled = true;
		// Wakes a thread blocked in waitBeforeRetry so that the loop reaches setState and sees the
		// flag.
		if (_wait != null) {
			_wait.cancel();
		}
		EventLog.addLogEntry(_tag, LogSeverity.Information, ApplicationBase.getGlobalContext().getString(R.string.business_file_update_cancelled));
	}

	/**
	 * Waits 20s between retries, or uses a stepped retry strategy while retrying after a comms error.
	 */
	private class RetryStrategy implements IWaitStrategy {

		/**
		 * Fixed wait used whenever the updater is not in CommsRetry.
		 */
		private static final int _signatureWaitTime = 20000;
		private FileUpdater _updater;
		private SteppedRetryStrategy _commsErrorStrategy;

		public RetryStrategy(FileUpdater updater) {
			_updater = updater;
			_commsErrorStrategy = new SteppedRetryStrategy();
		}

		@Override
		public int getLastWaitTime() {
			// Each wait value is chosen from the updater's state at the moment of the call.
			return _updater._state == State.CommsRetry ? _commsErrorStrategy.getLastWaitTime() : _signatureWaitTime;
		}

		@Override
		public int getNextWaitTime() {
			return _updater._state == State.CommsRetry ? _commsErrorStrategy.getNextWaitTime() : _signatureWaitTime;
		}

		@Override
		public void reset() {

			// Resets the stepped comms back-off unless the updater is in AwaitingRetry.
			if (_updater._state != State.AwaitingRetry) {
				_commsErrorStrategy.reset();
			}
		}

		@Override
		public int getWaitTime() {
			return _updater._state == State.CommsRetry ? _commsErrorStrategy.getWaitTime() : _signatureWaitTime;
		}

		@Override
		public TimeUnit getWaitTimeUnit() {
			// The unit always comes from the stepped strategy, including for the fixed wait.
			return _commsErrorStrategy.getWaitTimeUnit();
		}
	}

	@Override
	public void close() throws IOException {

		// Safe to call again; it releases only the retry wait and does not cancel the update.
		if (!_closed) {
			if (_wait != null) _wait.close();
			_closed = true;
		}
	}
}
