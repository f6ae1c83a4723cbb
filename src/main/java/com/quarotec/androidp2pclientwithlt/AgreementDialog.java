/*
 * Builds the agreement dialog from its layout in the constructor, and callers then chain setBtName
 * and setOnClickListener before showing it. Both buttons send their clicks to the dialog's own
 * onClick. That method passes the clicked view on, so the listener can tell agree from disagree by
 * view id, and then always dismisses.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The user-agreement dialog: a title, the agreement text with clickable links, and agree and
 * disagree buttons. A button click reaches the listener with its view, then closes the dialog.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private final TextView tv_dialog_ok;
    private final TextView tv_dialog_no;
    private View.OnClickListener mListener;

    /**
     * @param extra the login screen passes null; nothing reads it
     */
    public AgreementDialog(Context context, SpannableString content, Object extra, String title) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tv_dialog_content = findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText(content);
        // LinkMovementMethod makes the ClickableSpans in content respond to taps; without it the
        // links show but do nothing.
        tv_dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_dialog_ok = findViewById(R.id.tv_dialog_ok);
        tv_dialog_no = findViewById(R.id.tv_dialog_no);
        tv_dialog_ok.setOnClickListener(this);
        tv_dialog_no.setOnClickListener(this);
    }

    public AgreementDialog setBtName(String agree, String disagree) {
        tv_dialog_ok.setText(agree);
        tv_dialog_no.setText(disagree);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, either button only closes the dialog.
        if (mListener != null) {
            mListener.onClick(v);
        }
        dismiss();
    }
}
