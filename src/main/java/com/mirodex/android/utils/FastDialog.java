package com.mirodex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs of the app. The int every caller passes is the kind of dialog; 1, a plain message, is the
 * only one.
 */
public class FastDialog {

    /**
     * The caller shows it, then dismisses it when its request has ended.
     */
    public static Dialog showProgressDialog(Context context, String message) {
        // The dialog is only built here; it is not shown by this method.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cannot close it, so the dialog ends only when the caller dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showDialog(Context context, int type, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showDialogRetry(Context context, int type, String message,
                                       DialogInterface.OnClickListener retry, DialogInterface.OnClickListener cancel) {
        // Back and outside touches are ignored, so only one of the two buttons ends the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Réessayer", retry)
                .setNegativeButton("Annuler", cancel)
                .setCancelable(false)
                .show();
    }
}
