/*
 * Reuses the category list in one of two modes, fixed by the showMnemonics argument. In one mode
 * it is a plain CategoriesFragment listing mnemonic categories. In the other, a MnemonicsAdapter
 * lists mnemonics. Those come from a mnemonic list in the arguments when one is present, and
 * otherwise from MnemonicsLoader, which reads the category in the navigation item's extra int. The
 * mode flag must be read before super.onCreate, because that builds the adapter through the
 * overridden createAdapter.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.adapter.MnemonicsAdapter;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Mnemonics by category: the list of mnemonic categories, or the mnemonics of a category (its
 * extra int, or those given in the arguments), which open in a pager.
 */
public class CategoriesMnemonicsFragment extends CategoriesFragment {

    private static final String ARGS_SHOW_MNEMONICS = "args_show_mnemonics";
    /**
     * Argument key read in startLoading; when a list is stored under it, that list takes the place
     * of loading.
     */
    private static final String ARGS_MNEMONIC_LIST = "args_mnemonic_list";

    /**
     * Distinct from LOADER_CATEGORIES (101), so onCreateLoader and onLoadFinished can route each
     * loader.
     */
    static final int LOADER_MNEMONICS = 102;

    /**
     * Set once in onCreate and never changed, so the adapter type and the loading path stay fixed
     * for the fragment's life.
     */
    private boolean mShowMnemonics;

    /**
     * @param showMnemonics list the mnemonics of the item's category (its extra int) instead of
     *                      categories.
     */
    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, boolean showMnemonics) {
        // No title override.
        return newInstance(navigationItemAsset, null, showMnemonics, true);
    }

    /**
     * @param name the title (a category's name); the navigation item's name when null.
     * @param root whether the list is the top of its categories.
     */
    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable String name, boolean showMnemonics, boolean root) {
        CategoriesMnemonicsFragment fragment = new CategoriesMnemonicsFragment();
        Bundle args = arguments(navigationItemAsset, name);
        args.putBoolean(ARGS_SHOW_MNEMONICS, showMnemonics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because the base onCreate calls createAdapter, which depends
        // on this flag.
        mShowMnemonics = getArguments() != null && getArguments().getBoolean(ARGS_SHOW_MNEMONICS);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    CategoriesItemAdapter createAdapter() {
        // The casts in startLoading and onLoadFinished rely on this: while mShowMnemonics is true,
        // mAdapter is always a MnemonicsAdapter.
        return mShowMnemonics ? new MnemonicsAdapter(mContext, mFragmentManager, mNavigationItemAsset) : super.createAdapter();
    }

    @Override
    void startLoading(boolean reload) {
        if (!mShowMnemonics) {
            super.startLoading(reload);
            return;
        }
        // A list from the arguments is shown as it is and never reloaded, even on resume or after
        // a sync.
        ArrayList<MnemonicAsset> mnemonics = getArguments() != null ? getArguments().getParcelableArrayList(ARGS_MNEMONIC_LIST) : null;
        if (mnemonics != null) {
            ((MnemonicsAdapter) mAdapter).setMnemonics(mnemonics);
            updateView(LOADER_MNEMONICS);
        } else if (reload) {
            // Reached on resume and after a sync, so a category's mnemonics are read again.
            mLoaderManager.restartLoader(LOADER_MNEMONICS, null, this);
        } else {
            mLoaderManager.initLoader(LOADER_MNEMONICS, null, this);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_MNEMONICS) {
            // The navigation item's extra int is used as the category id.
            return new MnemonicsLoader(mContext, mNavigationItemAsset.getExtraInt());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Only mnemonic mode starts this loader, so the adapter cast holds here.
        if (loader.getId() == LOADER_MNEMONICS) {
            //noinspection unchecked
            ((MnemonicsAdapter) mAdapter).setMnemonics((ArrayList<MnemonicAsset>) data);
            updateView(LOADER_MNEMONICS);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Loads the mnemonics of a category.
     */
    static class MnemonicsLoader extends AsyncTaskLoader<ArrayList<MnemonicAsset>> {

        private final int mCategoryId;

        MnemonicsLoader(@NonNull Context context, int categoryId) {
            super(context);
            mCategoryId = categoryId;
        }

        @Override
        protected void onStartLoading() {
            // Forces a load on every start, because this loader keeps no result of its own to hand
            // back.
            forceLoad();
        }

        @Override
        public ArrayList<MnemonicAsset> loadInBackground() {
            // The category id is passed to AssetHelper as a string.
            return AssetHelper.loadMnemonics(getContext().getContentResolver(), String.valueOf(mCategoryId));
        }
    }
}
