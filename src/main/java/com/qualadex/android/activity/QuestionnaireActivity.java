/*
 * Runs a questionnaire one screen at a time. onCreate builds the Questionnaire and the ordered
 * flashcard ids of its questions, and the fragments then drive it through the
 * QuestionnaireCallbacks methods. Each answer arrives in onStartNextQuestion as answer ids. It is
 * stored as a questionnaire_state row and added to an HTML summary, and the question's next id
 * picks the following question. The no-argument onStartNextQuestion then commits the fragment for
 * it. Only the current question's flashcard id and the summary survive recreation, and a null
 * current question means the summary stage.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.QuestionnaireBaseFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;

/**
 * A questionnaire (destination questionnaire): its welcome page, then its questions one by one
 * (select-all-that-apply questions on a page with a "Done" button, others answered by one tap),
 * then its summary. The questionnaire is the navigation item's extra parcelable, else the one of
 * the item's resource id: its questions are the flashcards of the category of that id, in their
 * order. Each answer (the texts chosen) is kept as the question's response and stored for the user
 * (questionnaire_state, which QuestionnaireHelper reads); the summary restates the answers.
 */
public class QuestionnaireActivity extends BaseActivity implements QuestionnaireBaseFragment.QuestionnaireCallbacks {

    /**
     * The questionnaire being run; its current question is the one on screen, and it is null once
     * the summary is reached.
     */
    private Questionnaire mQuestionnaire;

    /**
     * The flashcard ids of the questionnaire's questions, in order.
     */
    private final ArrayList<Integer> mQuestionIds = new ArrayList<>();

    /**
     * The answers given so far, as the summary shows them (HTML).
     */
    private final StringBuilder mSummary = new StringBuilder();

    private int mUserId;

    /**
     * Keys of the saved state: the current question's flashcard id and the summary HTML.
     */
    private static final String STATE_QUESTION_ID = "questionnaire_question_id";
    private static final String STATE_SUMMARY = "questionnaire_summary";

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that getQuestionnaire, declared non-null, has a value for
        // any call that reaches it during the base class's setup.
        mQuestionnaire = new Questionnaire();
        super.onCreate(savedInstanceState);
        UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        // 0 stands for no loaded user and is copied into each question's user id.
        mUserId = user != null ? user.getId() : 0;
        // A questionnaire passed in as the extra parcelable is used as it is, keeping its own
        // current question; otherwise one is built from the item's resource id and name.
        if (mNavigationItemAsset.getExtraParcelable() instanceof Questionnaire) {
            mQuestionnaire = (Questionnaire) mNavigationItemAsset.getExtraParcelable();
        } else {
            mQuestionnaire.setId(mNavigationItemAsset.getResourceId());
            mQuestionnaire.setName(mNavigationItemAsset.getName());
            mQuestionnaire.setUserFirstName(user != null ? user.getFirstName() : null);
        }
        // The flashcards of the questionnaire's id, in the order loaded, fix the question order
        // that createQuestion uses to work out next ids.
        for (FlashcardAsset flashcard : AssetHelper.loadFlashcards(this, mQuestionnaire.getId(), false)) {
            mQuestionIds.add(flashcard.getId());
        }
        // Only a newly built questionnaire gets its first question here; an empty list leaves
        // none, so the first step goes straight to the summary.
        if (!(mNavigationItemAsset.getExtraParcelable() instanceof Questionnaire)) {
            mQuestionnaire.setQuestion(mQuestionIds.isEmpty() ? null : createQuestion(mQuestionIds.get(0)));
        }
        // On recreation the saved flashcard id replaces the current question; 0 was saved at the
        // summary stage, so the restored summary text is put back on the questionnaire.
        if (savedInstanceState != null) {
            mSummary.append(savedInstanceState.getString(STATE_SUMMARY, ""));
            int questionId = savedInstanceState.getInt(STATE_QUESTION_ID, 0);
            mQuestionnaire.setQuestion(questionId == 0 ? null : createQuestion(questionId));
            if (mQuestionnaire.getQuestion() == null) {
                mQuestionnaire.setSummary(mSummary.toString());
            }
        }
        setupToolbar();
        // On recreation the fragment manager restores the fragment that was showing, so the
        // welcome page is committed only on a fresh start.
        if (savedInstanceState == null) {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireWelcomeFragment.newInstance(mNavigationItemAsset));
        }
    }

    /**
     * @return the question of the flashcard, which names the following flashcard as its next
     * question (0 for the last); null when the flashcard is not stored.
     */
    @Nullable
    private Question createQuestion(int flashcardId) {
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(this, flashcardId, 0, false, false, false);
        if (flashcard == null) {
            return null;
        }
        int index = mQuestionIds.indexOf(flashcardId);
        Question question = new Question();
        question.setId(String.valueOf(flashcardId));
        question.setHltUserId(mUserId);
        // Example: with ids [12, 15, 20], flashcard 15 is at index 1 and gets next 20; flashcard
        // 20 is at index 2, and 3 is not below 3, so it gets 0. An id not in the list (index -1)
        // also gets 0, which ends the questionnaire after it.
        question.setNextQuestion(index >= 0 && index + 1 < mQuestionIds.size() ? mQuestionIds.get(index + 1) : 0);
        question.setFlashcardAsset(flashcard);
        return question;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Question question = mQuestionnaire.getQuestion();
        FlashcardAsset flashcard = question != null ? question.getFlashcardAsset() : null;
        // 0 marks that no question is current, which onCreate reads back as the summary stage.
        outState.putInt(STATE_QUESTION_ID, flashcard != null ? flashcard.getId() : 0);
        outState.putString(STATE_SUMMARY, mSummary.toString());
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
        // A null question, or one without a flashcard, ends at the summary, built from the answers
        // given so far.
        if (flashcard == null) {
            mQuestionnaire.setSummary(mSummary.toString());
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireSummaryFragment.newInstance(mNavigationItemAsset));
        } else if ("Select All That Apply".equals(flashcard.getQuestionType())) {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireQuestionSATAFragment.newInstance(mNavigationItemAsset));
        } else {
            FragmentFactory.commitFragment(mFragmentManager, QuestionnaireQuestionMCFragment.newInstance(mNavigationItemAsset));
        }
    }

    @Override
    public void onStartNextQuestion(@NonNull String answerId) {
        // A single-tap answer takes the same path as a multi-select one, as a list of one.
        ArrayList<String> answerIds = new ArrayList<>();
        answerIds.add(answerId);
        onStartNextQuestion(answerIds);
    }

    @Override
    public void onStartNextQuestion(@NonNull ArrayList<String> answerIds) {
        Debug.v("answers: %s", answerIds);
        Question question = mQuestionnaire.getQuestion();
        // Without a current question nothing is stored, and the call only shows the summary.
        if (question == null) {
            onStartNextQuestion();
            return;
        }
        // The answer ids become a JSON array, e.g. ["3","5"], which is kept as the question's
        // response.
        JsonArray response = new JsonArray();
        for (String answerId : answerIds) {
            response.add(answerId);
        }
        question.setResponse(response);
        saveResponse(question);

        // Next id 0 ends at the summary; a next flashcard that is not stored also gives null here,
        // which ends the questionnaire early.
        mQuestionnaire.setQuestion(question.getNextQuestion() == 0 ? null : createQuestion(question.getNextQuestion()));
        onStartNextQuestion();
    }

    /**
     * Stores the user's response to the question and adds it to the summary.
     */
    private void saveResponse(@NonNull Question question) {
        // Each call inserts a row with the user, questionnaire and question ids, a timestamp in
        // epoch milliseconds, and the response as JSON array text.
        ContentValues state = new ContentValues();
        state.put("hlt_user_id", question.getHltUserId());
        state.put("questionnaire_id", String.valueOf(mQuestionnaire.getId()));
        state.put("question_id", question.getId());
        state.put("timestamp", System.currentTimeMillis());
        state.put("response", question.getResponse().toString());
        getContentResolver().insert(DatabaseContract.QuestionnaireState.CONTENT_URI, state);

        ArrayList<String> answers = new ArrayList<>();
        for (JsonElement answer : question.getResponse().getAsJsonArray()) {
            answers.add(answer.getAsString());
        }
        // Example: question text "Age?" with responses 3 and 5 appends <p><b>Age?</b><br>3, 5</p>,
        // so the summary is these blocks in answer order.
        mSummary.append("<p><b>").append(question.getFlashcardAsset().getQuestion()).append("</b><br>").append(TextUtils.join(", ", answers)).append("</p>");
    }

    @Override
    public void onFinishQuestionnaire(boolean completed) {
        Debug.v("completed: %b", completed);
        // A completed questionnaire returns RESULT_OK to the caller; any other finish returns
        // RESULT_CANCELED.
        setResult(completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
