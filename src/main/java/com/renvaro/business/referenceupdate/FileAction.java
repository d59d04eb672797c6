/*
 * Base for one file operation driven by a manifest item, which writes itself to a Writer as a
 * single line of text. Each instance keeps its manifest item and retrieval state, both fixed at
 * construction. Subclasses implement writeInstruction and build their lines with the two helpers,
 * which join an instruction token and one or two file paths with tabs and end the line with a
 * newline.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

abstract class FileAction {
	
    private ManifestItem _manifestItem;
	
    private ReferenceUpdateRetrievalState _retrievalState;

    public ManifestItem getManifestItem() {
	return _manifestItem;
    }

    public ReferenceUpdateRetrievalState getRetrievalState() {
	return _retrievalState;
    }
	
    protected FileAction(
	    final ManifestItem manifestItem,
	    final ReferenceUpdateRetrievalState retrievalState) {
	_manifestItem = manifestItem;
	_retrievalState = retrievalState;
    }
	
    /**
     * For example, Move with a.db and /data/a.db gives move, tab, a.db, tab, /data/a.db, newline;
     * paths come from File.getPath as given, not made absolute.
     */
    protected String createBinaryInstruction(
	    final String instruction,
	    final File sourceFile,
	    final File destinationFile) {
	return String.format(
		_binaryInstructionFormat, instruction, sourceFile.getPath(), destinationFile.getPath());
    }
	
    private static final String _binaryInstructionFormat = "%1$s\t%2$s\t%3$s\n";
	
    protected String createUnaryInstruction(
	    final String instruction,
	    final File file) {
	return String.format(_unaryInstructionFormat, instruction, file.getPath());
    }
	
    private static final String _unaryInstructionFormat = "%1$s\t%2$s\n";
	
    protected static class Instructions
    {
	public static final String Copy = "copy";
	public static final String Delete = "delete";
	public static final String DeleteForReplace = "deleteforreplace";
	public static final String Move = "move";
    }
    
    abstract void writeInstruction(Writer writer) throws IOException;
}
