/*
 * Pages over the assets given through setAssets. getItem and getPageTitle cast each of them to
 * NavigationItemAsset, so only navigation items may be set here.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The tabs of the search screen: one {@link SearchResultsFragment} for each group of results (a
 * navigation item holding the group's assets and its "Name (count)" title).
 */
public class SearchPagerAdapter extends BasePagerAdapter {

    /**
     * The item the search screen was opened with.
     */
    private final NavigationItemAsset mNavigationItemAsset;

    public SearchPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager);
        mNavigationItemAsset = navigationItemAsset;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return SearchResultsFragment.newInstance((NavigationItemAsset) mAssets.get(position));
    }

    /**
     * @return the group's title, or the screen's name when the group has none.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // For example, a group with a null name on a screen named Search gets the tab title
        // Search.
        String name = ((NavigationItemAsset) mAssets.get(position)).getName();
        return name != null ? name : mNavigationItemAsset.getName();
    }
}
