/*
 * Links each questionnaire page to its host activity and the questionnaire the host holds. On
 * attach, a host that implements QuestionnaireCallbacks is stored and asked for the questionnaire;
 * on detach the link is dropped. Pages answer and move on through the callbacks, and
 * updateLoadingUi dims a page while it waits.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;

/**
 * Base of the questionnaire's pages (welcome, questions, summary) in QuestionnaireActivity, which
 * holds the questionnaire and moves between the pages through {@link QuestionnaireCallbacks}.
 */
public abstract class QuestionnaireBaseFragment extends BaseFragment {

    /**
     * What the pages ask of the activity that shows them.
     */
    public interface QuestionnaireCallbacks {
        @NonNull
        Questionnaire getQuestionnaire();

        /** Shows the first question (from the welcome page). */
        void onStartNextQuestion();

        /** Answers the question with one answer and shows the next. */
        void onStartNextQuestion(@NonNull String answerId);

        /** Answers the question with every selected answer and shows the next. */
        void onStartNextQuestion(@NonNull ArrayList<String> answerIds);

        /** Closes the questionnaire, completed or not. */
        void onFinishQuestionnaire(boolean completed);
    }

    @Nullable
    protected QuestionnaireCallbacks mQuestionnaireCallbacks;

    /**
     * Set only in onAttach, and only from a host with the callbacks. It is not cleared on detach.
     */
    protected Questionnaire mQuestionnaire;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof QuestionnaireCallbacks) {
            mQuestionnaireCallbacks = (QuestionnaireCallbacks) context;
            mQuestionnaire = mQuestionnaireCallbacks.getQuestionnaire();
        }
    }

    @Override
    public void onDetach() {
        // Dropped so a detached page keeps no reference to its former activity.
        mQuestionnaireCallbacks = null;
        super.onDetach();
    }

    /**
     * Shows whether the page waits for the next step (with a message, or none); while it waits
     * the page is dimmed.
     */
    public void updateLoadingUi(boolean isLoading, @Nullable String loadingMessage) {
        // With no view the call does nothing. Otherwise isLoading true gives alpha 0.5, and false
        // gives 1.0.
        if (mView != null) {
            mView.setAlpha(isLoading ? 0.5f : 1.0f);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
    }
}
