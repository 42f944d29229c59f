/*
 * For one question of a pager, decides which side shows first, builds that side and keeps a quiz's
 * stored progress in step with the answers. flip records the quiz state before it turns a front
 * over. It loads or creates the CategoryState of the question's category and raises its number.
 * finishQuiz replaces the quiz with the matching review destination and finishes the activity. The
 * static checks sort destinations into quizzes, reviews and the rest.
 */
package com.qualadex.android.fragment;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * A question of a pager (quiz, user quiz, flashcards, certification, review): its front
 * ({@link FlashcardFrontFragment}) where the user answers, and its back
 * ({@link FlashcardBackFragment}) that shows the answer marked. Answering a quiz's question
 * moves the quiz's state on; the last one completes it.
 */
public class QuestionContainerFragment extends FlashcardContainerFragment {

    /**
     * What the question's analytics events report; the sides add to it.
     */
    final HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * @return whether an answer left unsubmitted is dropped when the user leaves the question:
     * true when the destination does not keep the user's progress (practice, a single flashcard),
     * false for quizzes, user quizzes and certifications.
     */
    static boolean shouldResetState(@Nullable NavigationItemAsset navigationItemAsset) {
        // A missing item or destination counts as one that keeps nothing, so an unsubmitted answer
        // is dropped.
        if (navigationItemAsset == null || navigationItemAsset.getNavigationDestination() == null) {
            return true;
        }
        String destination = navigationItemAsset.getNavigationDestination();
        // A quiz, a user quiz or internal_user_certification gives false; every other destination
        // gives true.
        return !(NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)
                || "internal_user_certification".equals(destination));
    }

    /**
     * @return whether the destination is a quiz (or a user quiz), whose progress is kept.
     */
    boolean isQuiz() {
        // Unlike shouldResetState, a quiz review gives false here, so turning a question over
        // under review never writes quiz state.
        return isQuizDestination(mNavigationItemAsset.getNavigationDestination());
    }

    /**
     * @return whether the destination takes a quiz (or a user quiz); reviewing one is not taking it.
     */
    static boolean isQuizDestination(@Nullable String destination) {
        // null gives false, and so does a destination that is both a quiz and a quiz review.
        return destination != null && (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination))
                && !NavigationDestination.isQuizReview(destination);
    }

    @Override
    boolean showBackFirst() {
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Under review every question shows its answer; a quiz continued shows those already
        // answered turned over.
        return (destination != null && NavigationDestination.isQuizReview(destination))
                || (isQuiz() && mFlashcardAsset.getCorrect() != null);
    }

    @NonNull
    @Override
    Fragment createSide(boolean back) {
        // mPosition is zero-based, so only the first question has no previous one.
        boolean hasPrevious = mPosition > 0;
        boolean hasNext = !isLastCard();
        // Both sides get the same flashcard, category, item and neighbour flags; only the side's
        // class differs.
        return back ? FlashcardBackFragment.newInstance(mFlashcardAsset, mCategoryAsset, mNavigationItemAsset, hasPrevious, hasNext)
                : FlashcardFrontFragment.newInstance(mFlashcardAsset, mCategoryAsset, mNavigationItemAsset, hasPrevious, hasNext);
    }

    /**
     * Shows the other side of the question: after an answer was submitted, its back. In a quiz,
     * the answer moves the quiz on to the next question, and the last question completes it.
     */
    void flip() {
        Debug.v("position: %d of %d", mPosition, mCount);
        // Only a front turned over in a quiz moves the stored state on. Turning a back over, or a
        // flip outside a quiz, writes nothing.
        if (!mShowingBack && isQuiz()) {
            updateQuizState();
        }
        flipSide(true);
    }

    private void updateQuizState() {
        int categoryId = mFlashcardAsset.getCategoryId();
        // A category with no stored state gets a new one, so the update below always has a state
        // to write.
        CategoryState state = AssetHelper.loadCategoryState(mContext.getContentResolver(), categoryId);
        if (state == null) {
            state = AssetHelper.createCategoryState(mContext, categoryId, false);
        }
        // The number never goes down. Example: stored 5, answering position 2 (the third question)
        // gives max(5, 3) = 5.
        int number = Math.max(state.getNumber(), mPosition + 1);
        CategoryStatus categoryStatus = CategoryStatus.getInstance(mContext);
        // Example with mCount 10: position 9 gives number 10, which reaches mCount, so the
        // category becomes completed. Position 8 gives 9, which stays in progress.
        int status = number >= mCount ? categoryStatus.completed : categoryStatus.inProgress;
        AssetHelper.updateCategoryState(mContext, state, status, number, null);
    }

    /**
     * Ends a quiz: opens its review (the quiz results) and closes the quiz.
     */
    void finishQuiz() {
        Debug.v();
        // A new item, so the review gets only the id, name, destination and resource id set below.
        NavigationItemAsset reviewItem = new NavigationItemAsset();
        reviewItem.setId(mNavigationItemAsset.getId());
        reviewItem.setName(mNavigationItemAsset.getName());
        // A user quiz opens internal_custom_quiz_review; every other quiz opens
        // internal_quiz_review.
        reviewItem.setNavigationDestination(NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())
                ? "internal_custom_quiz_review" : "internal_quiz_review");
        // The review is for the category of the question shown when the quiz ends.
        reviewItem.setResourceId(mFlashcardAsset.getCategoryId());
        Activity activity = getActivity();
        // With no attached activity nothing happens: no review opens and the quiz stays.
        if (activity != null) {
            FragmentFactory.setFragment(activity, reviewItem);
            // The quiz's activity is finished after the review is handed to FragmentFactory.
            activity.finish();
        }
    }
}
