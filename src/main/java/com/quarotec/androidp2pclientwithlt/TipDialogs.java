/*
 * Builds an AlertDialog, shows it at once and wraps it so the caller can still adjust it. Every
 * static show method funnels through show(), which creates and shows the dialog before returning.
 * setCanCancel therefore acts on a dialog that is already visible, and it returns the same wrapper
 * so calls chain, as in showNormalInfoDialog(...).setCanCancel(false).
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's info and question dialogs. Each show returns the shown dialog's TipDialogs.
 */
public class TipDialogs {

    private final AlertDialog mDialog;

    private TipDialogs(AlertDialog dialog) {
        mDialog = dialog;
    }

    public static TipDialogs showNormalInfoDialog(Context context, String title, String msg) {
        // With a null listener, OK only closes the dialog.
        return showNormalInfoDialog(context, title, msg, null);
    }

    public static TipDialogs showNormalInfoDialog(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
        return show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener));
    }

    public static TipDialogs showQuestionDialog(Context context, String title, String msg, String okText,
                                                DialogInterface.OnClickListener okListener, String cancelText) {
        // The cancel button gets no listener, so pressing it only dismisses the dialog.
        return show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, null));
    }

    /**
     * The dialog is always shown before it is wrapped, so a caller never receives one that is not
     * yet on screen.
     */
    private static TipDialogs show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return new TipDialogs(dialog);
    }

    /**
     * false keeps the dialog open on the back key and on a touch outside it.
     */
    public TipDialogs setCanCancel(boolean canCancel) {
        mDialog.setCancelable(canCancel);
        mDialog.setCanceledOnTouchOutside(canCancel);
        return this;
    }
}
