/*
 * Ties the page count to mAssets. Returning POSITION_NONE for every page makes the pager drop and
 * rebuild all pages on each notifyDataSetChanged, so setAssets shows the new list even when its
 * length is unchanged.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.model.BaseAsset;

import java.util.ArrayList;

/**
 * The pages of a pager screen, one per asset; subclasses make each page's fragment and title.
 * Only the shown page is resumed, and every page is made again when the assets change.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;

    protected ArrayList<? extends BaseAsset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    /**
     * Shows these assets as the pages.
     */
    public void setAssets(@NonNull ArrayList<? extends BaseAsset> assets) {
        // The list is kept by reference, not copied, so later changes the caller makes to it are
        // what getCount sees.
        mAssets = assets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
