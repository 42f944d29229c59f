/*
 * Runs a section's load on a background thread: loadInBackground makes an empty SectionLoaderData
 * and hands it to the subclass's loadSectionData, which fills its items. Loaders of navigation
 * items end with completeSection, which puts purchased items first and derives the subtext through
 * setupItemData. setupItemData writes the status text onto mNavigationItemAsset, and
 * completeSection then copies it out. createItem builds the plain items that the cursor-based
 * subclasses add, and nothing is kept between loads.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Base of the loaders of a home section (HomeSectionLoaderFragment): loads in the background what
 * the section of a navigation item lists ({@link SectionLoaderData}). Reloads each time it starts,
 * so a section shows what the last sync brought.
 */
public abstract class HomeSectionBaseLoader extends AsyncTaskLoader<HomeSectionBaseLoader.SectionLoaderData> {

    /**
     * What a home section shows: its items (navigation items to open, or the certifications a
     * section lists) and the subtext under its title.
     */
    public static class SectionLoaderData {
        @NonNull
        public ArrayList<Asset> items = new ArrayList<>();
        @Nullable
        public String subtext;
    }

    /**
     * The navigation item of the section.
     */
    @NonNull
    protected final NavigationItemAsset mNavigationItemAsset;

    public HomeSectionBaseLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept, so every start runs a new load instead of delivering the previous
        // one.
        forceLoad();
    }

    @Override
    public SectionLoaderData loadInBackground() {
        Debug.v(mNavigationItemAsset);
        // Each load starts from a fresh, empty data object, so items never carry over from an
        // earlier load.
        return loadSectionData(new SectionLoaderData());
    }

    /**
     * Fills the section's data.
     */
    abstract SectionLoaderData loadSectionData(SectionLoaderData data);

    /**
     * Sets up an item of the section (or, for the section's own item, its subtext) from its counts:
     * the status text ("2 of 5 Quizzes", "5 Quizzes") as the item's extra string and, as asked,
     * whether it is purchased and its purchased and total counts.
     *
     * @param item         The item.
     * @param categoryType The kind of what is counted (its singular and plural names), or null for
     *                     "item"/"items".
     * @param count        How many the item holds that the user can reach (purchased or available).
     * @param purchased    How many of them the user has.
     * @param available    How many of them the user can buy.
     * @param purchasable  Whether the counts tell purchased from available ("2 of 5"); else the
     *                     text gives the count alone.
     * @param setPurchased Whether to mark the item purchased (it has purchased content).
     * @param setCounts    Whether to keep the counts on the item.
     * @return whether the user has any of the item's content.
     */
    boolean setupItemData(@NonNull NavigationItemAsset item, @Nullable CategoryTypeAsset categoryType, int count, int purchased, int available,
                          boolean purchasable, boolean setPurchased, boolean setCounts) {
        Context context = getContext();
        String singular = categoryType != null ? categoryType.getDisplayNameSingular() : null;
        String plural = categoryType != null ? categoryType.getDisplayNamePlural() : null;
        // A category type without its own names, or no type at all, falls back to the generic item
        // and items strings.
        if (singular == null) {
            singular = context.getString(com.qualadex.android.R.string.item);
        }
        if (plural == null) {
            plural = context.getString(com.qualadex.android.R.string.items);
        }
        // With purchasable, the first number is the purchased count: purchased 2 of count 5 passes
        // (2, 5). Without it both numbers are the count, (5, 5), so the text carries only the
        // total.
        item.setExtraString(Utils.getStatusText(context, singular, plural, purchasable ? purchased : count, count));
        if (setPurchased) {
            item.setPurchased(purchased > 0);
        }
        if (setCounts) {
            item.setPurchasedAssetsCount(purchased);
            item.setTotalAssetsCount(count);
        }
        Debug.v("item: %s, count: %d, purchased: %d, available: %d", item.getName(), count, purchased, available);
        // available is only passed to Debug.v; the result depends on purchased alone.
        return purchased > 0;
    }
    /**
     * Ends a section whose items are navigation items: the purchased ones first (in their order),
     * and the section's subtext counting how many of them the user has ("2 of 5 Items").
     */
    @NonNull
    SectionLoaderData completeSection(@NonNull SectionLoaderData data) {
        ArrayList<Asset> purchasedItems = new ArrayList<>();
        ArrayList<Asset> otherItems = new ArrayList<>();
        for (Asset asset : data.items) {
            // Non-navigation assets count as not purchased; both groups keep their relative order,
            // so the split is stable.
            if (asset instanceof NavigationItemAsset && ((NavigationItemAsset) asset).isPurchased()) {
                purchasedItems.add(asset);
            } else {
                otherItems.add(asset);
            }
        }
        // Taken before the list is cleared; it equals purchased plus other items, since every item
        // falls in exactly one group.
        int count = data.items.size();
        data.items.clear();
        data.items.addAll(purchasedItems);
        data.items.addAll(otherItems);
        // An empty section gets no subtext and leaves the section item untouched, so subtext stays
        // null.
        if (count > 0) {
            // The section's own item serves as scratch: its extra string receives the status text,
            // but both flags are false, so its purchased flag and counts stay as they were. For
            // example, 7 items with 3 purchased pass count 7, purchased 3 and available 4.
            setupItemData(mNavigationItemAsset, null, count, purchasedItems.size(), otherItems.size(), true, false, false);
            data.subtext = mNavigationItemAsset.getExtraString();
        }
        return data;
    }

    /**
     * @return an item of the section that opens the destination for the resource.
     */
    @NonNull
    static NavigationItemAsset createItem(@Nullable String name, @NonNull String destination, int resourceId, boolean purchased) {
        // The purchased flag comes from the caller alone and no counts are set here, so
        // completeSection orders by exactly this flag.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setName(name);
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        item.setPurchased(purchased);
        return item;
    }
}
