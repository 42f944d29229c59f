/*
 * Adds a horizontal list of certification cards to a home section. It inflates a RecyclerView into
 * the footer that the base section view provides. Loaded items go to the adapter through the
 * createAdapter and setItems hooks. A subclass that swaps the adapter must override both hooks
 * together, because each class keeps its own mAdapter.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionCertificationsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * A home section that lists the certifications the app offers (HomeSectionCertificationsLoader) as cards of
 * HomeSectionCertificationsAdapter in a horizontal list under its header.
 */
public class HomeSectionCertificationsFragment extends HomeSectionLoaderFragment {

    private HomeSectionCertificationsAdapter mAdapter;

    public static HomeSectionCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        HomeSectionCertificationsFragment fragment = new HomeSectionCertificationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mFooterView is prepared by super.onCreateView, so this must come after that call. The
        // list is inflated without attaching and then added explicitly.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home_section_list, mFooterView, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Every view creation makes a new adapter, and mAdapter always points at the newest one.
        recyclerView.setAdapter(createAdapter());
        mFooterView.addView(recyclerView);
        return view;
    }

    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData loaderData) {
        super.onDataLoaded(loaderData);
        // This relies on createAdapter having already run in onCreateView; until then mAdapter is
        // null.
        setItems(loaderData.items);
    }

    /**
     * @return the adapter of the section's cards.
     */
    @NonNull
    RecyclerView.Adapter<?> createAdapter() {
        mAdapter = new HomeSectionCertificationsAdapter(mContext);
        return mAdapter;
    }

    /**
     * Hands the loaded items to the adapter that createAdapter made.
     */
    void setItems(@NonNull ArrayList<Asset> items) {
        mAdapter.setData(items);
    }
}
