/*
 * A lazily created, process-wide instance through which the app shows short text toasts, with only
 * the context and the text playing a part.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

public class ToastUtils {

    private static ToastUtils mInstance;

    /**
     * The method is synchronized, so two threads calling it first at the same moment still get one
     * shared instance.
     */
    public static synchronized ToastUtils getToastEmail() {
        if (mInstance == null) {
            mInstance = new ToastUtils();
        }
        return mInstance;
    }

    /**
     * Shows msg as a plain toast; the toast has no custom view, so parent is not needed.
     */
    public void ToastShow(Context context, ViewGroup parent, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
