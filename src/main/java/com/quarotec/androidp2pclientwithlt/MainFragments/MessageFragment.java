/*
 * Home tab page that shows only its title, the message string, centered.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import com.quarotec.androidp2pclientwithlt.R;

public class MessageFragment extends TitlePageFragment {

    public MessageFragment() {
        super(R.string.message);
    }
}
