/*
 * Stands in for a binary reference data item so that it is skipped rather than fetched: get only
 * logs a warning naming the item, every path and name getter returns null, and both instruction
 * writers leave the writer untouched. Nothing is written to disk and no instructions result, so
 * the item never reaches the device's reference data.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

/**
 * @exclude
 */
public class BinaryFileDownload extends FileDownload {

    public BinaryFileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    /**
     * Logs at warning severity and returns normally, so the item counts as handled without any
     * request being sent or any exception thrown.
     */
    @Override
    public void get() throws IOException, DownloadFailedException, DownloadCancelledException, NoSuchAlgorithmException, InvalidDataException {
        EventLog.addLogEntry("ReferenceUpdate.FileDownload",
                LogSeverity.Warning,
                "Ignoring binary reference data item: "
                        + getManifestItem().getFileName());
    }

    /**
     * Returns null because no file is ever downloaded for this item.
     */
    @Override
    protected File getDownloadFile() throws IOException {
        return null;
    }

    @Override
    protected String getFileName() throws IOException {
        return null;
    }

    @Override
    protected String getVersion() throws IOException {
        return null;
    }

    @Override
    protected File getTargetFilePath() throws IOException {
        return null;
    }

    @Override
    protected File getExistingFilePath() throws IOException {
        return null;
    }

    /**
     * Writes nothing, so adding or updating this item produces no file movement instruction.
     */
    @Override
    protected void writeAddInstruction(Writer writer) throws IOException {

    }

    @Override
    protected void writeUpdateInstruction(Writer writer) throws IOException {

    }
}
