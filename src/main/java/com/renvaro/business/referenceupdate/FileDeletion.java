/*
 * Base for actions that remove a file: writeInstruction is routed to writeDeleteInstruction, and
 * the create factory picks the concrete subclass by file type.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestItem;

import java.io.IOException;
import java.io.Writer;

public abstract class FileDeletion extends FileAction {

    protected FileDeletion(
	    ManifestItem manifestItem,
	    ReferenceUpdateRetrievalState retrievalState) {
	super(manifestItem, retrievalState);
    }
	
    /**
     * Database, Resource and LaunchWidget map to their own deletion classes, and Binary is
     * rejected outright. Any other type falls through to the final IllegalArgumentException, whose
     * message names that type. getFileType is called again for each check.
     */
    static FileDeletion create(
	    ManifestItem manifestItem,
	    ReferenceUpdateRetrievalState retrievalState) {
	if (manifestItem.getFileType() == FileType.Binary) {
		throw new IllegalArgumentException(
			"Cannot create FileDeletion: Binary FileType is not supported");
	}
	if (manifestItem.getFileType() == FileType.Database) {
	    return new DatabaseFileDeletion(manifestItem, retrievalState);
	}
	if (manifestItem.getFileType() == FileType.Resource) {
	    return new ResourceFileDeletion(manifestItem, retrievalState);
	}

        if (manifestItem.getFileType() == FileType.LaunchWidget) {
            return new LaunchWidgetFileDeletion(manifestItem, retrievalState);
        }
	
	throw new IllegalArgumentException(String.format(
		"Cannot create FileDeletion: unknown FileType '%s'",
		manifestItem.getFileType().name()));
    }

    @Override
    void writeInstruction(Writer writer) throws IOException {
	// A deletion's whole instruction output is whatever writeDeleteInstruction writes.
	writeDeleteInstruction(writer);
    }
    
    protected abstract void writeDeleteInstruction(Writer writer)
	    throws IOException;
}
