/*
 * Builds a question page when its view is created. It inflates the subclass's layout, whose root
 * must be a LinearLayout, and puts the question text at the top with a wrapping group of answer
 * buttons under it. The flashcard is read from mQuestionnaire's current question, so the host must
 * give the callbacks before the view is made. Once the buttons exist, additionalSetup lets the
 * subclass wire mAnswerButtons.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * Base of a questionnaire's question page: shows the question of the questionnaire's current
 * question (a flashcard) and a button per answer, tagged with the answer's text (what the user's
 * response holds, as the recommended queue widget reads it), each as wide as
 * {@link #getAnswerWidthFraction()} of the page; the subclass decides what a tap does.
 */
public abstract class QuestionnaireQuestionBaseFragment extends QuestionnaireBaseFragment {

    /**
     * Read again from the current question each time the view is created.
     */
    protected FlashcardAsset mFlashcardAsset;

    /**
     * Holds the buttons in the flashcard's answer order. It is cleared on each onCreateView, so a
     * rebuilt view does not keep the old buttons.
     */
    protected final ArrayList<Button> mAnswerButtons = new ArrayList<>();

    @LayoutRes
    abstract int getContentView();

    /**
     * Wires the answer buttons (and the page's other views) once they exist.
     */
    abstract void additionalSetup();

    /**
     * @return the part of the page's width each answer button takes.
     */
    abstract float getAnswerWidthFraction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getContentView(), container, false);
        // Needs mQuestionnaire, which onAttach sets only when the host implements
        // QuestionnaireCallbacks.
        mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        // This cast requires getContentView's layout to have a LinearLayout root.
        LinearLayout root = (LinearLayout) mView;

        TextView question = new TextView(mContext);
        question.setText(Html.fromHtml(mFlashcardAsset.getQuestion()));
        // Index 0 puts the question above everything the layout already holds.
        root.addView(question, 0);

        FlexboxLayout answers = new FlexboxLayout(mContext);
        answers.setFlexWrap(FlexWrap.WRAP);
        answers.setJustifyContent(JustifyContent.SPACE_AROUND);
        // Uses the whole screen width, truncated to an int. Example: 1080 pixels and a fraction of
        // 0.45 give 486-pixel buttons.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * getAnswerWidthFraction());
        mAnswerButtons.clear();
        for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
            Button button = new Button(mContext);
            button.setText(Html.fromHtml(answer.getAnswer()));
            // The tag holds the answer's text, not its shown HTML, so a click handler can read the
            // answer from the view alone.
            button.setTag(answer.getText());
            answers.addView(button, new FlexboxLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            mAnswerButtons.add(button);
        }
        // Index 1 places the answers right under the question.
        root.addView(answers, 1);

        // Runs last, once mView, mFlashcardAsset and mAnswerButtons are all ready.
        additionalSetup();
        return mView;
    }
}
