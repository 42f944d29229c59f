/*
 * Shows the user's enrolled certifications with the same footer list and loading as its parent,
 * using a different adapter. Because this class's private mAdapter is separate from the parent's,
 * both hooks are overridden; the parent's setItems would find its own mAdapter null, since the
 * parent's createAdapter never runs here.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.adapter.HomeSectionUserCertificationsAdapter;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * A home section that lists the certifications the user is enrolled in, with their progress (HomeSectionUserCertificationsLoader) as cards of
 * HomeSectionUserCertificationsAdapter in a horizontal list under its header.
 */
public class HomeSectionUserCertificationsFragment extends HomeSectionCertificationsFragment {

    private HomeSectionUserCertificationsAdapter mAdapter;

    public static HomeSectionUserCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        HomeSectionUserCertificationsFragment fragment = new HomeSectionUserCertificationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    RecyclerView.Adapter<?> createAdapter() {
        // Stored in this class's field so that setItems below reaches the same adapter.
        mAdapter = new HomeSectionUserCertificationsAdapter(mContext);
        return mAdapter;
    }

    @Override
    void setItems(@NonNull ArrayList<Asset> items) {
        mAdapter.setData(items);
    }
}
