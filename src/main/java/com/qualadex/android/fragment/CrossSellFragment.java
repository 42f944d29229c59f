/*
 * Fills a vertical holder with one full-width image per cross-sell record from AssetHelper,
 * loading each image with Picasso. updateView clears the holder and rebuilds it on every call, so
 * repeated calls do not stack images. It shows the empty view only when no records came back.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

/**
 * The other apps this app promotes (destination cross_sells): the promotional image of each app
 * of the synced app record, or its icon when it has no image.
 */
public class CrossSellFragment extends BaseFragment {

    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CrossSellFragment fragment = new CrossSellFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_cross_sell, container, false);
        // Fills the holder before the view is returned; updateView ignores its argument.
        updateView(0);
        return mView;
    }

    @Override
    public void updateView(int contentType) {
        LinearLayout holder = mView.findViewById(R.id.cross_sells_holder);
        // Clearing first keeps a second call from adding a duplicate image for each record.
        holder.removeAllViews();
        for (CrossSellAsset crossSell : AssetHelper.loadCrossSells(mContext.getContentResolver())) {
            ImageView image = new ImageView(mContext);
            // With match-parent width and wrap-content height, this lets the image keep its aspect
            // ratio at full width.
            image.setAdjustViewBounds(true);
            holder.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The promotional image wins; the icon is used when the promotional URL is null or
            // empty.
            String url = TextUtils.isEmpty(crossSell.getAppPromotionalImageUrl()) ? crossSell.getAppIconUrl() : crossSell.getAppPromotionalImageUrl();
            // When both URLs are empty, the ImageView stays blank but remains a child, so the
            // empty view stays hidden.
            if (!TextUtils.isEmpty(url)) {
                Picasso.get().load(url).into(image);
            }
        }
        // Counts the views added, one per record, not the images that actually loaded.
        mView.findViewById(R.id.empty_view).setVisibility(holder.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
    }
}
