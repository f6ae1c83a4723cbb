package com.quarotec.androidp2pclientwithlt.protocol;

/**
 * The privacy policy: the same page as the user agreement; the title and URL come from the extras.
 */
public class UserPrivacyProtocolActivity extends UserProtocolActivity {
}
