/*
 * Home tab page that shows only its title, the mine string, centered.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import com.quarotec.androidp2pclientwithlt.R;

public class MyHomePageFragment extends TitlePageFragment {

    public MyHomePageFragment() {
        super(R.string.mine);
    }
}
