/*
 * Opens the plain title-and-back page with the share_device_notice_manage string as its title;
 * back finishes it.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.os.Bundle;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TitleBackActivity;

/**
 * The device-share notices page opened from the "my QR code" screen: title and back.
 */
public class ShareDeviceNoticeManageActivity extends TitleBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage(getString(R.string.share_device_notice_manage));
    }
}
