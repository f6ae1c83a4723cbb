package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.BaseActivity;

/**
 * Base of the device settings screens. They edit the settings of the device that
 * CurrentCtrl.getInstance().getCurrentCtrl() controls.
 */
public class SettingBaseActivity extends BaseActivity {
}
