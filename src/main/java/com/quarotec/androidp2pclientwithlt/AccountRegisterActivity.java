/*
 * Opens a plain TitleBackActivity page titled with the register_account string, and adds nothing
 * else.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;

public class AccountRegisterActivity extends TitleBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainPage(getString(R.string.register_account));
    }
}
