package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.util.DialogSettings;

/**
 * Stand-in for Kongzue DialogV3's TipDialog: a small dialog showing a text (in a TextView with id
 * android.R.id.message) and an icon for its type; it closes itself after the tip time. Only one
 * tip shows at a time: showing a new one (or a WaitDialog) closes the one before.
 */
public class TipDialog {

    public enum TYPE {
        SUCCESS, WARNING, ERROR, OTHER
    }

    private static final int DEFAULT_TIP_TIME = 1500;

    private static TipDialog current;

    private final Context context;
    protected final Dialog dialog;
    protected final LinearLayout content;
    protected final TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            doDismiss();
        }
    };

    protected TipDialog(Context context, String message, TYPE type) {
        this.context = context;
        boolean dark = DialogSettings.tipTheme == DialogSettings.THEME.DARK;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(dark ? Color.argb(0xE0, 0x20, 0x20, 0x20) : Color.WHITE);

        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        messageView.setTextColor(dark ? Color.WHITE : Color.BLACK);
        if (DialogSettings.contentTextInfo != null && DialogSettings.contentTextInfo.getFontSize() > 0) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DialogSettings.contentTextInfo.getFontSize());
        }
        content.addView(messageView);
        if (type != null) {
            setTip(iconOf(type));
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static int iconOf(TYPE type) {
        switch (type) {
            case SUCCESS:
                // Platform drawables stand in for the library's own tip icons.
                return android.R.drawable.checkbox_on_background;
            case WARNING:
                return android.R.drawable.ic_dialog_alert;
            case ERROR:
                return android.R.drawable.ic_delete;
            default:
                return 0;
        }
    }

    /** Shows a tip that closes itself after the default tip time. */
    public static TipDialog show(Context context, String message, TYPE type) {
        TipDialog tipDialog = new TipDialog(context, message, type);
        tipDialog.showNow();
        return tipDialog.setTipTime(DEFAULT_TIP_TIME);
    }

    public static TipDialog show(Context context, int messageResId, TYPE type) {
        return show(context, context.getString(messageResId), type);
    }

    /** Closes the tip the given time (ms) from now. */
    public TipDialog setTipTime(int time) {
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, time);
        return this;
    }

    /** Shows the given drawable as the tip's icon (0 shows none). */
    public TipDialog setTip(int iconResId) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        return this;
    }

    public void doDismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (current == this) {
            current = null;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showNow() {
        if (current != null) {
            current.doDismiss();
        }
        current = this;
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
