/*
 * Sets up the toolbar and, on first creation only, commits the fragment FragmentFactory builds
 * from the navigation item the base class holds.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * The screen of one destination: shows in its container the fragment that
 * {@link FragmentFactory#getFragment} gives for its navigation item. A destination with no
 * fragment leaves the container empty, as FragmentFactory.commitFragment does.
 */
public class ViewActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        setupToolbar();
        // After recreation the fragment manager restores the fragment already shown, so it is not
        // built a second time.
        if (savedInstanceState == null) {
            FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, mNavigationItemAsset));
        }
    }
}
