/*
 * Static helpers for GPS on Android: one checks whether the device has GPS hardware, one whether
 * the GPS provider is switched on, and one shows a non-cancelable dialog offering to open the
 * location settings screen. The static flag dialogInProgress and the field lastDialog are shared
 * by every caller, so at most one such dialog is tracked at a time. Each button or cancel path of
 * that dialog resets both fields, and dismissExistingDialog closes it from outside.
 */
package com.renvaro.forms.formelements.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.renvaro.formcontrols.R;

public class LocationDialogUtils {
    private static final Object DIALOG_LOCK = new Object();

    private static boolean dialogInProgress;
    private static Dialog lastDialog;

    private LocationListener locationListener;

    public static boolean checkForGPSAvailability(Context context) {
        // Determine whether any GPS capabilities are present
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean checkForGPSEnablement(Context context) {
        // Reports only whether the GPS provider is switched on, not whether GPS hardware exists;
        // callers needing both should also call checkForGPSAvailability.
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return false;
        return true;
    }

    public static void showEnablementDialog(final Context context) {
        // Only one enablement dialog is shown at a time
        synchronized (DIALOG_LOCK) {
            // The test and the claim of the flag happen under the same lock, so if two threads
            // call at once only one goes on to build a dialog.
            if (dialogInProgress) {
                return;
            } else {
                dialogInProgress = true;
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String message = context.getResources().getString(R.string.gps_disabled);
        final String YES = context.getResources().getString(R.string.yes);
        final String NO = context.getResources().getString(R.string.no);

        // Being non-cancelable, the dialog is not cancelled by the back key. Calling cancel() from
        // the No button still runs the cancel listener, which resets the same two fields again
        // with no further effect.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The settings screen is launched before the dialog is dismissed and the
                        // shared state is cleared for the next request.
                        context.startActivity(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                        dialogInProgress = false;
                        lastDialog = null;
                    }
                })
                .setNegativeButton(NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        dialogInProgress = false;
                        lastDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogInProgress = false;
                        lastDialog = null;
                    }
                });

        AlertDialog alert = builder.create();
        // Stored so that dismissExistingDialog can close this dialog later.
        lastDialog = alert;
        lastDialog.show();
    }

    public static void dismissExistingDialog() {
        synchronized (DIALOG_LOCK) {
            // Does nothing unless a dialog has been both claimed and stored; a call made after the
            // flag is set at the claim step but before the dialog is stored leaves the flag set.
            if (dialogInProgress && lastDialog != null) {
                lastDialog.dismiss();
                dialogInProgress = false;
                lastDialog = null;
            }
        }
    }
}
