/*
 * Loads the strategy assets named by a navigation item on a background thread, choosing exam or
 * study strategies from its destination, and keeps the result so a restart does not reload it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class StrategyAssetsLoader extends AsyncTaskLoader<ArrayList<? extends BaseAsset>> {

    // assets to load
    private NavigationItemAsset mNavigationItemAsset;

    // results which we will return when loader completes
    private ArrayList<? extends BaseAsset> mStrategyAssets;

    public StrategyAssetsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Loads only while nothing is cached.
        if (mStrategyAssets == null) {
            forceLoad();
        }
    }

	@Override
    public ArrayList<? extends BaseAsset> loadInBackground() {
		// A destination other than the two cases leaves mStrategyAssets unchanged, so the first
		// load then returns null.
		switch (mNavigationItemAsset.getNavigationDestination()) {
			case "exam_strategies":
				mStrategyAssets = AssetHelper.loadExamStrategies(getContext().getContentResolver());
				break;

			case "study_strategies":
				mStrategyAssets = AssetHelper.loadStudyStrategies(getContext().getContentResolver());
				break;
        }

        // return assets
        return mStrategyAssets;
    }
}
