/*
 * Emits the delete instruction for a database file named by a manifest item, and resolves the
 * file's location on disk through ResourceFileManager.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

public class DatabaseFileDeletion extends FileDeletion {

    /**
     * Uses the manifest's full file name unchanged; a FileNotFoundException here is an
     * IOException, so it propagates out of writeDeleteInstruction.
     */
    private File getExistingFilePath() throws FileNotFoundException {
        return ResourceFileManager.getDatabaseFilePath(this.getManifestItem().getFileName());
    }

    public DatabaseFileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    @Override
    protected void writeDeleteInstruction(Writer writer) throws IOException {
        writer.write(createUnaryInstruction(Instructions.Delete, getExistingFilePath()));
    }

}
