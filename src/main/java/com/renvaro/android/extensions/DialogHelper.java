package com.renvaro.android.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.ParcelUuid;

import com.renvaro.common.StringUtility;

import java.util.UUID;

@SuppressWarnings({"FieldCanBeLocal", "unused", "WeakerAccess"})
public final class DialogHelper {

    private Activity _context;
    private FragmentDialogCallbackIfc _callback;

    // The activity becomes the callback only if it implements FragmentDialogCallbackIfc; otherwise
    // results are not delivered.
    DialogHelper(Activity activity) {
        _context = activity;
        if (activity instanceof FragmentDialogCallbackIfc) {
            this._callback = (FragmentDialogCallbackIfc) activity;
        }
    }

    public DialogHelper(Activity activity, FragmentDialogCallbackIfc callback) {
        _context = activity;
        _callback = callback;
    }

    private void ensureContext() {
        if (this._context == null) {
            throw new IllegalStateException("ActivityDialogHelper requires a context");
        }
    }

    /**
     * Shows an error dialog displaying message with the default error preamble
     *
     * @param ex exception to display
     */
    public DialogFragment showError(Throwable ex) {
        ensureContext();
        // Exceptions without a message fall back to toString, which still names the exception
        // class.
        String message = ex.getMessage();
        if (message == null) {
            message = ex.toString();
        }

        // The preamble is joined directly to the message, so any separator must be part of the
        // string resource.
        return showError(_context.getString(R.string.dialog_default_error_message) + message);
    }

    /**
     * Shows an error dialog displaying a message
     *
     * @param message message
     */
    public DialogFragment showError(int message) {
        ensureContext();
        return showError(_context.getString(message));
    }


    /**
     * Shows an error dialog displaying a message
     *
     * @param message message
     */
    public DialogFragment showError(String message) {
        ensureContext();
        // Error dialogs always use id 0 and cannot be cancelled by back press; only the button
        // closes them.
        return showOneButtonDialog(0, message, R.string.dialog_ok_button_text, false);
    }

    /**
     * Shows an error dialog that displays messages with the exception message below
     *
     * @param message message
     * @param ex      exception for which to display the message
     */
    public DialogFragment showError(int message, Throwable ex) {
        ensureContext();
        return showError(_context.getString(message), ex);
    }

    /**
     * Shows an error dialog that displays messages with the exception message below
     *
     * @param message message for which to display the message
     * @param ex      exception to display
     */
    public DialogFragment showError(String message, Throwable ex) {
        ensureContext();
        String exMessage = ex.getMessage();
        if (exMessage == null) {
            exMessage = ex.toString();
        }

        // Message and exception text go on separate lines, e.g. "Save failed" and "disk full"
        // become "Save failed\ndisk full".
        return showOneButtonDialog(0, String.format("%s\n%s", message, exMessage), R.string.dialog_ok_button_text, false);
    }

    /**
     * Shows an error dialog that displays messages with the specified title
     *
     * @param message       message
     * @param title message
     */
    public DialogFragment showError(int message, int title) {
        ensureContext();
        return showError(_context.getString(message), _context.getString(title));
    }

    /**
     * Shows an error dialog that displays messages with the specified title
     *
     * @param message       message
     * @param title message
     */
    public DialogFragment showError(String message, String title) {
        ensureContext();
        return showOneButtonDialog(0, message, title, R.string.dialog_ok_button_text, false);
    }

    /**
     * Shows an error dialog that displays messages with the specified title and the exception message below
     *
     * @param title message
     * @param ex   exception to display
     */
    public DialogFragment showError(int message, int title, Throwable ex) {
        ensureContext();
        return showError(_context.getString(message), _context.getString(title), ex);
    }

    /**
     * Shows an error dialog that displays messages with the specified title and the exception message below
     *
     * @param title message
     * @param ex   exception to display
     */
    public DialogFragment showError(String message, String title, Throwable ex) {
        ensureContext();
        String exMessage = ex.getMessage();
        if (exMessage == null) {
            exMessage = ex.toString();
        }

        return showOneButtonDialog(0, String.format("%s\n%s", message, exMessage), title, R.string.dialog_ok_button_text, false);
    }


    /**
     * Shows a confirmation pop-up
     *
     * @param message    message body
     * @param title      dialog title
     * @param requestTag request tag
     */
    public DialogFragment showConfirm(int message, int title, int requestTag) {
        ensureContext();
        return showConfirm(_context.getString(message), _context.getString(title), requestTag);
    }

    /**
     * Shows a confirmation pop-up with the Yes/No buttons
     *
     * @param message message body
     */
    public DialogFragment showConfirm(int message) {
        // Request tag 0 needs no callback. If one is set, it still receives the result, with tag
        // 0.
        return showConfirm(message, 0);
    }

    /**
     * Shows a confirmation pop-up with the Yes/No buttons
     *
     * @param message    message body
     * @param requestTag Required request tag.
     */
    public DialogFragment showConfirm(int message, int requestTag) {
        ensureContext();
        // The empty title leaves the dialog without a title.
        return showConfirm(_context.getString(message), "", requestTag);
    }

    /**
     * Shows a confirmation pop-up
     *
     * @param message    message body
     * @param title      dialog title
     * @param requestTag request tag
     */
    public DialogFragment showConfirm(String message, String title, int requestTag) {
        ensureContext();
        return showTwoButtonDialog(requestTag, message, title, R.string.dialog_yes_button_text, R.string.dialog_no_button_text);
    }

    /**
     * Shows a pop-up with the Yes/No buttons
     *
     * @param message    message body
     * @param title      dialog title
     * @param requestTag request tag
     */
    public DialogFragment showYesNo(int message, int title, int requestTag) {
        ensureContext();
        return showYesNo(_context.getString(message), _context.getString(title), requestTag);
    }

    /**
     * Shows a pop-up with the Yes/No buttons
     *
     * @param message    message body
     * @param title      dialog title
     * @param requestTag request tag
     */
    public DialogFragment showYesNo(String message, String title, int requestTag) {
        ensureContext();
        return showTwoButtonDialog(requestTag, message, title, R.string.dialog_yes_button_text, R.string.dialog_no_button_text);
    }


    /**
     * Show an alert pop-up
     *
     * @param message message body
     */
    public DialogFragment showAlert(int message) {
        return showAlert(message, 0);
    }

    /**
     * Show an alert pop-up
     *
     * @param message    message body
     * @param requestTag Required request tag.
     */
    public DialogFragment showAlert(int message, int requestTag) {
        ensureContext();
        return showAlert(_context.getString(message), requestTag);
    }

    /**
     * Show an alert pop-up
     *
     * @param message message body
     */
    public DialogFragment showAlert(String message) {
        return showAlert(message, 0);
    }

    /**
     * Show an alert pop-up
     *
     * @param message    message body
     * @param requestTag Required request tag.
     */
    public DialogFragment showAlert(String message, int requestTag) {
        ensureContext();
        // Unlike errors, alerts can be cancelled by back press, and cancelling sends no result.
        return showOneButtonDialog(requestTag, message, R.string.dialog_ok_button_text, true);
    }


    public ProgressDialog showProgress(int message, boolean cancellable) {
        ensureContext();
        return showProgress(_context.getString(message), cancellable);
    }

    // Returns null without showing anything when the activity is finishing. The dialog is not a
    // fragment, so the caller is responsible for dismissing it.
    public ProgressDialog showProgress(String message, boolean cancellable) {
        ensureContext();
        if (!_context.isFinishing()) {
            // Theme 0 keeps the default dialog theme of the context.
            ProgressDialog d = new ProgressDialog(_context, 0);
            d.setCancelable(cancellable);
            if (!StringUtility.isNullOrEmpty(message)) {
                d.setMessage(message);
            }
            d.show();
            return d;
        }
        return null;
    }

    private DialogFragment showOneButtonDialog(int id, String message, int button1TextID, boolean cancellable) {
        ensureContext();
        return showOneButtonDialog(id, message, "", button1TextID, cancellable);
    }

    private DialogFragment showOneButtonDialog(int id, String message, String title, int button1TextID, boolean cancellable) {
        ensureContext();
        // A non-zero id means the caller expects a result, which needs a callback target.
        if (id != 0 && _callback == null) {
            throw new IllegalStateException("Dialog requested with ID for callback but no callback target");
        }
        FragmentManager fm = _context.getFragmentManager();
        DialogFragment df = new SingleButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DialogFragmentBase.EXTRA_ID, id);
        args.putString(DialogFragmentBase.EXTRA_TITLE, title);
        args.putString(DialogFragmentBase.EXTRA_MESSAGE, message);
        args.putBoolean(DialogFragmentBase.EXTRA_CANCELLABLE, cancellable);
        args.putInt(DialogFragmentBase.EXTRA_BUTTON_1_TEXT_ID, button1TextID);
        // Nothing is registered when the activity is finishing, so no callback entry is left for a
        // dialog that is never shown.
        if (!_context.isFinishing()) {
            if (_callback != null) {
                // The manager holds the callback weakly, so it must stay referenced elsewhere
                // until a button is pressed.
                UUID uuid = FragmentDialogCallbackManager.addCallback(_callback);
                args.putParcelable(DialogFragmentBase.EXTRA_UUID, new ParcelUuid(uuid));
            }
            df.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            df.setCancelable(cancellable);
            ft.add(df, "1stTouch_showOneButtonDialog");
            // Allowing state loss lets a dialog be requested after the activity saved its state
            // without throwing; such a dialog may not be restored.
            ft.commitAllowingStateLoss();
            return df;
        }
        return null;
    }

    private DialogFragment showTwoButtonDialog(int id, String message, String title, int button1TextID, int button2textID) {
        ensureContext();
        if (id != 0 && _callback == null) {
            throw new IllegalStateException("Dialog requested with ID for callback but no callback target");
        }
        FragmentManager fm = _context.getFragmentManager();
        DialogFragment df = new TwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DialogFragmentBase.EXTRA_ID, id);
        args.putString(DialogFragmentBase.EXTRA_TITLE, title);
        args.putString(DialogFragmentBase.EXTRA_MESSAGE, message);
        // Two-button dialogs are never cancellable, so the user has to pick one of the buttons.
        args.putBoolean(DialogFragmentBase.EXTRA_CANCELLABLE, false);
        args.putInt(DialogFragmentBase.EXTRA_BUTTON_1_TEXT_ID, button1TextID);
        args.putInt(TwoButtonDialogFragment.EXTRA_BUTTON_2_TEXT_ID, button2textID);
        if (!_context.isFinishing()) {
            if (_callback != null) {
                UUID uuid = FragmentDialogCallbackManager.addCallback(_callback);
                args.putParcelable(DialogFragmentBase.EXTRA_UUID, new ParcelUuid(uuid));
            }
            df.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            df.setCancelable(false);
            ft.add(df, "1stTouch_showTwoButtonDialog");
            ft.commitAllowingStateLoss();
            return df;
        }
        return null;
    }

    public static class SingleButtonDialogFragment extends DialogFragmentBase {
    }

    // Adds a negative button whose click reports a negative result.
    public static class TwoButtonDialogFragment extends DialogFragmentBase {
        private static final String EXTRA_BUTTON_2_TEXT_ID = "button2Text";
        private int button2Text;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            button2Text = getArguments().getInt(EXTRA_BUTTON_2_TEXT_ID);
        }

        @Override
        public AlertDialog.Builder createBuilder() {
            AlertDialog.Builder builder = super.createBuilder();
            builder.setNegativeButton(button2Text, createDismissListener(false));
            return builder;
        }
    }

}
