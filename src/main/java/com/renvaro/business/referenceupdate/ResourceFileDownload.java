/*
 * Maps a manifest item for a resource file onto the paths a download needs: where the fetched file
 * lands in the downloads directory, where it finally lives in the resource directory, and which
 * installed file it replaces. An add writes one move from the download path to the resource path.
 * An update first writes a deleteforreplace of the existing file and then the same move. Each path
 * built here from the manifest's file name is checked to stay inside its directory.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class ResourceFileDownload extends FileDownload {

    public ResourceFileDownload(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrieval) {
        super(manifestItem, retrieval);
    }

    @Override
    protected File getDownloadFile() throws IOException {
        ManifestItem manifestItem = getManifestItem();
        String fileName = manifestItem.getFileName();
        // String.valueOf turns a null downloads directory into the literal path "null" rather than
        // throwing.
        File downloadsDirectory = new File(String.valueOf(ReferenceUpdate.getDownloadsDirectory()));
        return requireInside(downloadsDirectory, new File(downloadsDirectory, fileName));
    }

    /**
     * The same canonical-prefix check as in ResourceFileDeletion: a null file passes through, and
     * a path escaping the directory throws IOException.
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

    @Override
    protected String getFileName() throws IOException
    {
        ManifestItem manifestItem = getManifestItem();
        String fileName = manifestItem.getFileName();
        return ResourceFileManager.getFileNameWithoutVersion(fileName);
    }

    @Override
    protected String getVersion() throws IOException{

        String fileName = getFileName();
        // The version is looked up from the result of getFileName, which has already gone through
        // getFileNameWithoutVersion.
        return ResourceFileManager.getResourceFileVersion(fileName);
    }

    @Override
    protected File getTargetFilePath() throws IOException {

        File resourceDirectory = ResourceFileManager.getResourceDirectory();

        ManifestItem manifestItem = getManifestItem();
        String fileName = manifestItem.getFileName();

        return requireInside(resourceDirectory, new File(resourceDirectory, fileName));
    }

    @Override
    protected File getExistingFilePath() throws IOException {

        ManifestItem manifestItem = getManifestItem();
        String resourceFileNameWithoutVersion = ResourceFileManager.getFileNameWithoutVersion(manifestItem.getFileName());

        // The installed copy is located from the unversioned name through ResourceFileManager
        // before the directory check is applied.
        return requireInside(ResourceFileManager.getResourceDirectory(), ResourceFileManager.getResourceFileName(resourceFileNameWithoutVersion));
    }

    @Override
    protected void writeAddInstruction(Writer writer) throws IOException {
        
        File downloadFile = getDownloadFile();
        File resourceFile = getTargetFilePath();

        writer.write(createBinaryInstruction("move", downloadFile, resourceFile));
    }

    @Override
    protected void writeUpdateInstruction(Writer writer) throws IOException {
        // The deleteforreplace line is written before the move so the old file is removed first.
        // DeleteForReplaceInstruction treats a missing file as success, so an absent old copy does
        // not stop the move.
        writer.write(createUnaryInstruction("deleteforreplace", getExistingFilePath()));
        writeAddInstruction(writer);
    }
}
