package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loader for the recommended queue widget: the navigation items linked to the answers the user
 * selected for the dashboard widget question.
 */
public class WidgetRecommendedQueueLoader extends WidgetLoader {

    private static final int MAX_QUEUE_SIZE = 3;

    private int mDashboardWidgetQuestionId;

    public WidgetRecommendedQueueLoader(@NonNull Context context, int dashboardWidgetQuestionId, boolean includeNavItemCounts) {
        // Group ID 0 is passed because this subclass ignores the group and builds its list from
        // questionnaire answers.
        super(context, 0, includeNavItemCounts);
        mDashboardWidgetQuestionId = dashboardWidgetQuestionId;
        mData = new WidgetLoader.Data();
    }

    @Nullable
    @Override
    protected Data onLoadInBackground() {

        Context context = getContext();

        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        //
        // Get the user's responses to the dashboard widget question.
        //
        ArrayList<String> selectedAnswers = QuestionnaireHelper.getQuestionnaireStateLocalResponses(context, UserHelper.getActiveUser(context), mDashboardWidgetQuestionId);

        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mDashboardWidgetQuestionId, 0, false, false, false);

        if (flashcardAsset != null) {

            Debug.v("flashcard id: %d", flashcardAsset.getId());

            //
            // go through each answer to see which is selected
            //
            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {

                //
                // if answer is selected get navigationItem associated with it
                //
                if (selectedAnswers.contains(answerAsset.getText())) {
                    NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context.getContentResolver(), String.valueOf(answerAsset.getNavigationItemId()));

                    Debug.v("navigation item: %s", navigationItemAsset);

                    if (navigationItemAsset != null) {
                        if (mIncludeNavItemCounts) {
                            AssetHelper.setNavItemCounts(context, navigationItemAsset);
                        }
                        navigationItemAssets.add(navigationItemAsset);
                        //
                        // limit size of recommended queue
                        //
                        if (navigationItemAssets.size() == WidgetRecommendedQueueLoader.MAX_QUEUE_SIZE) {
                            break;
                        }
                    }
                }
            }
        }

        // only replace the items when they changed
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
