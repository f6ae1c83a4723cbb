/*
 * Home tab page that shows only its title, the main_page string, centered.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import com.quarotec.androidp2pclientwithlt.R;

public class DeviceListFragment2 extends TitlePageFragment {

    public DeviceListFragment2() {
        super(R.string.main_page);
    }
}
