/*
 * Shows a scrolling list of category rows that a CategoriesLoader fills through the loader
 * manager, and shows an empty view whenever the adapter has no rows. The adapter is built once in
 * onCreate and attached to each new view in onCreateView. It holds mFilterState by reference, so a
 * subclass that changes the filter only has to notify it. Loading starts with initLoader once the
 * activity exists, and is restarted on every resume and after each content sync so the counts stay
 * current. Subclasses swap rows by overriding createAdapter, startLoading and the loader
 * callbacks.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A list of categories (web pages', attachments', learning modules'...): the categories of the
 * navigation item's category type, or the subcategories of the category in its extra int, each
 * with how many of its assets the user owns; a tap opens a category's subcategories or content.
 */
public class CategoriesFragment extends BaseFragment {

    /**
     * Argument key for the toolbar title; the stored value may be null, and onResume then falls
     * back to the navigation item's name.
     */
    static final String ARGS_NAME = "args_name";
    /**
     * Argument key for the flag that the three-argument newInstance stores.
     */
    static final String ARGS_LEARNING_MODULES = "args_learning_modules";

    /**
     * Loader id for the category rows; subclasses use other ids, such as 102, so the shared
     * callbacks can tell results apart.
     */
    static final int LOADER_CATEGORIES = 101;

    RecyclerView mRecyclerView;
    TextView mEmptyView;
    CategoriesItemAdapter mAdapter;
    /**
     * Passed by reference to the adapter in createAdapter, so a change to its state reaches the
     * rows without a new adapter; subclasses may replace it before super.onCreate runs.
     */
    FilterState mFilterState = new FilterState();

    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // No title override and no learning modules, so the toolbar shows the navigation item's
        // name.
        return newInstance(navigationItemAsset, null, false);
    }

    /**
     * @param name            the title (a category's name); the navigation item's name when null.
     * @param learningModules whether the categories hold learning modules.
     */
    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable String name, boolean learningModules) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = arguments(navigationItemAsset, name);
        args.putBoolean(ARGS_LEARNING_MODULES, learningModules);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the bundle that every factory in these fragments starts from: the navigation item
     * under key_navigation_item_asset and the title, which may be null.
     */
    @NonNull
    static Bundle arguments(@NonNull NavigationItemAsset navigationItemAsset, @Nullable String name) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putString(ARGS_NAME, name);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the same adapter and its rows outlive a
        // rebuilt view; subclasses must set any field createAdapter reads before calling
        // super.onCreate.
        mAdapter = createAdapter();
    }

    /**
     * @return the adapter of the list's rows.
     */
    @NonNull
    CategoriesItemAdapter createAdapter() {
        return new CategoriesItemAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_categories, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is attached before any data arrives; rows appear once onLoadFinished fills
        // it.
        mRecyclerView.setAdapter(mAdapter);
        // Until this runs the field is null, which is why updateView checks it.
        mEmptyView = mView.findViewById(R.id.empty);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader and its last result, so recreating the activity
        // does not repeat the query.
        startLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = getArguments() != null ? getArguments().getString(ARGS_NAME) : null;
        // The title is set on every resume, because another screen may have changed it.
        setToolbarTitle(name != null ? name : mNavigationItemAsset.getName());
        // Answers given on the screens opened from here change the counts.
        startLoading(true);
    }

    /**
     * Loads the list's rows.
     *
     * @param reload load them again (they may have changed).
     */
    void startLoading(boolean reload) {
        if (reload) {
            // restartLoader drops the old loader's data and loads anew.
            mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);
        } else {
            mLoaderManager.initLoader(LOADER_CATEGORIES, null, this);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_CATEGORIES) {
            return new CategoriesLoader(mContext, mNavigationItemAsset, null, true);
        }
        // Ids this class does not know go to the base class.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The instanceof check keeps a null or differently typed result away from the adapter;
        // such results fall through to the base class.
        if (loader.getId() == LOADER_CATEGORIES && data instanceof CategoryInfoHolder) {
            Debug.v();
            mAdapter.setCategoryInfo((CategoryInfoHolder) data);
            // Runs after the rows change, so the empty view matches the new row count.
            updateView(LOADER_CATEGORIES);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void syncContentCompleted() {
        // A finished sync can change categories and counts, so the rows are loaded again.
        startLoading(true);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int contentType) {
        // Guards against calls made before onCreateView has found the empty view.
        if (mEmptyView != null) {
            // The empty view shows only at zero rows; for example, 0 rows shows it and 3 rows
            // hides it.
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
