/*
 * Shows a web page whose title and URL come from the ARG_TITLE and ARG_URL extras of the starting
 * intent.
 */
package com.quarotec.androidp2pclientwithlt.protocol;

import android.os.Bundle;

import com.quarotec.androidp2pclientwithlt.TitleBackActivity;

/**
 * Shows the web page of extra ARG_URL under the title of extra ARG_TITLE.
 */
public class UserProtocolActivity extends TitleBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWebPage(getIntent().getStringExtra("ARG_TITLE"), getIntent().getStringExtra("ARG_URL"));
    }
}
