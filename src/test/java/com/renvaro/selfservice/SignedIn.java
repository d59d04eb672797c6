package com.renvaro.selfservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the jobs: starts the back-end stand-in with its data fresh, and signs in through LoginActivity as a
 * user would, running the main looper while the app's background threads work.
 */
public final class SignedIn {
    private SignedIn() {
    }

    /** Starts the stand-in with its data fresh, and clears the device's tasks of earlier tests to match. */
    public static void startServer() throws IOException {
        StandInServer.stop();
        StandInServer.start();
        clearTasks();
    }

    /**
     * Deletes the task files of earlier tests: the app's data directory is kept by its classes once found, so the tests
     * of one run share it, and a user's tasks from an earlier test would count as held by the device.
     */
    public static void clearTasks() {
        File dataDirectory = ApplicationBase.getDataDirectory();
        if (dataDirectory != null) {
            deleteContents(new File(dataDirectory, "Tasks"));
            deleteContents(new File(dataDirectory, "InProgressTasks"));
        }
    }

    private static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 60000);
    }

    /** Runs the main looper until the condition holds, and fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for an open dialog of the type that matches, and returns the last one shown. The main screen opens its
     * reference data dialogs whenever an update runs, so the dialog looked for need not be the latest.
     */
    public static <T extends Dialog> T waitForDialog(String what, Class<T> type, Predicate<T> matches) {
        List<T> found = new ArrayList<>();
        waitFor(what, () -> {
            found.clear();
            ShadowDialog.getShownDialogs().stream().filter(shown -> type.isInstance(shown) && shown.isShowing())
                    .map(type::cast).filter(matches).forEach(found::add);
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    /** Types the user name and password into a new sign-in screen and taps Log In. */
    public static LoginActivity submitLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        EditText passwordView = login.findViewById(R.id.login_password);
        passwordView.setText(password);
        // Robolectric's activity reports the focused view only when told, as a phone's window does by itself.
        shadowOf(login).setCurrentFocus(passwordView);
        login.findViewById(R.id.login_login).performClick();
        return login;
    }

    /** Signs in and returns the main screen that the sign-in screen opens. */
    public static ViewerActivity signIn(String user, String password) {
        LoginActivity login = submitLogin(user, password);
        Intent[] next = new Intent[1];
        waitFor("the sign-in to open the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(ViewerActivity.class, next[0]).setup().get();
    }

    /** The first text or button on screen under a view that shows the text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first button under a view that shows the text, or null. */
    public static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
