/*
 * Checks that the forms needed before sign-in are deployed from the app's assets on what looks
 * like a fresh install. The test waits for the application to be ready, empties the resource
 * directory and clears the deployment's shared preferences. It then runs one deployment directly.
 * It checks the files written to Resources and Work, and that the form catalogue finds
 * Registration once its file list is refreshed.
 */
package com.renvaro.selfservice.refdata;

import android.content.Context;

import com.renvaro.business.FormManager;
import com.renvaro.selfservice.Application;
import com.renvaro.selfservice.ApplicationReadyEventSupport;
import com.renvaro.selfservice.SignedIn;
import com.renvaro.utilities.ResourceFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BundledResourceDeploymentTest {
    private static final String Registration = "d47466ad-56c7-40d1-a408-ac05f757586c";
    private static final String ForgotPassword = "8212cc4b-7898-422c-8976-1cfb28cc63e4";

    // On a fresh install the forms needed before sign-in are copied from the app's assets into Resources and, without
    // their versions, into Work; the form catalogue then knows them.
    @Test
    public void aFreshInstallDeploysTheBundledForms() throws Exception {
        Application app = (Application) Application.getGlobalContext();
        // Waiting first lets the application's start-up work finish before the test deletes the
        // files it may have written.
        SignedIn.waitFor("the application to be ready", app::isApplicationReady);
        File resources = ResourceFileManager.getResourceDirectory();
        for (File file : resources.listFiles()) {
            file.delete();
        }
        // Clearing the preferences removes the record of earlier deployments, so the run below
        // sees the state of a fresh install.
        app.getSharedPreferences(BundledResourceDeployment.PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit();

        new BundledResourceDeployment(app, new ApplicationReadyEventSupport()).deployBundledAssetsIfRequired();

        // The copies in Resources keep the version in their names, while the copy in Work has only
        // the id and ".form".
        assertTrue(new File(resources, Registration + ".00000001.form").exists());
        assertTrue(new File(resources, ForgotPassword + ".00000001.form").exists());
        assertTrue(new File(ResourceFileManager.getWorkingDirectory(), ForgotPassword + ".form").exists());
        // The catalogue works from its file list, so the list must be refreshed before the lookup
        // can see the copied files.
        ResourceFileManager.refreshResourceFileList();
        assertNotNull(FormManager.getInstance().getFormDetails("Registration"));
    }
}
