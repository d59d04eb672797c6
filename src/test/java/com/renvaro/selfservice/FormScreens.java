package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaro.business.tasks.Task;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The screens of a running form from sign-in, for the form job's tests: each test class runs in its own JVM. */
abstract class FormScreens {

    protected ViewerActivity viewer;

    protected static void pick(Dialog tree, String name) {
        ListView list = tree.findViewById(R.id.list_treeitems);
        shadowOf(Looper.getMainLooper()).idle();
        View item = find(list, name);
        list.performItemClick(item, list.getPositionForView(item), 0);
    }

    protected static Task task(String formName) {
        for (Task task : ((Application) Application.getGlobalContext()).getTaskManager().getTaskList()) {
            if (formName.equals(task.getFormTypeName())) {
                return task;
            }
        }
        return null;
    }

    /** From the main menu: the category, the form, and Resume or Start again in the dialog that offers the task in hand. */
    protected void openInCategory(String category, String form, int button, String caption) {
        SignedIn.waitFor("the main menu", () -> view(category) != null);
        view(category).performClick();
        SignedIn.waitFor("the category", () -> view(form) != null);
        view(form).performClick();
        resumeOffer().getButton(button).performClick();
        SignedIn.waitFor("the form", () -> view(caption) != null);
    }

    protected void tapNext() {
        // As on a phone, what the last touch posted runs before the next touch.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        view(viewer.getString(R.string.task_next) + "|" + viewer.getString(R.string.task_done) + "|"
                + viewer.getString(R.string.task_finish)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pickers open on the lift of a finger. */
    protected static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected static String shadowMessage(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The main menu's offer to resume the task in hand or start again. */
    protected AlertDialog resumeOffer() {
        String message = viewer.getString(R.string.task_existing_data_message);
        return SignedIn.waitForDialog("the offer to resume", AlertDialog.class, shown -> message.equals(shadowMessage(shown)));
    }

    /** The form's confirmation that it is to be completed. */
    protected AlertDialog confirmation() {
        String message = viewer.getString(R.string.task_confirm_complete_task);
        return SignedIn.waitForDialog("the confirmation", AlertDialog.class, shown -> message.equals(shadowMessage(shown)));
    }

    protected String validationMessage() {
        AlertDialog dialog = SignedIn.waitForDialog("the validation message", AlertDialog.class,
                shown -> !(shown instanceof ProgressDialog));
        String message = shadowMessage(dialog);
        dialog.dismiss();
        return message;
    }

    protected EditText field(String caption) {
        return (EditText) next(view(caption));
    }

    /** The view on screen whose text matches (a regular expression), or null. */
    protected View view(String text) {
        return find(viewer.getWindow().getDecorView(), text);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View next(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        return parent.getChildAt(parent.indexOfChild(view) + 1);
    }

    protected static View previous(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        return parent.getChildAt(parent.indexOfChild(view) - 1);
    }
}

