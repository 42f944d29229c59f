/*
 * Decides how a quiz opens and prepares it. checkForQuizStart loads or creates the category state
 * and the quiz's flashcards. For an in-progress or completed quiz it shows a dialog whose buttons
 * lead to continuing, restarting or reviewing; otherwise it starts a fresh session directly.
 * Starting or restarting shuffles the cards, resets the category and flashcard states and marks
 * the category in progress before opening the quiz fragment, while continuing keeps saved state
 * and puts answered cards first. Every session path casts the context to an Activity, so callers
 * must pass one; getQuizStatusText separately builds the status line for a quiz.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizUtils {

    /**
     * Records a restart event with the category id, then runs the full new-session path, so a
     * restart also records the started event and wipes the saved progress.
     */
    private static void restartedQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState category, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(category.getCategoryId()));
        Analytics.getInstance().trackEvent(R.string.event_restarted_quiz, properties);

        startNewQuizSession(context, navigationItemAsset, category, flashcardAssets);
    }

    private static void continueQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState category, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        // User-built quizzes are tracked by their name, other quizzes by category id, under
        // different event names.
        if (NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())) {
            properties.put(context.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_continued_custom_quiz, properties);
        }
        else {
            properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(category.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_continued_quiz, properties);
        }

        // The saved position comes from the category state's number; the meter is built with zero
        // counts and then moved to that index, so the quiz resumes at the stored position rather
        // than at the start.
        int lastIndex = category.getNumber();
        int total = flashcardAssets.size();
        int unanswered = FlashcardStatus.getInstance(context).unanswered;
        ProgressMeterData progressMeterData = new ProgressMeterData(context, total, 0, 0, 0, 0, 0, false, unanswered, null);
        progressMeterData.setIndex(lastIndex);
        // The fragment gets a reordered list in which answered cards come first; the incoming list
        // itself is not modified.
        ArrayList<FlashcardAsset> orderedByFinished = orderFinishedFirst(flashcardAssets);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset, orderedByFinished, progressMeterData);
    }

    private static void startNewQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState category, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(category.getCategoryId()));
        Analytics.getInstance().trackEvent(R.string.event_started_quiz, properties);

        // Shuffle the flashcards for this quiz.
        ArrayList<FlashcardAsset> randomizedFlashcardAssets = Utils.randomizeFlashcards(context, flashcardAssets);

        // Reset existing data for this quiz so we start fresh.
        resetQuiz(context, category, randomizedFlashcardAssets);

        // Launch the quiz fragment.
        int unanswered = FlashcardStatus.getInstance(context).unanswered;
        // The meter starts with zero counts over the shuffled list's size, and the fragment
        // receives that same shuffled order whose states resetQuiz just cleared.
        ProgressMeterData progressMeterData = new ProgressMeterData(context, randomizedFlashcardAssets.size(), 0, 0, 0, 0, 0, false, unanswered, null);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset, randomizedFlashcardAssets, progressMeterData);
    }

    /**
     * Order matters: the category is reset to defaults first and only then set to in progress, so
     * the next checkForQuizStart offers continue or start over instead of starting fresh.
     */
    private static void resetQuiz(@NonNull Context context, @NonNull CategoryState category, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        // One timestamp is taken before the loop so every flashcard in the quiz is reset with the
        // same time.
        long currentTime = System.currentTimeMillis();

        // Reset the existing category state for this quiz back to defaults.
        AssetHelper.resetCategoryState(context, category, true);

        // Set the category status to In Progress.
        AssetHelper.updateCategoryState(context, category, CategoryStatus.getInstance(context).inProgress, null, null);

        // Reset the existing flashcard states for this quiz back to defaults.
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            AssetHelper.resetFlashcardState(context, flashcardAsset, true, true, currentTime);
        }
    }

    /**
     * Returns an empty string when the status matches none of the branches; a status id of 0 is
     * treated the same as not started.
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatusId, int questionNextIndex, int categoryQuestionCount, int correctCount, long timeCompleted) {
        String statusText = "";

        if (categoryStatusId == 0 ||
                categoryStatusId == CategoryStatus.getInstance(context).notStarted) {
            // This quiz is not yet started.
            statusText = context.getString(R.string.not_started);
        }
        else if (categoryStatusId == CategoryStatus.getInstance(context).completed &&
                categoryQuestionCount > 0) {
            // This quiz has been completed.
            Debug.v("time: %d", timeCompleted);
            // timeCompleted is split as a count of seconds: 3725 gives 5 seconds, 2 minutes and 1
            // hour, shown as 1h 2m 5s; below 3600 the hour part is left out of the text.
            long second = (timeCompleted % 60);
            long minute = (timeCompleted % 3600) / 60;
            long hour = timeCompleted / 3600;

            if (hour == 0) {
                // The score rounds the percentage to the nearest whole number, e.g. 7 correct of 9
                // gives 77.8 and prints 78%; the question count check above keeps this from
                // dividing by zero, and a completed quiz with no questions falls through to the
                // later checks.
                statusText = Utils.format(
                        "%s - %d%%   %s - %dm %ds",
                        context.getString(R.string.score).toUpperCase(),
                        Math.round((correctCount * 100.0f) / categoryQuestionCount),
                        context.getString(R.string.time).toUpperCase(),
                        minute,
                        second
                );
            }
            else {
                statusText = Utils.format(
                        "%s - %d%%   %s - %dh %dm %ds",
                        context.getString(R.string.score).toUpperCase(),
                        Math.round((correctCount * 100.0f) / categoryQuestionCount),
                        context.getString(R.string.time).toUpperCase(),
                        hour,
                        minute,
                        second
                );
            }
        }
        else if (categoryStatusId == CategoryStatus.getInstance(context).inProgress) {
            // This quiz is in progress.
            statusText = Utils.format(
                    "%s - %d %s %d %s",
                    context.getString(R.string.in_progress),
                    questionNextIndex,
                    context.getString(R.string.of),
                    categoryQuestionCount,
                    context.getString(R.string.completed)
            );
        }

        return statusText;
    }

    /**
     * Entry point when a quiz is chosen; dialogs appear only for in-progress or completed states,
     * and any other status, including a freshly created state, starts a new session without
     * asking.
     */
    public static void checkForQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId) {
        Debug.v("categoryId: %d", categoryId);

        // Load the category state for this category.
        CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), categoryId);
        // A category without saved state gets one created so the status checks and session paths
        // below always have a non-null state.
        if (categoryState == null) {
            categoryState = AssetHelper.createCategoryState(context, categoryId, false);
        }

        // Get all the questions in this category.
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        // The two user-quiz destinations take their cards from the user quiz with this navigation
        // item's id, and if that quiz cannot be loaded the list stays empty; every other
        // destination loads the cards by category id.
        switch (navigationItemAsset.getNavigationDestination()) {
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
                UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, navigationItemAsset.getId(), false);

                if (userQuizAsset != null) {
                    flashcardAssets.addAll(userQuizAsset.getFlashcardAssets());
                }
                break;
            default:
                flashcardAssets.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
        }

        if (CategoryStatus.getInstance(context).inProgress == categoryState.getCategoryStatusId()) {
            Debug.v("IN_PROGRESS");
            // A final copy is needed because categoryState may be reassigned above, and lambdas
            // can only capture effectively final variables.
            final CategoryState finalCategoryState = categoryState;
            // Continue keeps saved progress, start over resets it through restartedQuizSession,
            // and cancel only closes the dialog and leaves the state unchanged.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.continue_or_start_over)
                    .setPositiveButton(R.string.choice_continue, (dialog1, which) -> {

                        // User selected to continue.
                        continueQuizSession(context, navigationItemAsset, finalCategoryState, flashcardAssets);
                        dialog1.dismiss();
                    })
                    .setNeutralButton(R.string.choice_start_over, (dialog12, which) -> {

                        // User selected to start over.
                        restartedQuizSession(context, navigationItemAsset, finalCategoryState, flashcardAssets);
                        dialog12.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog13, which) -> {

                        // User selected to exit without starting the quiz.
                        dialog13.dismiss();
                    })
                    .create();
            dialog.show();
        }
        else if (CategoryStatus.getInstance(context).completed == categoryState.getCategoryStatusId()) {
            Debug.v("COMPLETED");
            final CategoryState finalCategoryState = categoryState;
            // For a completed quiz the choices are start over, which wipes the results, or review,
            // which opens a review screen and does not use the loaded flashcards.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.start_over)
                    .setPositiveButton(R.string.choice_start_over, (dialog14, which) -> {

                        // User selected to start over.
                        restartedQuizSession(context, navigationItemAsset, finalCategoryState, flashcardAssets);
                        dialog14.dismiss();
                    })
                    .setNeutralButton(R.string.review, (dialog15, which) -> {

                        // User selected to review.
                        reviewQuizSession(context, navigationItemAsset, finalCategoryState);
                        dialog15.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog16, which) -> {

                        // User selected to exit without starting the quiz.
                        dialog16.dismiss();
                    })
                    .create();
            dialog.show();
        }
        else {
            startNewQuizSession(context, navigationItemAsset, categoryState, flashcardAssets);
        }
    }

    /**
     * Builds a new list where cards with a non-null correct value come first, each group keeping
     * its original relative order. An unanswered card is added at unfinishedIndex, which always
     * equals the new list's current size, so it is appended; an answered card is inserted at
     * finishedIndex, just after earlier answered ones. For [U0, F1, U2, F3] the steps give [U0],
     * [F1, U0], [F1, U0, U2], then [F1, F3, U0, U2].
     */
    @NonNull
    private static ArrayList<FlashcardAsset> orderFinishedFirst(@NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v(flashcardAssets.size());

        // creates a copy of the flashcards, ordering finished to the front of the list
        ArrayList<FlashcardAsset> orderedByFinished = new ArrayList<>();
        int finishedIndex = 0;
        for (int unfinishedIndex = 0; unfinishedIndex < flashcardAssets.size(); unfinishedIndex++) {
            FlashcardAsset flashcard = flashcardAssets.get(unfinishedIndex);
            if (flashcard.getCorrect() != null) {
                orderedByFinished.add(finishedIndex, flashcard);
                finishedIndex++;
            } else {
                orderedByFinished.add(unfinishedIndex, flashcard);
            }
        }
        return orderedByFinished;
    }

    /**
     * Builds a fresh navigation item copying only the id, name and resource id, pointing at the
     * custom or standard review destination depending on whether the source is a user quiz; other
     * fields stay at the new object's defaults, and the context must again be an Activity.
     */
    private static void reviewQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState category) {
        Debug.v("category: %d, navigationItemAsset: %s", category.getCategoryId(), navigationItemAsset);

        // Create a review navigation item based on the incoming item.
        NavigationItemAsset navigationItemAsset2 = new NavigationItemAsset();
        navigationItemAsset2.setId(navigationItemAsset.getId());
        navigationItemAsset2.setName(navigationItemAsset.getName());
        navigationItemAsset2.setNavigationDestination(
                NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination()) ? "internal_custom_quiz_review" : "internal_quiz_review"
        );
        navigationItemAsset2.setResourceId(navigationItemAsset.getResourceId());

        FragmentFactory.setFragment((Activity) context, navigationItemAsset2);
    }

}
