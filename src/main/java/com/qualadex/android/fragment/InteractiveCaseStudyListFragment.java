/*
 * Lists interactive case study groupings for a category type, taken from the navigation item's
 * resource id. The adapter is made in onCreate and survives view rebuilds. The loader starts in
 * onActivityCreated, and its results go straight into the adapter. A finished content sync
 * restarts the loader, and the toolbar title is set on each resume.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.InteractiveCaseStudyListAdapter;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * The list of interactive case studies (destination "interactive_case_studies"): the case study
 * groupings listed under the navigation item's category type (its resource id), locked where the
 * user does not own their category.
 */
public class InteractiveCaseStudyListFragment extends BaseFragment {

    /**
     * Loader id that separates this loader's callbacks from those passed on to BaseFragment.
     */
    private static final int LOADER_CASE_STUDIES = 186;

    private InteractiveCaseStudyListAdapter mAdapter;

    public InteractiveCaseStudyListFragment() {
    }

    @NonNull
    public static InteractiveCaseStudyListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        InteractiveCaseStudyListFragment fragment = new InteractiveCaseStudyListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the adapter here, rather than in onCreateView, keeps the loaded data when the
        // view is rebuilt.
        mAdapter = new InteractiveCaseStudyListAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader when the fragment is recreated and delivers its
        // last result again.
        mLoaderManager.initLoader(LOADER_CASE_STUDIES, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_CASE_STUDIES) {
            // The navigation item's resource id is used as the category type id.
            return new CaseStudiesLoader(mContext, mNavigationItemAsset.getResourceId());
        }
        // Any other id is left to BaseFragment.
        return super.onCreateLoader(id, args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_CASE_STUDIES) {
            Debug.v("case studies: %s", data);
            // The cast holds because this id belongs to CaseStudiesLoader, whose result is an
            // ArrayList of GroupingAsset.
            mAdapter.updateData((ArrayList<GroupingAsset>) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty covers both a null and an empty name, and either falls back to the
        // built-in title.
        setToolbarTitle(TextUtils.isEmpty(mNavigationItemAsset.getName()) ? getString(R.string.interactive_case_studies) : mNavigationItemAsset.getName());
    }

    /**
     * A new content sync may bring other case studies.
     */
    @Override
    public void syncContentCompleted() {
        // restartLoader discards the old result and queries again.
        mLoaderManager.restartLoader(LOADER_CASE_STUDIES, null, this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int contentType) {
    }

    /**
     * Loads the case studies of a category type with their ownership.
     */
    private static class CaseStudiesLoader extends AsyncTaskLoader<ArrayList<GroupingAsset>> {

        private final int mCategoryTypeId;

        CaseStudiesLoader(@NonNull Context context, int categoryTypeId) {
            super(context);
            mCategoryTypeId = categoryTypeId;
        }

        @Override
        protected void onStartLoading() {
            // With no cached result, every start of the loader forces a fresh load.
            forceLoad();
        }

        @Override
        public ArrayList<GroupingAsset> loadInBackground() {
            // Runs off the main thread, so it can query the store directly.
            return AssetHelper.loadInteractiveCaseStudies(getContext(), mCategoryTypeId);
        }
    }
}
