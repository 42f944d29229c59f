/*
 * Lists the navigation items of the group named by the section item's resource id, together with
 * whether the user owns each. Each item's counts are filled in before completeSection puts the
 * owned ones first and counts them.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Loads the home section of a "navigation_group" item: the items of the group its resource id
 * names, with whether the user owns each and their counts.
 */
public class HomeSectionNavigationGroupLoader extends HomeSectionBaseLoader {

    public HomeSectionNavigationGroupLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(getContext(), mNavigationItemAsset.getResourceId(), null)) {
            // The counts go onto each item itself; completeSection orders by the purchased flag
            // that the ownership load set.
            AssetHelper.setNavItemCounts(getContext(), item);
            data.items.add(item);
        }
        return completeSection(data);
    }
}
