package com.renvaro.forms.javascript;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *         Deals with local copies of Javascript files.
 *         Files are stored within the local files directory under "jscript".
 *         <p>
 *         This class detects the presence of older, stale files and replaces them.
 */
public class LocalScriptManagement {
    // shared preference values for detecting version numbers.
    private static final String PREFS_FILE = "JavascriptPrefs";
    /**
     * Key under which the last installed SCRIPT_SET_VERSION is stored.
     */
    private static final String PREF_SCRIPT_VERSION = "ScriptVersion";
    /**
     * Raise this when the bundled scripts change. Any install that has a lower stored version is
     * wiped and reinstalled the next time this class is constructed.
     */
    private static final int SCRIPT_SET_VERSION = 14;

    private Context context;
    private List<File> scriptFiles;

    /**
     * Constructs a LocalScriptManager for a specified application context.
     *
     * @param context Application context.
     */
    public LocalScriptManagement(Context context) {
        scriptFiles = new ArrayList<File>();

        this.context = context;
        // The version check runs before listing, so the list includes files that were just
        // installed.
        checkVersion();

        for(File toAdd: getScriptDirectory().listFiles()) {
            scriptFiles.add(toAdd);
        }
        // Files are sorted by path name, so callers get them in a stable name order.
        Collections.sort(scriptFiles);
    }

    /**
     * Returns the internal list itself, so changes a caller makes affect this instance.
     */
    public List<File> getScriptFiles() {
        return scriptFiles;
    }

    /**
     * Gets the file representing the root directory containing the javascript files.
     *
     * @return The directory containing the javascript files.
     */
    private File getScriptDirectory() {
        // The directory is created the first time it is needed.
        File dir = new File(context.getFilesDir().toString() + File.separator + "jscript");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Checks for a newer version of the javascript files then replaces them in the file-system if necessary.
     */
    private void checkVersion() {
        // read the internally stored script-set version.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        int version;
        try {
            // -1 means no version has been stored yet, as on a first run or after app data is
            // cleared.
            version = prefs.getInt(PREF_SCRIPT_VERSION, -1);
        } catch (ClassCastException e) {
            // A value of another type under this key is removed and treated as never installed, so
            // the scripts are installed again.
            prefs.edit().remove(PREF_SCRIPT_VERSION).commit();
            version = -1;
        }

        // Example with SCRIPT_SET_VERSION 14: a stored 13 wipes and installs, -1 installs without
        // wiping, and 14 or higher does neither.
        boolean wipe = version != -1 && version < SCRIPT_SET_VERSION;
        boolean install = wipe == true || version == -1;
        if (wipe) {
            try {
                // Failures are only logged. The install still runs and the new version is recorded
                // if the install succeeds.
                wipeFiles();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (install) {
            try {
                installFiles();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // finally set the new version, ready for the next check.
        SharedPreferences.Editor editor = prefs.edit();
        // Written even if the wipe failed, but not if the install failed, so a later launch
        // retries a failed install.
        editor.putInt(PREF_SCRIPT_VERSION, SCRIPT_SET_VERSION);
        editor.commit();
    }

    /**
     * Removes all files from the script directory.
     *
     * @throws IOException Thrown if the files could not be wiped.
     */
    private void wipeFiles() throws IOException {
        File destination = getScriptDirectory();
        for (File file : destination.listFiles()) {
            // Stops at the first file that cannot be deleted, and files already deleted stay
            // deleted. Only direct children are removed.
            if (file.delete() == false) {
                throw new IOException("Could not delete " + file.toString());
            }
        }
    }

    /**
     * Copies script files from the APK to the application's private file-system.
     *
     * @throws IOException Thrown if anything goes wrong during this process.
     */
    private void installFiles() throws IOException {
        for (String file : context.getAssets().list("javascript")) {
            // Only .js assets are copied, and other files in the assets "javascript" folder are
            // ignored.
            if (file.endsWith(".js")) {
                writeFileToLocalDir(file, readAsset("javascript/" + file));
            }
        }
    }

    /**
     * Writes a file to the application's private file-system.
     *
     * @param name     The name to give the file (final file-name will be appended to existing location).
     * @param contents The contents to write into the file.
     * @throws IOException Thrown if anything goes wrong during this process.
     */
    private synchronized void writeFileToLocalDir(String name, String contents) throws IOException {
        File dest = new File(getScriptDirectory(), name);
        dest.createNewFile();

        // FileWriter truncates any existing file, so an older copy is replaced rather than
        // appended to.
        FileWriter fw = new FileWriter(dest);
        BufferedWriter bw = new BufferedWriter(fw);

        bw.write(contents);
        bw.close();

    }

    /**
     * Reads an asset from the APK into a String.
     *
     * @param pathFromRoot The APK-relative path of the asset to retrieve.
     * @return The contents of the file as a String.
     * @throws IOException Thrown if anything goes wrong during this process.
     */
    private String readAsset(String pathFromRoot) throws IOException {
        StringBuilder returnString = new StringBuilder();

        InputStream in = context.getAssets().open(pathFromRoot);
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

        String line;
        // readLine drops line endings and the platform separator is added after every line, so the
        // result always ends with a separator.
        while ((line = br.readLine()) != null) {
            returnString.append(line);
            returnString.append(System.getProperty("line.separator"));
        }

        br.close();
        return returnString.toString();
    }


}
