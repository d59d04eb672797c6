/*
 * Builds the sign-in screen without a server, checks that its username, password and login
 * controls are shown, then follows the Register button into RegisterActivity and checks that it
 * hosts a TaskFragment for the registration form.
 */
package com.renvaro.selfservice;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // The sign-in screen shows its fields, and its Register button opens the registration form in a task.
    @Test
    public void signInScreenOpensTheRegistrationForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.login_username).isShown());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertTrue(login.findViewById(R.id.login_login).isShown());

        // The button is found by its label string from resources, so the test follows any change
        // to that text.
        SignedIn.findButton(login.getWindow().getDecorView(), login.getString(R.string.login_register)).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric does not start the next activity itself; building it from the captured
        // intent carries over any extras the sign-in screen set.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        // Fragment transactions run later on the main looper; idling it lets the fragment be added
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment task = register.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(task instanceof TaskFragment);
        // FORM_NAME in the fragment's arguments must equal the registration_form string.
        assertEquals(register.getString(R.string.registration_form),
                task.getArguments().getString(TaskFragment.FORM_NAME));
    }
}
