package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader for the navigation items of a navigation group.
 *
 * Sets a refresh property in the data class when the loaded items differ from the previous
 * ones, so the UI can decide whether to update its views.
 */
public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    public static class Data {

        public ArrayList<NavigationItemAsset> navigationItemAssets;

        public boolean refreshViews;
    }

    //
    // assets to load
    //
    boolean mIncludeNavItemCounts = false;
    private int mNavigationGroupAssetId;
    //
    // results which we will return when loader completes
    //
    Data mData;

    public WidgetLoader(@NonNull Context context, int navigationGroupAssetId, boolean includeNavItemCounts) {
        super(context);
        mNavigationGroupAssetId = navigationGroupAssetId;
        mIncludeNavItemCounts = includeNavItemCounts;
        mData = new Data();
    }

    /**
     * This always reloads on start. Unchanged data is flagged through refreshViews, not skipped.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {

        Context context = getContext();

        //
        // get ids of nav items hidden by Apptimize or for tiered users
        //
        List<Integer> hiddenNavItemIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        List<Integer> tieredNavItemIds = Utils.getHiddenNavItemIdsTieredUsers(context);
        // The tiered-user IDs are merged into the list returned by the helper, so both sets are
        // excluded in a single query.
        hiddenNavItemIds.addAll(tieredNavItemIds);

        //
        // get navigation assets that match nav group id
        //
        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, hiddenNavItemIds);

        if (mIncludeNavItemCounts) {
            for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                // Load the counts for the nav item.
                AssetHelper.setNavItemCounts(context, navigationItemAsset);
            }
        }

        // only replace the items when they changed
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        // The same Data instance is returned on every load. Only its fields change.
        return mData;
    }
}
