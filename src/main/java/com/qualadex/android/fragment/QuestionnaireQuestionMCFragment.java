/*
 * Multiple-choice question screen: it supplies its layout to the base question fragment and, in
 * additionalSetup, gives each answer button a click handler that toggles it and at once reports
 * that button's tag as the single answer through onStartNextQuestion. No separate confirm step
 * exists, so one tap both picks and advances.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireQuestionMCFragment extends QuestionnaireQuestionBaseFragment {

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_mc;
    }

    public static QuestionnaireQuestionMCFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireQuestionMCFragment fragment = new QuestionnaireQuestionMCFragment();

        // Pass the navigation item asset into the fragment's arguments
        Bundle arguments = new Bundle();
        // Same argument key the other questionnaire and review fragments use for their navigation
        // item.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    void additionalSetup() {
        for (Button answerButton : mAnswerButtons) {
            answerButton.setOnClickListener(v -> {
                // The toggle flips the selected state, so the tapped button shows as chosen while
                // the next question starts.
                answerButton.setSelected(!answerButton.isSelected());
                
                if (mQuestionnaireCallbacks != null) {
                    // The tag is turned into a string with toString, so each answer button needs a
                    // non-null tag or this throws.
                    mQuestionnaireCallbacks.onStartNextQuestion(answerButton.getTag().toString());
                }
            });
        }
    }

    @Override
    float getAnswerWidthFraction() {
        // With three or more answers this returns 0.9; with one or two it returns 0.45.
        return mFlashcardAsset.getAnswers().size() > 2 ? 0.9f : 0.45f;
    }

}
