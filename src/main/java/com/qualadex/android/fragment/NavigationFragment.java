/*
 * Lists the items of one navigation group. onCreate reads the group id, sets the title and starts
 * the item loader. onCreateView attaches an adapter that is created once and kept. Loader results
 * refresh that adapter only when the loader flags them as changed, and a content sync restarts the
 * loader.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.NavigationItemLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The screen of a navigation group (destination "navigation_group", the group's id as resource
 * id): lists the group's items with their status (NavigationItemLoader, NavigationItemAdapter);
 * tapping one opens it, a locked one opens the upgrade screen.
 */
public class NavigationFragment extends BaseFragment {

    /**
     * Argument key for the group whose items are listed; it is separate from the navigation item.
     */
    private static final String KEY_NAVIGATION_GROUP_ID = "key_navigation_group_id";

    /**
     * Loader id that separates this loader's callbacks from those passed on to BaseFragment.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 100;

    private int mNavigationGroupId;

    private NavigationItemAdapter mAdapter;

    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Debug.v("navigationItem: %s, navigationGroupId: %d", navigationItemAsset, navigationGroupId);
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(KEY_NAVIGATION_GROUP_ID, navigationGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument leaves the group id at 0.
        mNavigationGroupId = getArguments() != null ? getArguments().getInt(KEY_NAVIGATION_GROUP_ID) : 0;
        setToolbarTitle(mNavigationItemAsset != null ? mNavigationItemAsset.getName() : null);
        // The loader starts before any view exists, so a result can arrive while mAdapter is still
        // null.
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter outlives the view: back from an item rebuilds the view, and the loader does
        // not deliver items equal to those it gave before.
        if (mAdapter == null) {
            mAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
        }
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_NAVIGATION_ITEMS) {
            // The loader queries the items of the group read in onCreate.
            return new NavigationItemLoader(mContext, mNavigationGroupId);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_NAVIGATION_ITEMS) {
            NavigationItemLoader.Data loaderData = (NavigationItemLoader.Data) data;
            // Results are applied only when the loader sets refreshViews; a null result, or one
            // that arrives before the adapter exists, is skipped.
            if (loaderData != null && loaderData.refreshViews && mAdapter != null) {
                mAdapter.refreshAdapter(loaderData.navigationItemAssets);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void syncContentCompleted() {
        // A content sync may change the group's items, so the loader runs again.
        mLoaderManager.restartLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
    }
}
