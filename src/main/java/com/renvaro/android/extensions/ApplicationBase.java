/*
 * Application base that keeps the application context, a shared Jackson mapper and the data
 * directory in static fields, so code without a Context can reach them once onCreate has run.
 * Activities that extend FragmentActivityBase report their lifecycle through the onFTActivity
 * hooks, which subclasses override. Images are looked up by name. prepareImages must run first: it
 * fills a name-to-resource-ID map by reflection over the class from getDrawableResourcesClass, and
 * a set of file names under getAssetImagesPath. getImage then tries the resource map before the
 * assets. The task queries read the ActivityManager's running tasks for this package.
 */
package com.renvaro.android.extensions;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.multidex.MultiDexApplication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused", "ConstantConditions", "unchecked", "unused"})
public abstract class ApplicationBase extends MultiDexApplication {

    // Set in onCreate; before that getGlobalContext and getDataDirectory return null and
    // isDebuggable returns false.
    private static Context _context;
    // Cached by the first successful getDataDirectory call and never refreshed afterwards.
    private static File _dataDir;
    private static ObjectMapper jsonMapper;

    private static final String TAG = "ApplicationBase";

    // Maps a drawable field name to its resource ID; null until prepareImages runs.
    private Map<String, Integer> drawableImages;
    // Holds the file names directly under the asset image folder; null until prepareImages runs.
    private Set<String> assetImages;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationBase._context = this.getApplicationContext();
        jsonMapper = new ObjectMapper();
        jsonMapper.registerModule(new JsonOrgModule()); // This is needed to support JSONObject
    }

    public static Context getGlobalContext() {
        return ApplicationBase._context;
    }

    public static File getDataDirectory() {
        // Nothing is cached while the context is missing, so a call after onCreate can still
        // resolve and cache the directory.
        if (_dataDir == null) {
            if (_context == null) {
                return null;
            }
            _dataDir = ApplicationBase.getDataDirectory(_context);
        }
        return ApplicationBase._dataDir;
    }

    private static File getDataDirectory(Context context) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return new File(pkg.applicationInfo.dataDir);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the parent of getFilesDir is used instead.
            return context.getFilesDir().getParentFile();
        }
    }

    public static boolean isDebuggable() {
        if (_context == null) {
            return false;
        }
        try {
            ApplicationInfo info = _context.getPackageManager().getApplicationInfo(
                    _context.getPackageName(), 0);
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException nnfe) {
            return false;
        }
    }


    // Returns true when a task rooted in this package has more than one running activity, or has
    // at most one and its top activity is currentActivity's class; a null currentActivity accepts
    // any task of this package. Example: a task with numRunning 1 whose top is MainActivity does
    // not match while currentActivity is SettingsActivity, so the loop moves on to later tasks.
    public boolean isAnyFTActivityRunning(Activity currentActivity) {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.baseActivity.getPackageName().equals(this.getPackageName())) {
                if (taskInfo.numRunning > 1) {
                    return true;
                } else {
                    if (currentActivity == null || taskInfo.topActivity.getClassName().equals(currentActivity.getClass().getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Takes the first task whose base activity belongs to this package; if that task has no
    // running activities the search stops there and returns null instead of checking later tasks.
    public ComponentName getTopActivity() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.baseActivity.getPackageName().equals(this.getPackageName())) {
                if (taskInfo.numRunning > 0) {
                    return taskInfo.topActivity;
                } else {
                    break;
                }
            }
        }
        return null;
    }


    public static ObjectMapper getJSONMapper() {
        return jsonMapper;
    }

    // prepareImages must have been called, because both lookups read the collections it creates.
    // An ID found in both places resolves to the drawable. An unknown ID or an asset that fails to
    // open yields null.
    public Drawable getImage(String imageId) {
        // Look for resource first and return if present
        if (drawableImages.containsKey(imageId)) {
            int resourceID = drawableImages.get(imageId);
            return getResources().getDrawable(resourceID);
        }
        if (assetImages.contains(imageId)) {
            // Assets are opened relative to getAssetImagesPath, e.g. path "img" and ID "logo.png"
            // open "img/logo.png"; try-with-resources closes the stream after decoding.
            try (InputStream is = getAssets().open(getAssetImagesPath() + "/" + imageId)) {
                return Drawable.createFromStream(is, null);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    // Lifecycle hooks called by FragmentActivityBase; the created hook fires before the activity's
    // super.onCreate, and the others fire after the matching super call.
    public void onFTActivityResumed(Activity activity) {
        // To override
    }

    public void onFTActivityPaused(Activity activity) {
        // To override
    }

    public void onFTActivityDestroyed(Activity activity) {
        // To override
    }

    public void onFTActivityCreated(Activity activity) {
        // To override
    }

    // Replaces both collections on each call.
    public void prepareImages() {
        prepareDrawableImages();
        prepareAssetImages();
    }

    private void prepareDrawableImages() {
        try {
            String fieldName;
            int fieldValue;
            // Created before the reflection steps, so getImage finds an empty map rather than null
            // if the class cannot be loaded or instantiated.
            drawableImages = new HashMap<>();
            Class<?> drawables = getDrawableResourcesClass();
            // The instance only serves as the receiver for getInt, which ignores it for static
            // fields.
            Object drawableInstance = drawables.newInstance();
            Field[] drawableFields = drawables.getDeclaredFields();
            int index;
            for (index = 0, fieldValue = 0; index < drawableFields.length; index++) {
                try {
                    fieldName = drawableFields[index].getName();
                    // A field that cannot be read as an int throws and is skipped on its own, so
                    // the remaining fields are still mapped.
                    fieldValue = drawableFields[index].getInt(drawableInstance);
                    drawableImages.put(fieldName, fieldValue);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void prepareAssetImages() {
        // Created before the null check, so getImage sees an empty set when no asset folder is
        // configured.
        assetImages = new HashSet<>();
        String assetFolder = getAssetImagesPath();
        if (assetFolder == null) {
            return;
        }
        try {
            // Only the folder's immediate entries are listed; if listing fails the set stays
            // empty.
            String[] files = getAssets().list(assetFolder);
            for (String file : files) {
                assetImages.add(file);
            }
        } catch (IOException ignored) {
        }
    }

    public abstract int getSmallNotificationIcon();

    // Folder under assets used by prepareAssetImages and getImage; returning null turns asset
    // images off.
    public abstract String getAssetImagesPath();

    // Its int fields name the drawable resources; it needs a no-argument constructor that
    // prepareDrawableImages can call.
    public abstract Class<?> getDrawableResourcesClass();

}
