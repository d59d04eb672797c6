package com.renvaro.selfservice;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormRotateJobTest extends FormScreens {

    // Report a Repair with the repair picker open when the phone is turned: the screen is made again with the form,
    // the picker that the turn left without its schedules is closed, and the next tap opens a new one.
    @Test
    public void turningThePhoneWithTheRepairPickerOpenKeepsTheForm() throws Exception {
        SignedIn.startServer();
        viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the scheduled repair", () -> task("Report a Repair") != null);
        openInCategory("Repairs", "Report a repair", Dialog.BUTTON_POSITIVE, "Type of fault");
        SignedIn.findButton(viewer.getWindow().getDecorView(), "Repair").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(viewer.getFragmentManager().findFragmentByTag("tree_dialog"));

        Activity[] made = new Activity[1];
        viewer.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { made[0] = activity; }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        viewer.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        viewer = (ViewerActivity) made[0];
        SignedIn.waitFor("the form on the new screen", () -> view("Type of fault") != null);
        assertNull(viewer.getFragmentManager().findFragmentByTag("tree_dialog"));

        SignedIn.findButton(viewer.getWindow().getDecorView(), "Repair").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(viewer.getFragmentManager().findFragmentByTag("tree_dialog"));
    }
}
