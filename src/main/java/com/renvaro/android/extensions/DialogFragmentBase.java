/*
 * Alert-style dialog fragment whose title, message, button text, request ID and callback UUID all
 * come from its arguments bundle, as DialogHelper builds it. onCreate reads the bundle, and
 * onCreateDialog builds the dialog through createBuilder, which subclasses extend to add buttons.
 * Each button click forwards the request ID, the UUID and a positive or negative flag to
 * FragmentDialogCallbackManager.
 */
package com.renvaro.android.extensions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ParcelUuid;

import com.renvaro.common.StringUtility;

import java.util.UUID;

public class DialogFragmentBase extends DialogFragment {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CANCELLABLE = "cancellable";
    public static final String EXTRA_BUTTON_1_TEXT_ID = "button1Text";

    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_RETURN_TO_FRAGMENT = "returnToFragment";

    protected int id;
    protected String title;
    protected String message;
    protected int button1Text;
    /**
     * Null when no callback was registered; a null UUID then matches no pending entry.
     */
    protected UUID uuid;
    boolean returnResultToFragment = false;
    boolean cancellable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, since every field is read from that bundle.
        ParcelUuid puuid = getArguments().getParcelable(EXTRA_UUID);
        if (puuid != null) {
            uuid = puuid.getUuid();
        }
        id = (int) getArguments().getInt(EXTRA_ID);
        message = getArguments().getString(EXTRA_MESSAGE);
        title = getArguments().getString(EXTRA_TITLE);
        button1Text = getArguments().getInt(EXTRA_BUTTON_1_TEXT_ID);
        cancellable = getArguments().getBoolean(EXTRA_CANCELLABLE);
        returnResultToFragment = getArguments().getBoolean(EXTRA_RETURN_TO_FRAGMENT);
    }

    public AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!StringUtility.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        // DialogHelper controls cancelation on the fragment through setCancelable, so the builder
        // is always non-cancelable and the cancellable field is not read here.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button1Text, createDismissListener(true));
        return builder;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final, so subclasses customise the dialog only through createBuilder.
        return createBuilder().create();
    }

    protected DialogInterface.OnClickListener createDismissListener(final boolean positive) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes this fragment with its request ID and UUID; the manager uses the UUID to
                // find the callback that DialogHelper registered and delivers to it at most once.
                FragmentDialogCallbackManager.onDialogResult(DialogFragmentBase.this, DialogFragmentBase.this.id, DialogFragmentBase.this.uuid, positive);
            }
        };

    }

    // Removes the dialog allowing state loss, so dismissing after the state was saved does not throw.
    @Override
    public void dismiss() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }
}
