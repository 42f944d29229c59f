/*
 * Reads a card side's arguments in onCreate, then prefers the flashcard and category of a parent
 * FlashcardContainerFragment over them. After the activity is created, it asks the subclass to
 * redraw twice: first with the flashcard code, then with the category code defined here.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Base of the sides (front, back) of a flashcard or term card: the flashcard and its category,
 * shared with the card's container, and whether the card has neighbours to move to.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {

    /**
     * {@link #updateView(int)} code: the flashcard changed.
     */
    static final int UPDATE_FLASHCARD = 101;

    /**
     * {@link #updateView(int)} code: the category changed.
     */
    static final int UPDATE_CATEGORY = 102;

    /**
     * Comes from the arguments, then is replaced by the container's flashcard when that is not
     * null.
     */
    FlashcardAsset mFlashcardAsset;
    CategoryAsset mCategoryAsset;
    /**
     * False when the argument is missing, since Bundle.getBoolean defaults to false.
     */
    boolean bHasPrevious;
    boolean bHasNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, every field keeps its default: null assets and no neighbours.
        if (arguments != null) {
            bHasPrevious = arguments.getBoolean("key_nav_previous");
            bHasNext = arguments.getBoolean("key_nav_next");
            mFlashcardAsset = arguments.getParcelable("key_flashcard");
            mCategoryAsset = arguments.getParcelable("key_category");
        }

        // The sides of one card share its container's flashcard, so an answer given on the front
        // is the one the back shows.
        Fragment parent = getParentFragment();
        if (parent instanceof FlashcardContainerFragment) {
            FlashcardContainerFragment container = (FlashcardContainerFragment) parent;
            // A null on the container keeps the value from the arguments instead of clearing it.
            if (container.mFlashcardAsset != null) {
                mFlashcardAsset = container.mFlashcardAsset;
            }
            if (container.mCategoryAsset != null) {
                mCategoryAsset = container.mCategoryAsset;
            }
        }
        Debug.v("flashcard: %s", mFlashcardAsset);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Flashcard first, then category, on each activity creation, recreation included.
        updateView(UPDATE_FLASHCARD);
        updateView(UPDATE_CATEGORY);
    }
}
