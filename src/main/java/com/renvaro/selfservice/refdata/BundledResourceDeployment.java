/*
 * Copies bundled forms, images and top-level asset files into the resource directory when the
 * app's version code is newer than the one last recorded as fully deployed.
 * deployBundledAssetsIfRequired drives the whole pass. It lists bundled assets and deployed files,
 * and deletes deployed files superseded by a different version of the same base name. It then
 * copies missing or size-mismatched assets while reporting progress to the ready-event support,
 * and removes deployed files absent from the bundle. Finally it copies everything to the working
 * directory without version suffixes. The version is stored in shared preferences only when every
 * copy succeeds, so a failed pass is retried on the next call.
 */
package com.renvaro.selfservice.refdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.renvaro.business.FormManager;
import com.renvaro.common.FileUtility;
import com.renvaro.selfservice.ApplicationReadyEventSupport;
import com.renvaro.selfservice.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BundledResourceDeployment {
    protected static final boolean RES_VERIFICATION_SIZE_COMPARISON = true;

    protected static final String PREFS_FILE = "AppPrefs";
    /**
     * Holds the version code as a string, written by saveUnpackedVersionNumber and read at the
     * start of each deployment check.
     */
    protected static final String PREF_DEPLOY_FORMS_VER = "DeployedFormsVersion";

    private Context context;
    private ApplicationReadyEventSupport readySupport;

    public BundledResourceDeployment(Context context, ApplicationReadyEventSupport readySupport) {
        this.context = context;
        this.readySupport = readySupport;
    }

    public void deployBundledAssetsIfRequired() {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String deployedVersionStr = prefs.getString(PREF_DEPLOY_FORMS_VER, null);
        // When nothing has been stored yet, or the package lookup below fails, the method goes on
        // to compare files instead of returning early.
        if (deployedVersionStr != null) {
            // An unparseable stored value leaves this at 0, so any positive version code fails the
            // check below and the file comparison runs.
            int deployedVersion = 0;
            try {
                deployedVersion = Integer.parseInt(deployedVersionStr);
            } catch (NumberFormatException ignored) {

            }
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.versionCode <= deployedVersion) {
                    // The same version of the app has already been deployed, so there is
                    // no need to check if any files need deploying.
                    return;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The result of merging bundled files and deployed files.
         Set<String> filesToCreate = new HashSet<>();
         // Collects every bundled name without its folder, including names later rejected as
         // unversioned, and is used in step 5 to decide which deployed files to keep.
         // filesToCreate keeps full asset paths so they can be opened from the asset manager.
         Set<String> bundledFileNames = new HashSet<>();

        //  0. Make sure the ResourceDirectory exists.
        File resourceDir = ResourceFileManager.getResourceDirectory();
        if (!resourceDir.exists())
            resourceDir.mkdirs();

        File[] existingFiles = null;
        List<String> assets = new ArrayList<>();
        try {
            // 1. List all the bundled resource files: forms, images and any top level asset files.
            String[] resources = context.getAssets().list("forms");
            if (resources != null) {
                for(String res : resources) {
                    String p = "forms/" + res;
                    assets.add(p);
                }
            }

            resources = context.getAssets().list("images");
            if (resources != null) {
                for(String res : resources) {
                    String p = "images/" + res;
                    assets.add(p);
                }
            }

            // Top-level entries are only kept when they contain a dot, which leaves out the forms
            // and images folders listed above.
            resources = context.getAssets().list("");
            if (resources != null) {
                for(String res : resources) {
                    if (res.contains(".")) {
                        assets.add(res);
                    }
                }
            }

            // 2. Now list the currently deployed resources
            existingFiles = ResourceFileManager.getResourceDirectory().listFiles();
            if (existingFiles == null)
                existingFiles = new File[0];

        } catch (IOException e) {
            EventLog.logException(e, "Unable to deploy any resources");
            return;
        }

        // 3. Now go through all the required resources, and record which files
        // need extracting, and any obsolete files that need deleting
        for (String asset : assets) {
            String file = stripLeadingPathFromAssetName(asset);
            bundledFileNames.add(file);
            // An unversioned name is logged and skipped, so it is never copied. It stays in
            // bundledFileNames, though, so a deployed file with that exact name survives step 5.
            if (ResourceFileManager.isValidVersionedFileName(file) == false) {
                EventLog.addLogEntry(LogSeverity.Error, file + " is not versioned name");
                continue;
            }

            // Check if the file is already deployed
            String fileNameNoVersion = ResourceFileManager.getFileNameWithoutVersion(file);
            boolean updated = false;
                if (existingFiles != null) {
                    for (File existing : existingFiles) {
                        // Matching is on the name with the version removed. A deployed file with
                        // the same base name but a different full name is deleted. One with the
                        // identical name is kept only if verifyDeployedAsset confirms it;
                        // otherwise the asset is queued for copying.
                        if (fileNameNoVersion.equals(ResourceFileManager.getFileNameWithoutVersion(existing.getName()))) {
                            //File is either up to date or needs deleting
                            if (file.equals(existing.getName())) {
                                updated = verifyDeployedAsset(asset, existing);
                                break;
                            }
                            existing.delete();
                        }
                    }
                }

                //File needs to be created
                if (!updated)
                    filesToCreate.add(asset);
        }

        //  4. Create or update files
        double progress = 0.0;
        String unpackingStr = context.getResources().getString(R.string.unpacking_resources);
        // The plain unpacking message with an ellipsis is shown only when at least one file must
        // be written.
        if (filesToCreate.size() > 0) {
            readySupport.applicationLoadingStateChange(unpackingStr + "\u2026");
        }
        boolean deployFailed = false;

        for (String fileToCreate : filesToCreate) {
            String newFileName = stripLeadingPathFromAssetName(fileToCreate);
            File copiedFile = new File(resourceDir, newFileName);

            // Progress is reported before each copy, so with 4 files the messages read 0%, 25%,
            // 50% and 75%, and this loop never shows 100%.
            double percent = progress / filesToCreate.size();
            readySupport.applicationLoadingStateChange(unpackingStr + ": " + (int)(percent * 100) + "%");
            progress++;

            EventLog.addLogEntry(LogSeverity.Trace, "Creating asset: " + fileToCreate);

            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getAssets().open(fileToCreate);
                // Any old copy is removed and a fresh empty file created, so opening it in append
                // mode below still writes from the start.
                if (copiedFile.exists()) {
                    copiedFile.delete();
                }
                copiedFile.createNewFile();
                out = new FileOutputStream(copiedFile, true);
                copyFile(in, out);
                // Streams are closed and set to null inside the try, so the finally block only
                // closes what an exception left open.
                in.close();
                in = null;
                out.close();
                out = null;
            } catch (IOException e) {
                EventLog.logException(e, "Unable to deploy asset " + fileToCreate);
                // One failed asset does not stop the loop. It only prevents the version from being
                // recorded, so the next call repeats the check.
                deployFailed = true;
            } finally {
                if (out != null)
                {
                    try {
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null)
                {
                    try {
                        in.close();
                        in = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //  5. Delete any remaining extraneous, but no longer used, files.
        deleteAnyDeployedFilesNotInBundle(existingFiles, bundledFileNames);

        // Only record the deployed version when every asset was deployed successfully
        if (deployFailed == false) {
            saveUnpackedVersionNumber();
        }
        // Working copies are refreshed even after a failed copy. They are not refreshed when the
        // method returned early, either because this version was already deployed or because the
        // asset listing failed.
        copyDeployedResourcesToWorkingDir();
        // The forms cache is invalidated last, after the working copies exist.
        FormManager.getInstance().invalidateFormsCache();
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // A 1 MiB buffer is reused for each read. The loop writes exactly the count returned and
        // stops at end of stream, leaving both streams open for the caller to close.
        byte[] buffer = new byte[1048576];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Deletes every file from the pre-deployment snapshot whose name is not among the bundled
     * names. Files already deleted in step 3 are in the snapshot too, while newly copied ones are
     * not.
     */
    private void deleteAnyDeployedFilesNotInBundle(File[] existingFiles, Set<String> bundleFiles) {
        for(File file : existingFiles) {
            if (bundleFiles.contains(file.getName()) == false) {
                file.delete();
            }
        }
    }


    /**
     * Copies each file of the resource directory to the working directory under its name with the
     * version removed. A copy that fails is printed and the rest continue.
     */
    private void copyDeployedResourcesToWorkingDir() {

        File resourceDir = ResourceFileManager.getResourceDirectory();
        File workingDir = ResourceFileManager.getWorkingDirectory();
        if (!workingDir.exists())
            workingDir.mkdirs();

        // copy deployed files to the working directory with no version
        for (File file : resourceDir.listFiles()) {
            String nameNoVersion = ResourceFileManager.getFileNameWithoutVersion(file.getName());
            File workingFile = new File(workingDir, nameNoVersion);

            try {
                FileUtility.copy(file, workingFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void saveUnpackedVersionNumber()
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = Integer.toString(info.versionCode);
            // commit() writes synchronously, so the value is stored before deployment continues. A
            // package lookup failure leaves the previous value unchanged.
            prefs.edit().putString(PREF_DEPLOY_FORMS_VER, version).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a deployed file as current only when its name equals the asset's name without folders
     * and its length equals the asset stream's available() count. Any I/O error counts as not
     * current, which causes a re-copy.
     */
    private boolean verifyDeployedAsset(String assetName, File file) {
        try {
            if (!stripLeadingPathFromAssetName(assetName).equals(file.getName())) {
                return false;
            }

            AssetManager.AssetInputStream is = (AssetManager.AssetInputStream)context.getAssets().open(assetName);
            long size = is.available();
            is.close();

            return file.length() == size;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the last path segment, so "forms/a.form" gives "a.form". A name with no slash is
     * returned unchanged.
     */
    private static String stripLeadingPathFromAssetName(String asset)
    {
        //Asset names can contain path in them
        if (false == asset.contains("/")) {
            return asset;
        }

        String[] parsedAssetName = asset.split("/");
        return parsedAssetName[parsedAssetName.length - 1];
    }
}
