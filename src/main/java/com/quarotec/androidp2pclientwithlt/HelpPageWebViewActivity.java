/*
 * Loads index.html from the help folder that P2PApplication.onCreate set, under the help_page
 * title.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;

public class HelpPageWebViewActivity extends TitleBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWebPage(getString(R.string.help_page), GlobalData.announceHtmlDir + "/index.html");
    }
}
