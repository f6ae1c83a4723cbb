/*
 * Home tab page that shows only its title, the files string, centered.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import com.quarotec.androidp2pclientwithlt.R;

public class HistoryFileFragment extends TitlePageFragment {

    public HistoryFileFragment() {
        super(R.string.files);
    }
}
