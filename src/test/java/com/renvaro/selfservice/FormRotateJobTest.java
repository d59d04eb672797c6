package com.renvaro.selfservice;

import android.app.Dialog;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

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

        viewer.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        viewer = (ViewerActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(ViewerActivity.class::isInstance).findFirst().get();
        SignedIn.waitFor("the form on the new screen", () -> view("Type of fault") != null);
        assertNull(viewer.getFragmentManager().findFragmentByTag("tree_dialog"));

        SignedIn.findButton(viewer.getWindow().getDecorView(), "Repair").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(viewer.getFragmentManager().findFragmentByTag("tree_dialog"));
    }
}
