/*
 * Shared behaviour for the faces of a flashcard. The previous and next buttons move the pager:
 * they take the position from the parent FlashcardContainerFragment and tell ViewPagerActivity to
 * show a neighbouring card. updateView refreshes the adapter with the inherited flashcard or
 * category asset, depending on the update type. The timer methods do nothing here, for subclasses
 * to override.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.FlashcardAdapter;

/**
 * Base of the front and back of a question: a list (question, answers, explanation) bound by a
 * {@link FlashcardAdapter}, and buttons to the previous and next card of the pager.
 */
public abstract class BaseFlashcardFragment extends SuperFlashcardFragment {

    /**
     * Set by subclasses; updateView does nothing while it is null.
     */
    FlashcardAdapter mFlashcardAdapter;
    RecyclerView mRecyclerView;

    /**
     * Starts timing the question: the card is on screen. Only a question's front times it.
     */
    public void startTimer() {
    }

    /**
     * Stops timing the question: the card left the screen.
     */
    public void stopTimer() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                moveToCard(-1);
                break;
            case R.id.btn_next:
                moveToCard(1);
                break;
        }
    }

    /**
     * Shows the card that many places away in the pager.
     */
    void moveToCard(int offset) {
        Activity activity = getActivity();
        // Only acts when the fragment is hosted in a FlashcardContainerFragment inside a
        // ViewPagerActivity; otherwise the tap has no effect.
        if (activity instanceof ViewPagerActivity && getParentFragment() instanceof FlashcardContainerFragment) {
            // Example: the parent at position 3 with offset -1 gives 2. The value is not clamped
            // here, so offset -1 at position 0 passes -1 to the activity.
            int position = ((FlashcardContainerFragment) getParentFragment()).mPosition + offset;
            Debug.v("position: %d", position);
            ((ViewPagerActivity) activity).setCurrentItem(position);
        }
    }

    @Override
    public void updateView(int updateType) {
        Debug.v(updateType);
        if (mFlashcardAdapter != null) {
            // Update types other than UPDATE_FLASHCARD and UPDATE_CATEGORY are ignored, as is an
            // update whose asset is null.
            switch (updateType) {
                case UPDATE_FLASHCARD:
                    if (mFlashcardAsset != null) {
                        mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
                    }
                    break;
                case UPDATE_CATEGORY:
                    if (mCategoryAsset != null) {
                        mFlashcardAdapter.updateCategory(mCategoryAsset);
                    }
                    break;
            }
        }
    }
}
