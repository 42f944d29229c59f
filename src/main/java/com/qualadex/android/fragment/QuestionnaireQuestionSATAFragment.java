/*
 * Select-all-that-apply question screen: answer buttons only toggle their own selected state, and
 * a separate Done button submits the tags of every selected button in one list. Each toggle
 * re-checks the buttons so Done is enabled, and fully opaque, only while at least one answer is
 * selected. updateLoadingUi also disables Done during loading. It reads nextButton, so it relies
 * on additionalSetup having assigned that field first.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class QuestionnaireQuestionSATAFragment extends QuestionnaireQuestionBaseFragment {

    /**
     * Stays null until additionalSetup finds it in mView.
     */
    private View nextButton;

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_sata;
    }

    /**
     * Stops at the first selected button; with no buttons or none selected it returns false.
     */
    private boolean isNextButtonEnabled() {
        boolean result = false;

        // Should we enable the "Done" button? (i.e. is any answer selected?)
        for (Button answerButton : mAnswerButtons) {
            if (answerButton.isSelected()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static QuestionnaireQuestionSATAFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireQuestionSATAFragment fragment = new QuestionnaireQuestionSATAFragment();

        // Pass the navigation item asset into the fragment's arguments
        Bundle arguments = new Bundle();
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
        // Handle "Done" button navigation
        nextButton = mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                // Tags are collected in mAnswerButtons order, so the list order follows the
                // buttons, not the order in which they were tapped.
                ArrayList<String> itemIds = new ArrayList<>();
                for (Button answerButton : mAnswerButtons) {
                    if (answerButton.isSelected()) {
                        itemIds.add(answerButton.getTag().toString());
                    }
                }
                // Handing the whole list over at once is what sets this apart from the
                // multiple-choice screen, which reports a single tag per tap.
                mQuestionnaireCallbacks.onStartNextQuestion(itemIds);
            }
        });

        // Answer buttons click listeners
        for (Button answerButton : mAnswerButtons) {
            answerButton.setOnClickListener(v -> {
                answerButton.setSelected(!answerButton.isSelected());

                // Update "Done" button enabled state
                boolean enabled = isNextButtonEnabled();
                nextButton.setEnabled(enabled);
                // Besides being disabled, Done is drawn at 30% opacity until something is
                // selected.
                nextButton.setAlpha(enabled ? 1.0f : 0.3f);
            });
        }
    }

    @Override
    public void updateLoadingUi(final boolean isLoading, @Nullable String loadingMessage) {
        super.updateLoadingUi(isLoading, loadingMessage);

        // Update the state of the "Done" button
        nextButton.setEnabled(!isLoading && isNextButtonEnabled());
    }

    @Override
    float getAnswerWidthFraction() {
        // Always 0.45, whatever the number of answers, unlike the multiple-choice screen.
        return 0.45f;
    }

}
