/*
 * Opens the plain title-and-back page with the wechat_bind_phone string as its title.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;

public class WechatBindPhoneActivity extends TitleBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage(getString(R.string.wechat_bind_phone));
    }
}
