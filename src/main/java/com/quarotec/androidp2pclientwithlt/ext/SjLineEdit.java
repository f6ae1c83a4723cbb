/*
 * Builds one row in code: a label TextView and a single-line EditText after it. Callers set the
 * label with initTextInput, fill the input with setContent and read it back with getInputString.
 * shake() plays the shake animation to mark a bad entry.
 */
package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * One input line: a label on the left and the input after it. shake() marks a bad input.
 */
public class SjLineEdit extends LinearLayout {

    private final TextView mLeftTextView;
    private final EditText mInputEdit;

    public SjLineEdit(Context context) {
        this(context, null);
    }

    public SjLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftTextView = new TextView(context);
        mInputEdit = new EditText(context);
        // Single-line input means Enter does not add a new line.
        mInputEdit.setSingleLine();
        addView(mLeftTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the input take all the width left after the label.
        addView(mInputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Sets the label from a string resource. */
    public void initTextInput(int titleResId) {
        mLeftTextView.setText(titleResId);
    }

    public TextView getLeftTextView() {
        return mLeftTextView;
    }

    public EditText getInputEdit() {
        return mInputEdit;
    }

    public void setContent(String content) {
        mInputEdit.setText(content);
    }

    public String getInputString() {
        // Leading and trailing spaces are dropped, so "  abc " reads as "abc" and an input of only
        // spaces reads as "".
        return mInputEdit.getText().toString().trim();
    }

    public void shake() {
        // The animation runs on the whole row, label included.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
    }
}
