/*
 * Loads the navigation item's categories with CategoriesLoader and splits the result. The entry
 * that is a ParentCategoryInfo becomes mParentCategoryInfo, which the performance section reports.
 * The other entries become the rows of ProgressAdapter. The loader starts in onActivityCreated and
 * restarts after a content sync. Each result goes through updateView, which always refreshes the
 * performance section too.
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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;

import java.util.ArrayList;

/**
 * The user's progress: the share of right answers, the right answers of those given, the average
 * time per question and the longest run of right answers, over the question categories (or over a
 * category's subcategories), and each category ranked by its share of right answers.
 */
public class ProgressFragment extends BaseProgressFragment {

    /**
     * Loader id. onCreateLoader and onLoadFinished check against it and pass any other id to the
     * base class.
     */
    private static final int LOADER_CATEGORIES = 101;

    /**
     * Created in onCreate, before onCreateView attaches it to the list, so every load result has
     * an adapter to update.
     */
    private ProgressAdapter mAdapter;

    /**
     * @param parentCategoryInfo the category whose subcategories to show, or null for the top.
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoryInfo parentCategoryInfo) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        // The category (its counts are not parcelled) is also the item's extra int, which the
        // loader lists the subcategories of.
        fragment.mParentCategoryInfo = parentCategoryInfo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and takes mContext, mNavigationItemAsset and mFragmentManager
        // from the base class.
        mAdapter = new ProgressAdapter(mContext, mNavigationItemAsset, mFragmentManager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_progress, container, false);
        // Prepares the performance section on the fresh mView. Its numbers are filled in later by
        // updatePerformanceSection, called from updateView.
        setUpPerformanceSection();
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already exists with this id and hands back its last
        // result, so a recreated view does not start a fresh query.
        mLoaderManager.initLoader(LOADER_CATEGORIES, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title follows whatever mParentCategoryInfo updateView last
        // set.
        setToolbarTitle(mParentCategoryInfo != null ? mParentCategoryInfo.getName() : mNavigationItemAsset.getName());
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_CATEGORIES) {
            // The loader is built from mNavigationItemAsset alone; args is not used.
            return new CategoriesLoader(mContext, mNavigationItemAsset, null, false);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Only a CategoryInfoHolder from this loader is taken. Any other loader or result, null
        // included, goes to the base class.
        if (loader.getId() == LOADER_CATEGORIES && data instanceof CategoryInfoHolder) {
            mCategoryInfoHolder = (CategoryInfoHolder) data;
            updateView(LOADER_CATEGORIES);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void syncContentCompleted() {
        // restartLoader drops the old result and queries again, so answers synced in show up in
        // the rows and numbers.
        mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);
    }

    @Override
    public void updateView(int contentType) {
        Debug.v(contentType);
        // Before the first result the holder is null: the rows stay as they are, but the
        // performance section is still refreshed below.
        if (mCategoryInfoHolder != null) {
            // The "All" entry of a category is the one the numbers above stand for, not a row.
            ArrayList<CategoryInfo> categories = new ArrayList<>();
            for (CategoryInfo categoryInfo : mCategoryInfoHolder.categoryInfoList) {
                if (categoryInfo instanceof ParentCategoryInfo) {
                    // If several entries are ParentCategoryInfo, the last one wins. If none is,
                    // mParentCategoryInfo keeps its earlier value, such as the one given to
                    // newInstance.
                    mParentCategoryInfo = categoryInfo;
                } else {
                    categories.add(categoryInfo);
                }
            }
            // Replaces all rows with the non-parent entries, in the loader's order.
            mAdapter.updateData(categories);
        }
        updatePerformanceSection();
    }
}
