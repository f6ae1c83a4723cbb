/*
 * Base of the home tab pages: each subclass passes a title string resource to the constructor, and
 * the page view is built from it.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A home page that shows its tab's title.
 */
abstract class TitlePageFragment extends Fragment {

    private final int mTitleRes;

    TitlePageFragment(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is a single centered TextView built in code, so no layout is inflated and
        // nothing is attached to container.
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(mTitleRes);
        return title;
    }
}
