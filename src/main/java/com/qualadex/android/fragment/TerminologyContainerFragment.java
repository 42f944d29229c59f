/*
 * Supplies a flashcard container with the two sides of a term card and records the user's rating
 * when the card is turned. createSide builds the front or back fragment from the same flashcard,
 * category and navigation-item assets, so both sides show one term. flip writes the rating through
 * AssetHelper before it calls flipSide, and keeps any answer data, image and time already held in
 * the card's stored state.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;

/**
 * A term card of a pager: the term on its front ({@link TerminologyFrontFragment}) and its
 * definition on its back ({@link TerminologyBackFragment}); a tap turns it over.
 */
public class TerminologyContainerFragment extends FlashcardContainerFragment {

    @Override
    boolean showBackFirst() {
        return false;
    }

    @NonNull
    @Override
    Fragment createSide(boolean back) {
        return back ? TerminologyBackFragment.newInstance(mFlashcardAsset, mCategoryAsset, mNavigationItemAsset)
                : TerminologyFrontFragment.newInstance(mFlashcardAsset, mCategoryAsset, mNavigationItemAsset);
    }

    /**
     * Turns the card over; a status other than unanswered (the user's rating of the term) is
     * stored in the user's state of it first.
     */
    void flip(boolean animation, int nextFlashcardState) {
        Debug.v("status: %d", nextFlashcardState);
        // Unanswered leaves the stored state untouched. With no prior state, the raw data and
        // image pass as null and the time as 0.
        if (nextFlashcardState != FlashcardStatus.getInstance(mContext).unanswered) {
            FlashcardState state = mFlashcardAsset.getFlashcardState();
            AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, nextFlashcardState, null,
                    Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers()), state != null ? state.getRawAnswerData() : null,
                    state != null ? state.getImageUrl() : null, state != null ? state.getTimeInSeconds() : 0);
        }
        flipSide(animation);
    }
}
