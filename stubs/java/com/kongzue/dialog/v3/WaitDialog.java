package com.kongzue.dialog.v3;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for Kongzue DialogV3's WaitDialog: a TipDialog with a spinning progress bar above its
 * text and no tip time; it stays until doDismiss() or until another tip is shown.
 */
public class WaitDialog extends TipDialog {

    private WaitDialog(Context context, String message) {
        super(context, message, null);
        // A platform ProgressBar stands in for the library's own animated progress view.
        content.addView(new ProgressBar(context), 0);
    }

    public static WaitDialog show(Context context, String message) {
        WaitDialog waitDialog = new WaitDialog(context, message);
        waitDialog.showNow();
        return waitDialog;
    }
}
