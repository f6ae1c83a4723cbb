package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;

/**
 * The device-share notices page opened from the "my QR code" screen: title and back.
 */
public class ShareDeviceNoticeManageActivity extends BaseActivity {

    private static final String TAG = "ShareDeviceNoticeManageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.share_device_notice_manage);
        Button back = findViewById(R.id.main_toolbar_iv_left);
        back.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        back.setText(R.string.icon_back);
        back.setOnClickListener(v -> finish());
    }
}
