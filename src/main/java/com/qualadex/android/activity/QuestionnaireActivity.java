package com.qualadex.android.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.QuestionnaireBaseFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;

/**
 * A questionnaire (destination questionnaire; the Questionnaire is the navigation item's extra
 * parcelable): its welcome page, then its questions one by one (select-all-that-apply questions
 * on a page with a "Done" button, others answered by one tap), then its summary. Each answer is
 * kept as the question's response; the next question is the flashcard the question names as its
 * next one, and a question without a next one leads to the summary.
 */
public class QuestionnaireActivity extends BaseActivity implements QuestionnaireBaseFragment.QuestionnaireCallbacks {

    private Questionnaire mQuestionnaire;

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mQuestionnaire = new Questionnaire();
        super.onCreate(savedInstanceState);
        if (mNavigationItemAsset.getExtraParcelable() instanceof Questionnaire) {
            mQuestionnaire = (Questionnaire) mNavigationItemAsset.getExtraParcelable();
        }
        setupToolbar();
        if (savedInstanceState == null) {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireWelcomeFragment.newInstance(mNavigationItemAsset));
        }
    }

    @NonNull
    @Override
    public Questionnaire getQuestionnaire() {
        return mQuestionnaire;
    }

    @Override
    public void onStartNextQuestion() {
        Question question = mQuestionnaire.getQuestion();
        FlashcardAsset flashcard = question != null ? question.getFlashcardAsset() : null;
        Debug.v("flashcard: %s", flashcard);
        if (flashcard == null) {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireSummaryFragment.newInstance(mNavigationItemAsset));
        } else if ("Select All That Apply".equals(flashcard.getQuestionType())) {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireQuestionSATAFragment.newInstance(mNavigationItemAsset));
        } else {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireQuestionMCFragment.newInstance(mNavigationItemAsset));
        }
    }

    @Override
    public void onStartNextQuestion(@NonNull String answerId) {
        ArrayList<String> answerIds = new ArrayList<>();
        answerIds.add(answerId);
        onStartNextQuestion(answerIds);
    }

    @Override
    public void onStartNextQuestion(@NonNull ArrayList<String> answerIds) {
        Debug.v("answers: %s", answerIds);
        Question question = mQuestionnaire.getQuestion();
        if (question == null) {
            onStartNextQuestion();
            return;
        }
        JsonArray response = new JsonArray();
        for (String answerId : answerIds) {
            response.add(answerId);
        }
        question.setResponse(response);

        Question next = new Question();
        FlashcardAsset flashcard = question.getNextQuestion() == 0 ? null
                : AssetHelper.loadFlashcard(this, question.getNextQuestion(), 0, false, false, false);
        next.setFlashcardAsset(flashcard);
        mQuestionnaire.setQuestion(flashcard != null ? next : null);
        onStartNextQuestion();
    }

    @Override
    public void onFinishQuestionnaire(boolean completed) {
        Debug.v("completed: %b", completed);
        setResult(completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
