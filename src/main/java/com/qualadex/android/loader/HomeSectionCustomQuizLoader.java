/*
 * Turns each of the active user's custom quizzes, with their states, into an item that starts it,
 * then lets completeSection order and count them. Every item takes its purchased flag from the
 * section's own item, so either all of them are purchased or none are, and the order never
 * changes.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

/**
 * Loads the home section of a "custom_quiz" item: the active user's custom quizzes, each an item
 * that starts the quiz; the section is purchased as its item is.
 */
public class HomeSectionCustomQuizLoader extends HomeSectionBaseLoader {

    public HomeSectionCustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        for (UserQuizAsset userQuiz : AssetHelper.loadUserQuizzesWithStates(getContext(), false)) {
            // The resource id is the quiz's id, while the item's own id is set below to the user
            // quiz's id.
            NavigationItemAsset item = createItem(userQuiz.getQuizName(), "internal_user_quiz_item_quiz_style", userQuiz.getQuizId(),
                    mNavigationItemAsset.isPurchased());
            // The quiz screens find the user's quiz by the item's id.
            item.setId(userQuiz.getId());
            // The whole user quiz, with its state, travels on the item.
            item.setExtraParcelable(userQuiz);
            data.items.add(item);
        }
        return completeSection(data);
    }
}
