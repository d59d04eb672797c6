package com.renvaro.business.referenceupdate;

import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

public class DatabaseFileDownload extends FileDownload {

    private File _downloadFile;
    private File _checksumFile;

    public DatabaseFileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
        // The download file keeps the final file name including the version, so that it
        // doesn't conflict with an existing database file of the same name.
        _downloadFile = new File(ReferenceUpdate.getDownloadsDirectory(), getManifestItem().getFileName());
        // The checksum file sits beside the download, named after it with ".checksum" added, e.g.
        // "x.db" gives "x.db.checksum".
        _checksumFile = new File(ReferenceUpdate.getDownloadsDirectory(), StringUtility.concat(getManifestItem().getFileName(), ".checksum"));
    }

    @Override
    protected File getDownloadFile() throws IOException {
        return _downloadFile;
    }

    @Override
    protected String getFileName() throws IOException {
        // The version-free name is what getVersion and getExistingFilePath use to find the
        // installed copy.
        return ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName());
    }

    @Override
    protected boolean isItemDownloaded() throws NoSuchAlgorithmException, IOException {
        // A checksum file that matches the manifest counts as a finished download. The whole
        // transport size is still reported, so listeners see the item as fully downloaded.
        if (_checksumFile.exists()) {
            // File exists: compare checksums
            if (FileUtility.readAllText(_checksumFile).equals(getManifestItem().getChecksum())) {
                // Already downloaded successfully
                onDataDownloaded(getManifestItem().getTransportSize());
                return true;
            } else {
                // Checksums don't match: file must be an unfinished/partial/invalid download
                _checksumFile.delete();
                _downloadFile.delete();
                return false;
            }
        } else {
            // Checksum file does not exist: fall back to the base check
            return super.isItemDownloaded();
        }
    }

    @Override
    protected String getVersion() throws IOException {
        return ResourceFileManager.getDatabaseFileVersion(getFileName());
    }

    @Override
    protected File getTargetFilePath() throws IOException {
        // The target keeps the versioned manifest name, while the existing file is looked up
        // without the version.
        return new File(ResourceFileManager.getDatabaseDirectory(), getManifestItem().getFileName());
    }

    @Override
    protected File getExistingFilePath() throws IOException {
        return ResourceFileManager.getDatabaseFileName(ResourceFileManager.getFileNameWithoutVersion(getManifestItem().getFileName()));
    }

    @Override
    protected void postDownload() throws IOException {
        // If a checksum file doesn't exist, write the checksum to disk.
        if (!_checksumFile.exists())
            FileUtility.writeAllText(_checksumFile, getManifestItem().getChecksum());
    }

    @Override
    protected void writeAddInstruction(Writer writer) throws IOException {
        // Adding means moving the downloaded file into the database directory.
        writer.write(createBinaryInstruction(Instructions.Move, _downloadFile, getTargetFilePath()));
    }

    @Override
    protected void writeUpdateInstruction(Writer writer) throws IOException {
        // Replace the version we have with the downloaded version
        writer.write(createUnaryInstruction(Instructions.DeleteForReplace, getExistingFilePath()));
        writeAddInstruction(writer);
    }
}
