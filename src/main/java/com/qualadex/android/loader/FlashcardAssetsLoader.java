/*
 * Loads the questions of one category through AssetHelper.loadFlashcards, reloading each time the
 * loader starts, so a reopened review always reflects the latest answers.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * Loads the questions of a category (a quiz) in their order, each with its answers and the active
 * user's state of it, e.g. to review the quiz.
 */
public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private final int mCategoryId;

    public FlashcardAssetsLoader(@NonNull Context context, int categoryId) {
        super(context);
        mCategoryId = categoryId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        Debug.v("categoryId: %d", mCategoryId);
        // The result is whatever AssetHelper returns for this category id.
        return AssetHelper.loadFlashcards(getContext(), mCategoryId, true);
    }
}
