/*
 * Loads a user's own quiz for its review screen and turns it into the same holder shape the
 * category lists use: a single entry named after the quiz, whose right, wrong and unanswered
 * counts and time are tallied from the quiz's own questions, with the holder totals set equal to
 * that entry.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

/**
 * Loads a user's own quiz (the navigation item's id) to review it: its questions with the user's
 * answers, and one category entry for the quiz with its right and wrong answers and time.
 */
public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {

    /**
     * The quiz as its review shows it.
     */
    public static class LoaderData {
        /**
         * Stays empty when the quiz is not found.
         */
        public CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    private final NavigationItemAsset mNavigationItemAsset;

    public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Always reloads on start; no result is cached.
        forceLoad();
    }

    @Override
    public LoaderData loadInBackground() {
        Debug.v("userQuiz: %d", mNavigationItemAsset.getId());
        LoaderData data = new LoaderData();
        UserQuizAsset quiz = AssetHelper.loadUserQuizWithFlashcards(getContext(), mNavigationItemAsset.getId(), true);
        if (quiz == null) {
            // A missing quiz gives empty data: no entry and no questions.
            return data;
        }
        data.flashcardAssets = quiz.getFlashcardAssets();

        // The entry is built from a new asset that carries only the quiz's category id and name.
        CategoryAsset category = new CategoryAsset();
        category.setId(quiz.getCategoryId());
        category.setName(quiz.getQuizName());
        CategoryInfo categoryInfo = new CategoryInfo(category);
        // The state read by the quiz's category id supplies the status, number and longest streak.
        CategoryState state = AssetHelper.loadCategoryState(getContext().getContentResolver(), quiz.getCategoryId());
        if (state != null) {
            categoryInfo.category_state_status_id = state.getCategoryStatusId();
            categoryInfo.category_state_number = state.getNumber();
            categoryInfo.longestStreak = state.getLongestStreak();
        }
        for (FlashcardAsset flashcard : data.flashcardAssets) {
            FlashcardState flashcardState = flashcard.getFlashcardState();
            // A question counts as answered only when it has a state whose correct value is set;
            // otherwise it is unanswered, whatever its state holds.
            if (flashcardState != null && flashcardState.getCorrect() != null) {
                if (flashcardState.getCorrect()) {
                    categoryInfo.correct++;
                } else {
                    categoryInfo.incorrect++;
                }
                // Time counts only for answered questions.
                categoryInfo.time += flashcardState.getTimeInSeconds();
            } else {
                categoryInfo.unansweredTotal++;
            }
        }
        data.categoryInfoHolder.categoryInfoList.add(categoryInfo);
        // With one entry, the holder totals are that entry's counts.
        data.categoryInfoHolder.allCorrectTotal = categoryInfo.correct;
        data.categoryInfoHolder.allIncorrectTotal = categoryInfo.incorrect;
        data.categoryInfoHolder.allTime = categoryInfo.time;
        return data;
    }
}
