package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;

import java.io.IOException;
import java.io.Writer;

/**
 * Creates an object which can delete an item specified in a downloaded manifest
 *
 * This is an empty (do-nothing) class that handles any binary storage item that may be present in
 * a manifest.
 *
 * @exclude
 */
public class BinaryFileDeletion extends FileDeletion {
    /**
     * Builds a deletion for a binary storage item listed in a manifest.
     */
    protected BinaryFileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    /**
     * Writes no delete instructions; binary items are not deleted here
     *
     * @param writer The Writer that instructions would be written to
     */
    @Override
    protected void writeDeleteInstruction(Writer writer) throws IOException {
        // Writes nothing, so binary items in a manifest never produce delete instructions.
        return;
    }
}
