/*
 * Home tab page that shows only its title, the mall string, centered.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import com.quarotec.androidp2pclientwithlt.R;

public class MallFragment extends TitlePageFragment {

    public MallFragment() {
        super(R.string.mall);
    }
}
