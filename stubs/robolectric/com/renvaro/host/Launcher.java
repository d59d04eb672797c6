// The app's host here (what a phone's launcher and window system do): starts the manifest's launcher activity, or
// the activity named by the first argument, under Robolectric with the manifest's Application, lets the main
// looper run, and prints what the screen shows (activity, texts, dialogs). An activity it starts is started in turn.
// Arguments: [activity class, simple names taken from com.renvaro.selfservice] [seconds per screen, default 5]
package com.renvaro.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {
    private static final String ACTIVITY = "renvaro.host.activity";
    private static final String SECONDS = "renvaro.host.seconds";
    private static final int MAX_SCREENS = 5;

    public static void main(String[] args) {
        // The settings of the tests' JVM (surefire's argLine), and, as on a phone, binding one of the app's services
        // creates it and hands its binder over.
        setDefault("robolectric.usePreinstrumentedJars", "false");
        setDefault("robolectric.conscryptMode", "OFF");
        setDefault("robolectric.bindRealServices", "true");
        // Robolectric runs in a sandbox class loader: the arguments reach it as system properties.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty(ACTIVITY, args[0]);
        }
        if (args.length > 1) {
            System.setProperty(SECONDS, args[1]);
        }
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The host stopped: " + failure.getTrace());
        }
        // The app's background threads never end by themselves.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setDefault(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
            Intent intent = firstIntent(app);
            int seconds = Integer.parseInt(System.getProperty(SECONDS, "5"));

            for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
                Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
                System.out.println();
                System.out.println("Starting " + activityClass.getName());
                Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class), intent)
                        .setup().get();
                runMainLooper(seconds);
                printScreen(activity);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("It asked for " + intent + ", which the host does not start.");
                    intent = null;
                }
            }
        }

        private static Intent firstIntent(Application app) throws ClassNotFoundException {
            String name = System.getProperty(ACTIVITY);
            if (name == null) {
                return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            }
            String className = name.contains(".") ? name : "com.renvaro.selfservice." + name;
            return new Intent(app, Class.forName(className));
        }

        // Background threads post to the main looper; the looper's clock moves with the real one.
        private static void runMainLooper(int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }

        private static void printScreen(Activity activity) {
            System.out.println("Screen: " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            printTexts(activity.getWindow().getDecorView(), "  ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog: " + dialog.getClass().getName());
                    printTexts(dialog.getWindow().getDecorView(), "  ");
                }
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private static void printTexts(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String text = textView.getText().toString();
                if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                    text = "(hint) " + textView.getHint();
                }
                if (!text.isEmpty()) {
                    System.out.println(indent + view.getClass().getSimpleName() + idName(view) + ": " + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i), indent);
                }
            }
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) {
                return "";
            }
            try {
                return " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException notAResource) {
                return "";
            }
        }
    }
}
