/*
 * Loads a navigation group's items with their ownership and fills in each item's counts, then
 * reports through Data whether the list differs from the last one delivered. One Data object is
 * kept for the loader's lifetime, so each load compares against the previous result and returns
 * that same instance.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {
    public static class Data {
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;
    }

    private int mNavigationGroupAssetId;
    private Data mData;
    public NavigationItemLoader(@NonNull Context context, int navigationGroupAssetId) {
        super(context);
        mNavigationGroupAssetId = navigationGroupAssetId;
        // Created once and returned by every load, so its fields carry over from one load to the
        // next.
        mData = new Data();
    }

    @Override
    protected void onStartLoading() {
        // Always reloads on start, unlike the caching loaders, so counts and ownership are fetched
        // again each time.
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Context context = getContext();
        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, null);

        // Get all the item counts.
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            AssetHelper.setNavItemCounts(context, navigationItemAsset);
        }

        // Check to see if the views can be refreshed.
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
