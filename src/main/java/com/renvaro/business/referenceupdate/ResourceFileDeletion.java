/*
 * Writes a delete instruction for the resource file named by a manifest item. The file is resolved
 * through ResourceFileManager, and any path whose canonical form lies outside the resource
 * directory is refused.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

public class ResourceFileDeletion extends FileDeletion {

    private File getExistingFilePath() throws FileNotFoundException {

        ManifestItem manifestItem = getManifestItem();
        String fileName = manifestItem.getFileName();

        return ResourceFileManager.getResourceFilePath(fileName);
    }

    public ResourceFileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrieval) {
        super(manifestItem, retrieval);
    }

    @Override
    protected void writeDeleteInstruction(Writer writer) throws IOException {
        // The directory check runs before anything is written, so a path outside the directory
        // leaves the writer untouched and surfaces as an IOException.
        writer.write(createUnaryInstruction("delete", requireInside(ResourceFileManager.getResourceDirectory(), getExistingFilePath())));
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved first. The appended
     * separator stops a sibling such as "res2" from passing for "res". A null file is returned
     * unchanged. Example: directory /data/res with file /data/res/../x resolves to /data/x, which
     * fails the prefix test and throws.
     */
    private static File requireInside(File directory, File file) throws IOException {
        if (file != null) {
            String directoryPath = directory.getCanonicalPath();
            if (!directoryPath.endsWith(File.separator))
                directoryPath += File.separator;
            if (!file.getCanonicalPath().startsWith(directoryPath))
                throw new IOException("File is outside the directory " + directory.getPath() + ": " + file.getPath());
        }
        return file;
    }
}
