/*
 * Loads, in the background, the learning modules selected by a navigation item's resource id and
 * extra ints, and marks each one owned when its id is in the user's purchased learning-module ids.
 * The list is kept in a field, and onStartLoading starts a load only while nothing is cached, so a
 * restarted loader gives back the first result.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {
    private ArrayList<LearningModuleAsset> mLearningModuleAssets;
    private NavigationItemAsset mNavigationItemAsset;
    public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Loads only once; after the first result is cached, later starts do not reload.
        if (mLearningModuleAssets == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ArrayList<LearningModuleAsset> loadInBackground() {
        Context context = getContext();

        // Load all the user's purchase orders.
        final PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseLearningModuleData(context);

        // Load assets
        ArrayList<LearningModuleAsset> learningModuleAssets = AssetHelper.loadLearningModuleAssets(context.getContentResolver(),
                mNavigationItemAsset.getResourceId(),
                mNavigationItemAsset.getExtraInts());

        for (LearningModuleAsset learningModuleAsset : learningModuleAssets) {
            // Ownership is set on every module and comes only from the purchased-id set, so any
            // module not in it is marked not owned.
            boolean isLearningModulePurchased = purchaseOrderData.purchasedLearningModuleIds.contains(learningModuleAsset.getId());
            learningModuleAsset.setOwned(isLearningModulePurchased);
        }

        mLearningModuleAssets = learningModuleAssets;
        return learningModuleAssets;
    }
}
