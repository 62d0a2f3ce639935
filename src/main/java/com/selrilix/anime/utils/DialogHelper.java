/*
 * Keeps the one open dialog in a static field. Each show dismisses the previous dialog and builds
 * the new one inside runOnUiThread, because Android views must be created and changed on the UI
 * thread.
 */
package com.selrilix.anime.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * Shows one message dialog at a time, on the UI thread.
 */
public class DialogHelper {

    /**
     * Holds the last dialog shown, or null after dismissDialog.
     */
    private static AlertDialog dialog;

    public static void showDialog(final FragmentActivity activity, final String message, final boolean cancelable,
                                  final boolean exitOnClose) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // With exitOnClose, pressing OK also finishes the activity; the
                                // dialog closes itself either way.
                                if (exitOnClose) {
                                    activity.finish();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is reset even when the dialog was already hidden, so a stale reference is
        // never dismissed again.
        dialog = null;
    }
}
