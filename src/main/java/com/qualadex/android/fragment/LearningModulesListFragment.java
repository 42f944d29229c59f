package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * Displays a list of {@link com.qualadex.android.model.LearningModuleAsset} items.
 */
public class LearningModulesListFragment extends BaseFragment {

    /**
     * Loader id, which must stay distinct from the ids the base fragment handles in its own loader
     * callbacks.
     */
    private static final int LOADER_MODULES = 185;

    private LearningModulesAdapter mLearningModulesAdapter;

    @Override
    public void onClick(View v) {
        // Nothing to do here
    }

    public LearningModulesListFragment() {
    }

    /**
     * Creates a new instance of {@link LearningModulesListFragment}. Bundle arguments contain the
     * {@link NavigationItemAsset} this fragment was opened with.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} this fragment was opened with
     * @return newly created instance
     */
    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Create a bundle that holds the NavigationItemAsset
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // Instantiate the fragment
        LearningModulesListFragment fragment = new LearningModulesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The loader starts only once the activity exists. initLoader reuses an existing loader
        // after a configuration change instead of reloading.
        super.onActivityCreated(savedInstanceState);

        // Initialize the modules loader
        mLoaderManager.initLoader(LOADER_MODULES, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the adapter to be used by this fragment
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_MODULES: {
                return new LearningModuleListLoader(mContext, mNavigationItemAsset);
            }
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Get the RecyclerView from the fragment's layout
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);

        // Set some properties to the RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // Set the adapter to the RecyclerView
        recyclerView.setAdapter(mLearningModulesAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_MODULES: {
                // The loader's result is assumed to be an ArrayList of modules. Any other id is
                // passed to the base class.
                mLearningModulesAdapter.updateData((ArrayList) data);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the toolbar title
        setToolbarTitle(TextUtils.isEmpty(mNavigationItemAsset.getName())
                ? getString(R.string.learning_modules)
                : mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int loaderId) {
        // Nothing to do here
    }
}
