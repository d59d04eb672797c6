package com.renvaro.forms.controls.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.renvaro.formcontrols.R;

/**
 * Simple message and progress dialogs for the form controls and elements. Call them on the UI
 * thread with an activity context.
 */
public class DialogUtils {

    /**
     * The icon shown beside a dialog's title.
     */
    public enum DialogIcon {
        Error(android.R.drawable.ic_dialog_alert),
        Exclamation(android.R.drawable.ic_dialog_info);

        private final int resourceId;

        DialogIcon(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    private DialogUtils() {
    }

    public static String getErrorTitle(Context context) {
        return context.getResources().getString(R.string.dialog_title_error);
    }

    /**
     * Shows a message with a single OK button that closes it. A null icon shows none.
     */
    public static void showOKDialog(Context context, String message, String title, DialogIcon icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (icon != null) {
            builder.setIcon(icon.getResourceId());
        }
        builder.create().show();
    }

    /**
     * Shows a spinning progress dialog that the user cannot cancel; the caller dismisses it. A null
     * title shows none.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
