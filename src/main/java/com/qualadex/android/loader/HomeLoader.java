/*
 * Loads the home screen's sections from the "home" navigation group, leaving out the item ids
 * ApptimizeHelper reports as hidden and marking ownership, then compares them with the sections
 * already shown. The comparison sets refreshViews and updates the shown list, so each load is
 * compared with the previous result and unchanged sections are not rebuilt.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home screen's sections: the items of the "home" navigation group (less those hidden
 * for the user), with whether the user owns each. Reports whether they differ from the items the
 * screen shows, so the sections are only rebuilt when they changed.
 */
public class HomeLoader extends AsyncTaskLoader<HomeLoader.Data> {

    /**
     * The navigation group whose items are the home screen's sections.
     */
    public static final String HOME_NAVIGATION_GROUP = "home";

    public static class Data {
        @NonNull
        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        /**
         * True when the loaded items differ from those shown before this load.
         */
        public boolean refreshViews;
    }

    @NonNull
    private final ArrayList<NavigationItemAsset> mShownNavigationItems;

    /**
     * @param shownNavigationItems The sections the screen shows now (e.g. restored), to compare with.
     */
    public HomeLoader(@NonNull Context context, @Nullable ArrayList<NavigationItemAsset> shownNavigationItems) {
        super(context);
        // The list given is kept as it is, not copied, so updates after a load also change the
        // caller's list; null starts from an empty list.
        mShownNavigationItems = shownNavigationItems != null ? shownNavigationItems : new ArrayList<>();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Data loadInBackground() {
        Context context = getContext();
        Data data = new Data();
        NavigationGroupAsset homeGroup = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), HOME_NAVIGATION_GROUP);
        // Without a home group the items stay empty, which differs from any non-empty shown list
        // and so asks for a refresh.
        if (homeGroup != null) {
            List<Integer> hiddenIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
            data.navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, homeGroup.getId(), hiddenIds);
        }
        data.refreshViews = !sameItems(data.navigationItemAssets, mShownNavigationItems);
        if (data.refreshViews) {
            // The shown list is replaced so the next load compares with this result.
            mShownNavigationItems.clear();
            mShownNavigationItems.addAll(data.navigationItemAssets);
        }
        Debug.v("items: %d, refreshViews: %b", data.navigationItemAssets.size(), data.refreshViews);
        return data;
    }

    /**
     * Items are the same when they are the same items in the same order, owned alike.
     */
    private static boolean sameItems(@NonNull List<NavigationItemAsset> items, @NonNull List<NavigationItemAsset> others) {
        if (items.size() != others.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // An item the user has bought since the last load counts as changed even if it equals
            // the shown one, e.g. the same three items where the second is now owned give false.
            if (!items.get(i).equals(others.get(i)) || items.get(i).isPurchased() != others.get(i).isPurchased()) {
                return false;
            }
        }
        return true;
    }
}
