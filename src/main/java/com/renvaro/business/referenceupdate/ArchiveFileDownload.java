package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.RequestReferenceUpdatesArchiveCommsRequest;
import com.renvaro.business.comms.RequestReferenceUpdatesArchiveManifestCommsRequest;
import com.renvaro.business.comms.RequestReferenceUpdatesArchivePartCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ArchiveManifestItem;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestAction;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches all child manifest items as one zip archive. It verifies the archive's MD5 against the
 * server manifest, extracts it, checks each child's size and hash, copies the files to the
 * downloads directory, and then stages move instructions.
 */
public class ArchiveFileDownload extends FileDownload {
    // This parameter (128k) controls whether we download in one go, or download blocks
    private final static int _maxDownloadBlockSize = 65536 * 2;

    /**
     * Filled by prepareInstructions and emptied by writeInstruction, so instructions are written
     * at most once per preparation.
     */
    private List<String> pendingInstructions = new ArrayList<String>();
    /**
     * Stays null until getArchiveDetails succeeds. getArchiveData and handleArchiveData
     * dereference it, so the details request must always run first.
     */
    private ManifestItem serverProvidedManifest = null;

    /**
     * Constructor
     *
     * @param manifestItem The manifest item describing this file
     */
    public ArchiveFileDownload(ArchiveManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    /**
     * Gets this object's data
     *
     * @throws DownloadFailedException       The download of the file failed. This call can be retried.
     * @throws DownloadCancelledException    The download of the file was cancelled.
     * @throws NoSuchAlgorithmException      The hash algorithm is not available.
     * @throws InvalidDataException          The data obtained from the server is invalid
     * @throws IOException                   An IO error has occurred.
     * @throws ArchivesNotSupportedException The server does not support archived ref data
     */
    @Override
    public void get() throws IOException, DownloadFailedException, DownloadCancelledException, NoSuchAlgorithmException, InvalidDataException, ArchivesNotSupportedException {
        Log.v("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: *** Getting archive item"));
        // postDownload also runs when downloadFile swallowed an UnknownReferenceDataItemException.
        downloadFile();
        postDownload();
    }

    @Override
    public ArchiveManifestItem getManifestItem() {
        return (ArchiveManifestItem) super.getManifestItem();
    }

    /**
     * Downloads the file specified in the manifest item
     *
     * @throws DownloadFailedException       Failed to download the file from the server
     * @throws DownloadCancelledException    The download was cancelled via the onCancelled callback
     * @throws IOException                   An IO error occurred.
     * @throws NoSuchAlgorithmException      The hash algorithm is not available.
     * @throws InvalidDataException          The data obtained from the server is invalid
     * @throws ArchivesNotSupportedException The server does not support archived ref data
     */
    private void downloadFile() throws IOException, DownloadFailedException, DownloadCancelledException, NoSuchAlgorithmException, InvalidDataException, ArchivesNotSupportedException {
        // Details must come before data: block sizing, part requests and checksum verification all
        // read serverProvidedManifest.
        try {
            getArchiveDetails();
            getArchiveData();
        } catch (UnknownReferenceDataItemException ex) {
            // Nowhere to recover from here, just stop the download here.
        }
    }

    /**
     * Requests the server's manifest for the whole child set and copies its transport size, file
     * size and checksum onto the live manifest item. Fault codes 56004 and 56000 map to
     * UnknownReferenceDataItemException and 50012 maps to ArchivesNotSupportedException. Every
     * other failure becomes DownloadFailedException, retryable as the request reports.
     */
    public ManifestItem getArchiveDetails() throws DownloadFailedException, DownloadCancelledException, IOException, UnknownReferenceDataItemException, NoSuchAlgorithmException, InvalidDataException, ArchivesNotSupportedException {
        RequestReferenceUpdatesArchiveManifestCommsRequest manifestRequestObject = null;

        try {
            EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Requesting archive of " + getManifestItem().getChildren().size() + " items");
            manifestRequestObject = new RequestReferenceUpdatesArchiveManifestCommsRequest(getManifestItem().getChildren());
            CommsScheduler.Instance.send(manifestRequestObject);

            // Cancellation is checked before success, so a cancelled request never counts as a
            // failure.
            if (manifestRequestObject.getCancelled()) {
                throw new DownloadCancelledException();
            } else if (!manifestRequestObject.getSucceeded()) {
                Throwable manifestException = manifestRequestObject.getException();

                if (manifestException != null && manifestException instanceof ServiceFaultException) {
                    ServiceFaultException serviceFaultException = (ServiceFaultException) manifestException;

                    if (serviceFaultException.getFault().getErrorCode() == 56004
                            || serviceFaultException.getFault().getErrorCode() == 56000) {
                        throw new UnknownReferenceDataItemException();
                    } else if (serviceFaultException.getFault().getErrorCode() == 50012) {
                        throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
                    }
                }

                String msg = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), getManifestItem().getFileName());
                EventLog.logException("ReferenceUpdate.FileDownload", LogSeverity.Error, manifestException, msg);
                throw new DownloadFailedException(msg, manifestException, manifestRequestObject.getCanRetry());
            } else {
                EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive manifest successfully retrieved");
                serverProvidedManifest = manifestRequestObject.getManifestResponse();
                // Copy relevant properties from the downloaded manifest
                getManifestItem().setTransportSize(serverProvidedManifest.getTransportSize());
                getManifestItem().setFileSize(serverProvidedManifest.getFileSize());
                getManifestItem().setChecksum(serverProvidedManifest.getChecksum());
            }
        } finally {
            // The request is closed on every path, including each thrown exception.
            if (manifestRequestObject != null)
                manifestRequestObject.close();
        }

        return serverProvidedManifest;
    }

    private void getArchiveData() throws DownloadFailedException, DownloadCancelledException, IOException, UnknownReferenceDataItemException, NoSuchAlgorithmException, InvalidDataException, ArchivesNotSupportedException {
        // The comparison is strict: an archive of exactly 131072 bytes is fetched whole, and
        // 131073 bytes goes in blocks.
        if (serverProvidedManifest.getTransportSize() > _maxDownloadBlockSize) {
            downloadFileInBlocks();
        } else {
            downloadWholeFile();
        }
    }

    /**
     * Downloads this file in multiple blocks.
     *
     * @throws DownloadFailedException      Failed to download a block (or whole file) from the server
     * @throws DownloadCancelledException   The download was cancelled via the onCancelled callback
     * @throws IOException                  An IO error occurred.
     * @throws UnknownReferenceDataItemException  The specified reference data file is not present on the server
     * @throws NoSuchAlgorithmException     The hash algorithm is not available.
     * @throws InvalidDataException         The data obtained from the server is invalid
     */
    private void downloadFileInBlocks() throws DownloadFailedException, DownloadCancelledException, IOException, UnknownReferenceDataItemException, NoSuchAlgorithmException, InvalidDataException {
        Log.i("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: Downloading archive in blocks"));

        File downloadBufferItem = getArchivePartialStorageFile();

        // Blocks are evened out rather than kept at the maximum. For 300000 bytes: 300000 / 131072
        // = 2 with remainder 37856, so 3 blocks of 100000 each. For 262145 bytes: 3 blocks,
        // blockLength 87381 and last block 262145 - 2 * 87381 = 87383. An exact multiple keeps
        // 131072-byte blocks.
        int blockLength = _maxDownloadBlockSize;
        int totalLength = serverProvidedManifest.getTransportSize();
        int lastBlockLength = blockLength;

        // Recalculate number of blocks and the last block length
        int numberOfBlocks = totalLength / blockLength;

        if (totalLength % blockLength > 0) {
            numberOfBlocks += 1;
            blockLength = totalLength / numberOfBlocks;
            lastBlockLength = totalLength - (numberOfBlocks - 1) * blockLength;
        }

        try {
            if (!downloadBufferItem.exists()) {
                // Create the download buffer file if it doesn't exist yet.
                if (!downloadBufferItem.getParentFile().exists()) {
                    // Create the download buffer folder if it doesn't exist yet.
                    downloadBufferItem.getParentFile().mkdirs();
                }
                downloadBufferItem.createNewFile();
            }

            // Check to see if we have the necessary amount of data
            if (downloadBufferItem.length() < serverProvidedManifest.getTransportSize()) {
                // Download remaining stuff
                downloadRemainingData(downloadBufferItem, numberOfBlocks, blockLength, lastBlockLength);
            }

            // The whole archive is loaded into memory for the checksum and the write.
            try {
                handleArchiveData(FileUtility.readAllBytes(downloadBufferItem));
            } catch (InvalidDataException e) {
                // Invalid content cannot be resumed from, so discard it for the next attempt.
                downloadBufferItem.delete();
                throw e;
            }

            // Delete the file if it's been created
            if (downloadBufferItem.exists()) {
                // Reached only after handleArchiveData succeeds. Any other exception than
                // InvalidDataException leaves archive.part in place for the next attempt.
                downloadBufferItem.delete();
            }

        } catch (UnknownReferenceDataItemException e) {
            // Delete the file if it's been created
            if (downloadBufferItem.exists()) {
                // The exception is swallowed after discarding the partial data, so this method
                // returns normally and the caller sees no error.
                downloadBufferItem.delete();
            }
        }
    }

    /**
     * Downloads remaining data from a partially completed file download
     *
     * @param targetBuffer      Destination for the downloaded file
     * @param numberOfBlocks    The number of blocks to download
     * @param blockLength       The length of each block
     * @param lastBlockLength   The length of the last block
     * @throws IOException                  An IO error occurred.
     * @throws DownloadFailedException      Failed to download a block (or whole file) from the server
     * @throws DownloadCancelledException   The download was cancelled via the onCancelled callback
     * @throws UnknownReferenceDataItemException  The specified reference data file is not present on the server
     */
    private void downloadRemainingData(File targetBuffer, int numberOfBlocks, int blockLength, int lastBlockLength) throws IOException, UnknownReferenceDataItemException, DownloadFailedException, DownloadCancelledException {
        // Holds the byte length first, then becomes the index of the first missing block.
        int blockNum = (int) targetBuffer.length();

        // Resuming needs a whole number of blocks. With blockLength 100000, 200000 bytes resumes
        // at block 2, while 150000 bytes is discarded and restarted from block 0.
        if (blockNum > 0 && blockNum % blockLength > 0) {
            // There is data, but the length doesn't match block lengths. To be safe just discard the data.
            Log.i("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: Downloaded archive data (%1$d bytes) is not a multiple of the block length (%2$d) so discarding data", blockNum, blockLength));
            targetBuffer.delete();
            targetBuffer.createNewFile();
            blockNum = 0;
        } else {
            blockNum = (int) targetBuffer.length() / blockLength;
        }

        FileOutputStream fs = null;

        try {
            // Append mode keeps the blocks already on disk. Without it, each resume would
            // overwrite earlier blocks and the file would be too short.
            fs = new FileOutputStream(targetBuffer, true); // Need to use append flag!
            RequestReferenceUpdatesArchivePartCommsRequest commsObject = null;
            int startPos;

            try {
                // One request object is reused for every block. Only its offset and byte count
                // change per iteration.
                commsObject = new RequestReferenceUpdatesArchivePartCommsRequest(serverProvidedManifest.getChecksum(), getManifestItem().getChildren());

                // Runs from the first missing block to the last. If every block is present, no
                // request is sent.
                while (blockNum <= numberOfBlocks - 1) {
                    // Do some calculations
                    final boolean isLastBlock = blockNum == numberOfBlocks - 1;
                    startPos = blockNum * blockLength;

                    // Download each block
                    commsObject.setFileOffset(startPos);
                    // Only the final block uses lastBlockLength, which may differ from the others
                    // by up to numberOfBlocks - 1 bytes.
                    commsObject.setNumberOfBytes(isLastBlock ? lastBlockLength : blockLength);
                    // Incremented before logging, so the log shows a 1-based block number.
                    blockNum++;
                    Log.v("1stTouch.ReferenceUpdate.FileDownload", String.format("Reference Update :: downloading archive block %1$d of %2$d (%3$d bytes) at offset %4$d", blockNum, numberOfBlocks, commsObject.getNumberOfBytes(), commsObject.getFileOffset()));
                    // Each block is appended as soon as it arrives. A later failure or
                    // cancellation leaves the finished blocks on disk to resume from.
                    byte[] fileData = downloadBlock(commsObject);

                    // Append the downloaded block's data to the output file
                    fs.write(fileData);

                    if (isLastBlock) {
                        break;
                    }
                }
            } finally {
                if (commsObject != null) commsObject.close();
            }
        } finally {
            if (fs != null) fs.close();
        }
    }

    /**
     * Downloads a single block of download data for this file
     *
     * @param commsObject The triggered comms request object
     * @return An array of bytes for this block
     * @throws UnknownReferenceDataItemException  The specified reference data file is not present on the server
     * @throws DownloadFailedException      Failed to download a block from the server
     * @throws DownloadCancelledException   The download was cancelled via the onCancelled callback
     */
    private byte[] downloadBlock(RequestReferenceUpdatesArchivePartCommsRequest commsObject) throws UnknownReferenceDataItemException, DownloadFailedException, DownloadCancelledException {
        // Unlike the manifest and whole-file requests, fault 50012 is not mapped here. It ends as
        // DownloadFailedException.
        CommsScheduler.Instance.send(commsObject);

        if (commsObject.getCancelled()) {
            throw new DownloadCancelledException();
        } else if (commsObject.getSucceeded()) {
            // Progress is reported with the requested byte count, not the length of the returned
            // array.
            onDataDownloaded(commsObject.getNumberOfBytes());
            return commsObject.getArchiveData();
        } else {
            Throwable requestException = commsObject.getException();

            if (requestException != null && requestException instanceof ServiceFaultException) {
                ServiceFaultException serviceFaultException = (ServiceFaultException) requestException;

                if (serviceFaultException.getFault().getErrorCode() == 56004
                        || serviceFaultException.getFault().getErrorCode() == 56000) {
                    throw new UnknownReferenceDataItemException();
                }
            }

            String msg = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), getManifestItem().getFileName());
            EventLog.logException("ReferenceUpdate.FileDownload", LogSeverity.Error, requestException, msg);
            throw new DownloadFailedException(msg, requestException, commsObject.getCanRetry());
        }
    }

    /**
     * Downloads the whole file
     *
     * @throws DownloadFailedException      Failed to download the file from the server
     * @throws DownloadCancelledException   The download was cancelled via the onCancelled callback
     * @throws IOException                  An IO error occurred.
     * @throws UnknownReferenceDataItemException  The specified reference data file is not present on the server
     * @throws NoSuchAlgorithmException     The hash algorithm is not available.
     * @throws InvalidDataException         The data obtained from the server is invalid
     */
    private void downloadWholeFile() throws DownloadFailedException, DownloadCancelledException, IOException, UnknownReferenceDataItemException, NoSuchAlgorithmException, InvalidDataException, ArchivesNotSupportedException {
        // Fetches the archive in a single request. The archive is handled before the request is
        // closed.
        RequestReferenceUpdatesArchiveCommsRequest commsRequest = null;

        try {
            commsRequest = new RequestReferenceUpdatesArchiveCommsRequest(getManifestItem().getChildren());
            CommsScheduler.Instance.send(commsRequest);

            if (commsRequest.getCancelled()) {
                throw new DownloadCancelledException();
            } else if (!commsRequest.getSucceeded()) {
                Throwable requestException = commsRequest.getException();

                if (requestException != null && requestException instanceof ServiceFaultException) {
                    ServiceFaultException serviceFaultException = (ServiceFaultException) requestException;

                    if (serviceFaultException.getFault().getErrorCode() == 56004
                            || serviceFaultException.getFault().getErrorCode() == 56000) {
                        throw new UnknownReferenceDataItemException();
                    } else if (serviceFaultException.getFault().getErrorCode() == 50012) {
                        throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
                    }
                }

                String msg = String.format(ApplicationBase.getGlobalContext().getString(R.string.business_download_failed_exception_message), getManifestItem().getFileName());
                EventLog.logException("ReferenceUpdate.FileDownload", LogSeverity.Error, requestException, msg);
                throw new DownloadFailedException(msg, requestException, commsRequest.getCanRetry());
            } else {
                handleArchiveData(commsRequest.getArchiveData());
            }
        } finally {
            if (commsRequest != null) commsRequest.close();
        }
    }

    /**
     * Handles the downloaded archive data, really does the main business logic
     *
     * @param archiveData The downloaded archive data.
     */
    protected void handleArchiveData(byte[] archiveData) throws IOException, NoSuchAlgorithmException, InvalidDataException {
        // Order matters. The checksum is verified before anything is written, so a corrupt
        // download never replaces archive.zip. The archive is only deleted after extraction,
        // per-file checks, copying and instruction preparation all succeed. Any check failure
        // throws InvalidDataException.
        ManifestItem liveManifestItem = getManifestItem();

        // Write out the archive to disk (overwriting existing file)
        final File archiveFile = getArchiveStorageFile();

        Log.i("1stTouch.ReferenceUpdate.FileDownload", "Reference Update :: Verifying downloaded archive checksum");

        // We've got our data - verify it against the server-provided checksum.
        if (!verifyArchiveHash(this.serverProvidedManifest, archiveData)) {
            // Uses the server-provided manifest, the one the download was fetched against.
            throw new InvalidDataException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_downloaded_invalid_file_content), liveManifestItem.getFileName()));
        }

        // Ensure the file exists
        if (!archiveFile.exists()) {
            if (!archiveFile.getParentFile().exists()) archiveFile.getParentFile().mkdirs();
            archiveFile.createNewFile();
        }

        // Write out the downloaded file
        FileOutputStream fs = null;

        try {
            // Opened without append, so an existing archive.zip is truncated and overwritten.
            fs = new FileOutputStream(archiveFile);
            fs.write(archiveData);
        } finally {
            if (fs != null) fs.close();
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive written successfully");

        // Extract ZIP to temporary extraction directory
        File tempDirectory = getArchiveExtractionDir();

        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        } else {
            // Files left by an earlier attempt are removed, because the copy step moves everything
            // in this directory. Only direct children are deleted.
            for (File file : tempDirectory.listFiles()) {
                // Discard previous files on disk
                file.delete();
            }
        }

        if (!extractZipFile(archiveFile, tempDirectory)) {
            throw new InvalidDataException("Couldn't extract ZIP file");
        }

        for(File file : tempDirectory.listFiles()) {
            EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Extracted file from archive: " + file.getName());
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive extracted successfully");

        // Verify all files in manifest are present on disk
        for (ManifestItem thisItem : getManifestItem().getChildren()) {
            // A child's file name is resolved directly inside the extraction directory, exactly as
            // given in the manifest.
            File resolvedExtractionFile = getExtractionFilename(thisItem);

            if (resolvedExtractionFile == null || !resolvedExtractionFile.exists()) {
                EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Error, "Failed to find expected file in archive: " + thisItem.getFileName());
                throw new InvalidDataException("Archive is missing file " + thisItem.getFileName());
            }

            // A size mismatch is rejected before the more costly hash check.
            if (resolvedExtractionFile.length() != thisItem.getFileSize()) {
                throw new InvalidDataException("Archive contains file " + resolvedExtractionFile.getName() + " but is unexpected size");
            }

            // Check each item's checksum
            FileInputStream targetInput = new FileInputStream(resolvedExtractionFile);

            try {
                // Per-file hashes go through the retrieval state, not verifyArchiveHash.
                if (!getRetrievalState().verifyHash(targetInput, thisItem.getChecksum())) {
                    throw new InvalidDataException();
                }
            } finally {
                targetInput.close();
            }
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive's extracted files verified successfully");

        // At this point all files are in place on disk, and all checksums have been verified.
        // Move all those files to the final download target directory.
        File targetDirectory = getVerifiedFilesTargetDirectory();

        // Copies every extracted file, including any not listed in the manifest, and removes each
        // temp copy after copying it.
        for (File tempFile : tempDirectory.listFiles()) {
            File destinationFile = new File(targetDirectory, tempFile.getName());
            FileUtility.copy(tempFile, destinationFile);
            tempFile.delete();
        }

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive's extracted files copied to download dir successfully");

        // Generate the instructions
        prepareInstructions();

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive-derived instructions written OK");

        // Delete the downloaded archive, now that it's been extracted & verified successfully
        archiveFile.delete();

        EventLog.addLogEntry("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive deleted");
    }

    private File getExtractionFilename(ManifestItem thisItem) throws IOException {
        File tempDirectory = getArchiveExtractionDir();
        String targetName = thisItem.getFileName();
        File resolvedExtractionFile = new File(tempDirectory, targetName);
        return resolvedExtractionFile;
    }

    /**
     * Validates a hash within the manifest.
     *
     * @param manifestItem The manifest item that references the file to validate.
     * @param data         The file to validate.
     * @return True if the  hash matches
     */
    private boolean verifyArchiveHash(ManifestItem manifestItem, byte[] data) {
        try {
            // A MessageDigest instance is created per call, so no digest state is shared between
            // calls.
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] digest = digester.digest(data);

            // Signum 1 reads the digest as unsigned. Comparing as numbers ignores hex case and
            // leading zeros: "0a1b" and "A1B" both equal 2587. A non-hex checksum throws
            // NumberFormatException.
            BigInteger digestBigNum = new BigInteger(1, digest);
            System.out.println(digestBigNum);
            BigInteger expected = new BigInteger(manifestItem.getChecksum(), 16);
            return digestBigNum.equals(expected);
        } catch (NoSuchAlgorithmException ex) {
            // A missing algorithm is reported as a mismatch, so the caller throws
            // InvalidDataException rather than NoSuchAlgorithmException.
            return false;
        }
    }

    /**
     * Returns false on any IOException or on an entry that resolves outside outputDirectory. An
     * archive with no entries returns true. Parent folders for nested entry names are not created,
     * so such entries fail to open and the method returns false.
     */
    private static boolean extractZipFile(File zipFileName, File outputDirectory) {
        FileInputStream fileInputStream;
        ZipInputStream zipInputStream = null;
        try {
            fileInputStream = new FileInputStream(zipFileName);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry entry;
            final byte[] buffer = new byte[1024];

            while ((entry = zipInputStream.getNextEntry()) != null) {
                String name = entry.getName();
                if (!outputDirectory.exists()) {
                    outputDirectory.mkdirs();
                }

                // The separator appended in the check below matters: without it, an entry
                // resolving into a sibling folder such as out2 would pass a prefix test against
                // out.
                File outputFilename = new File(outputDirectory, name);

                // Refuse entries that would be written outside the output directory
                if (!outputFilename.getCanonicalPath().startsWith(outputDirectory.getCanonicalPath() + File.separator)) {
                    zipInputStream.close();
                    return false;
                }

                FileOutputStream fileStream = new FileOutputStream(outputFilename);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the archive.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fileStream.write(buffer, 0, count);
                    }
                } finally {
                    fileStream.close();
                }
                zipInputStream.closeEntry();
            }

            zipInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return true;
    }

    /**
     * We don't have a simple file name associated with this FileDownload object
     */
    @Override
    protected File getDownloadFile() throws IOException {
        // Archives have no single file name or version. Any base-class path that calls these
        // getters fails with UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported on this class");
    }

    /**
     * We don't have a simple file name associated with this FileDownload object
     */
    @Override
    protected String getFileName() throws IOException {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    /**
     * We don't have a simple file name associated with this FileDownload object
     */
    @Override
    protected String getVersion() throws IOException {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    /**
     * We don't have a simple file name associated with this FileDownload object
     */
    @Override
    protected File getTargetFilePath() throws IOException {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    /**
     * We don't have a simple file name associated with this FileDownload object
     */
    @Override
    protected File getExistingFilePath() throws IOException {
        throw new UnsupportedOperationException("Not supported on this class");
    }

    /**
     * Clears the list first so repeated calls do not duplicate instructions. An unknown file type
     * throws IllegalStateException even for actions that would emit nothing.
     */
    void prepareInstructions() throws IOException {
        pendingInstructions.clear();

        File currentArchiveFileTargetDir = this.getVerifiedFilesTargetDirectory();
        File resourceDirectory = ResourceFileManager.getResourceDirectory();
        File databaseDirectory = ResourceFileManager.getDatabaseDirectory();
        File launchWidgetDirectory = ResourceFileManager.getLaunchWidgetDirectory();

        for (ManifestItem manifestItem : getManifestItem().getChildren()) {
            File currentFileTargetLocation = new File(currentArchiveFileTargetDir, manifestItem.getFileName());
            File existingFileLocation = null;

            // Only set for Update, and only read in the Update case below. For other actions it
            // stays null.
            if (manifestItem.getAction() == ManifestAction.Update) {
                if (manifestItem.getFileType() == FileType.Resource) {
                    // The existing file is located by the name with its version stripped, so an
                    // update replaces whichever version is installed.
                    existingFileLocation = ResourceFileManager.getResourceFileName(ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName()));
                } else if (manifestItem.getFileType() == FileType.Database) {
                    existingFileLocation = ResourceFileManager.getDatabaseFileName(ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName()));
                } else if (manifestItem.getFileType() == FileType.LaunchWidget) {
                    existingFileLocation = ResourceFileManager.getLaunchWidgetFileName(ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName()));
                }
            }

            File targetFileDir;

            if (manifestItem.getFileType() == FileType.Resource) {
                targetFileDir = resourceDirectory;
            } else if (manifestItem.getFileType() == FileType.Database) {
                targetFileDir = databaseDirectory;
            } else if (manifestItem.getFileType() == FileType.LaunchWidget) {
                targetFileDir = launchWidgetDirectory;
            } else {
                throw new IllegalStateException("Unexpected file type in archive: " + manifestItem.getFileType() + " with name " + manifestItem.getFileName());
            }

            File targetFileLocation = new File(targetFileDir, manifestItem.getFileName());

            // Add emits one move. Update emits a delete of the existing file followed by the move.
            // All other actions emit nothing.
            switch (manifestItem.getAction()) {
                case Add:
                    pendingInstructions.add(createBinaryInstruction("move", currentFileTargetLocation, targetFileLocation));
                    break;
                case Update:
                    // The delete must come before the move so the old version is gone when the new
                    // file lands.
                    pendingInstructions.add(createUnaryInstruction("deleteforreplace", existingFileLocation));
                    pendingInstructions.add(createBinaryInstruction("move", currentFileTargetLocation, targetFileLocation));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the file movement, replacement and delete instructions to the specified Writer
     *
     * @param writer The Writer to write Instructions to
     */
    @Override
    void writeInstruction(Writer writer) throws IOException {
        // Each line ends with "\n\r", a line feed followed by a carriage return, so the reader
        // must accept that order. The list is cleared afterwards, so a second call writes nothing.
        for (String line : pendingInstructions) {
            writer.write(line);
            writer.write("\n\r");
        }

        pendingInstructions.clear();
    }

    /**
     * Method not implemented for this class
     */
    @Override
    protected void writeAddInstruction(Writer writer) throws IOException {
        throw new UnsupportedOperationException("Method not implemented");
    }

    /**
     * Method not implemented for this class
     */
    @Override
    protected void writeUpdateInstruction(Writer writer) throws IOException {
        throw new UnsupportedOperationException("Method not implemented");
    }

    /**
     * Gets the filesystem location that holds the partially downloaded archive.
     *
     * @return The path and filename of the partially downloaded archive
     * @throws IOException An IO error occurred.
     */
    private static File getArchivePartialStorageFile() throws IOException {
        // The fixed name means one partial archive is shared by every instance. A leftover part
        // from a different archive is kept if its length is a whole number of blocks, until its
        // checksum fails.
        return new File(ReferenceUpdate.getArchiveDownloadDirectory(), "archive.part");
    }

    private static File getArchiveStorageFile() throws IOException {
        return new File(ReferenceUpdate.getArchiveDownloadDirectory(), "archive.zip");
    }

    private static File getArchiveExtractionDir() throws IOException {
        return ReferenceUpdate.getArchiveUnpackDirectory();
    }

    /**
     * Returns the filesystem location that holds the already-downloaded archive's extracted and verified contents.
     *
     * @return The path and filename of the already-extracted files
     * @throws IOException An IO error occurred.
     */
    private static File getVerifiedFilesTargetDirectory() throws IOException {
        return ReferenceUpdate.getDownloadsDirectory();
    }

    /**
     * Determines whether this file has been downloaded or not; archives are never treated as downloaded
     *
     * @return Always false
     * @throws IOException              An IO error occurred.
     * @throws NoSuchAlgorithmException The hash algorithm is not available.
     */
    @Override
    protected boolean isItemDownloaded() throws NoSuchAlgorithmException, IOException {
        // Always false, so the archive is fetched on every get call.
        return false;
    }
}
