/*
 * Fills a home section with one row per navigation item from the section loader. The row container
 * is found in onCreateView. Each load clears it and inflates a row per item. A row shows the
 * item's name, its status, an icon when one exists, and a lock when the item is not purchased.
 * Tapping a row opens the item, or the upgrade screen with a source string that carries the item
 * id.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A home section that lists under its header the items its loader gives (the categories, quizzes,
 * topics, group items... of its navigation item), one row each with its status; a row opens its
 * item, or the upgrade screen when the user does not have it.
 */
public class HomeSectionExtendedCardsFragment extends HomeSectionLoaderFragment {

    /**
     * The rows of the section's items.
     */
    protected ViewGroup mItemsView;

    public static HomeSectionExtendedCardsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        HomeSectionExtendedCardsFragment fragment = new HomeSectionExtendedCardsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mView is set by super.onCreateView. The container is null if the layout lacks it, and
        // loads are then ignored.
        mItemsView = mView.findViewById(R.id.home_section_items);
        return view;
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData loaderData) {
        super.onDataLoaded(loaderData);
        Debug.v("items: %d", loaderData.items.size());
        // Data can arrive when no row container exists; it is then dropped.
        if (mItemsView == null) {
            return;
        }
        // Rows are rebuilt from scratch on every load, so a repeated load replaces them rather
        // than adding to them.
        mItemsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (Asset asset : loaderData.items) {
            // Loaded assets that are not navigation items get no row.
            if (asset instanceof NavigationItemAsset) {
                mItemsView.addView(createItemView(inflater, (NavigationItemAsset) asset));
            }
        }
    }

    /**
     * @return the row of an item: its name, its status (the extra string the loader set) and a lock
     * when the user does not have it.
     */
    @NonNull
    private View createItemView(@NonNull LayoutInflater inflater, @NonNull NavigationItemAsset item) {
        // The row is inflated without attaching; onDataLoaded adds it.
        View view = inflater.inflate(R.layout.navigation_item, mItemsView, false);
        ((TextView) view.findViewById(R.id.text)).setText(item.getName());
        TextView status = view.findViewById(R.id.status);
        status.setText(item.getExtraString());
        // The status is hidden only when null, so an empty string still takes a visible, blank
        // line.
        status.setVisibility(item.getExtraString() == null ? View.GONE : View.VISIBLE);
        ImageView image = view.findViewById(R.id.image);
        // The drawable name is built from the icon id; an id of 7 gives "nav_icon_7". The icon
        // shows only when the helper reports it set the drawable.
        image.setVisibility(Utils.setResourceDrawableFromString(mContext, image, "nav_icon_" + item.getNavigationIconId()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.img_lock).setVisibility(item.isPurchased() ? View.GONE : View.VISIBLE);
        view.setOnClickListener(v -> {
            Debug.v(item);
            // An item whose destination is "upgrade" opens even when not purchased, so it is never
            // sent to the upgrade screen itself.
            if (item.isPurchased() || "upgrade".equals(item.getNavigationDestination())) {
                // The cast requires mContext to be an Activity.
                FragmentFactory.setFragment((Activity) mContext, item);
            } else {
                FragmentFactory.showUpgradeScreen(mContext,
                        mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, item.getId()), null);
            }
        });
        return view;
    }
}
