/*
 * Runs quizzes from the sample content that StudyTestContent syncs for a signed-in user. Each test
 * opens the "Practice Quizzes" list in a ViewActivity and taps category rows until the quiz is
 * delivered in a ViewPagerActivity. Helpers then find the resumed QuestionContainerFragment, reach
 * its front fragment in R.id.flashcard_container, tap answers according to whether they are
 * correct, and submit by flipping to the back. The tests read fragment fields such as
 * mFlashcardAsset, mRecyclerView, mView and mPosition directly, which works because they share the
 * fragment package. Results are checked on screen, in stored state through AssetHelper, and on
 * mStandIn's server after an upload.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.qualadex.android.AppStart;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.R;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Quizzes taken from the sample's quiz list: each kind of answer given on a question's front and
 * marked on its back, and the quiz's end in its review.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private UserAsset mUser;

    @Before
    public void signIn() throws Exception {
        // The signed-in user is kept for the upload at the end of the first test.
        mUser = StudyTestContent.signInSyncAndOwn(mContext);
    }

    /**
     * @return the home group's "Practice Quizzes" list.
     */
    private Activity quizList() throws Exception {
        NavigationItemAsset quizzes = StudyTestContent.item(mContext, 1, "Practice Quizzes");
        // The list is built from an intent carrying the "Practice Quizzes" item of group 1 and is
        // settled before its rows are read.
        Activity list = Robolectric.buildActivity(ViewActivity.class, SampleTestContent.intent(mContext, ViewActivity.class, quizzes, null)).setup().get();
        AppStart.settle();
        return list;
    }

    /**
     * Opens the quiz list, then the category's row (and, for a category with subcategories, the
     * subcategory's row), which starts its quiz.
     */
    private ViewPagerActivity startQuiz(String... rows) throws Exception {
        Activity list = quizList();
        // Each row click is settled before the next row is looked up, because a category with
        // subcategories shows their rows only after its own row is clicked.
        for (String row : rows) {
            StudyTestContent.row(list.findViewById(R.id.recycler_view), R.id.category, row).performClick();
            AppStart.settle();
        }
        // The last row's click starts the quiz. deliverNext hands back the activity it started,
        // and the cast assumes that activity is the pager.
        return (ViewPagerActivity) AppStart.deliverNext(list);
    }

    /**
     * @return the question on screen.
     */
    static QuestionContainerFragment page(ViewPagerActivity pager) {
        // The fragment manager can hold several question pages at once, so only the resumed one
        // counts as the page on screen.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuestionContainerFragment && fragment.isResumed()) {
                return (QuestionContainerFragment) fragment;
            }
        }
        throw new AssertionError("No question on screen");
    }

    /**
     * Moves to the page with the question of the type (as a swipe does).
     */
    private static QuestionContainerFragment pageOfType(ViewPagerActivity pager, String questionType) throws Exception {
        // Moves through pages 0 to 9 until the flashcard's question type matches. A quiz whose
        // wanted type is not among its first ten pages fails with an AssertionError.
        for (int i = 0; i < 10; i++) {
            pager.setCurrentItem(i);
            AppStart.settle();
            QuestionContainerFragment page = page(pager);
            if (questionType.equals(page.mFlashcardAsset.getQuestionType())) {
                return page;
            }
        }
        throw new AssertionError("No " + questionType);
    }

    static FlashcardFrontFragment front(QuestionContainerFragment page) {
        return (FlashcardFrontFragment) page.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
    }

    /**
     * Taps the answers on the question's front.
     */
    static void tapAnswers(QuestionContainerFragment page, boolean correct) throws Exception {
        FlashcardFrontFragment front = front(page);
        List<AnswerAsset> answers = front.mFlashcardAsset.getAnswers();
        // Row 0 of the front's list is a header row, so answer i sits at row i + 1. Passing false
        // taps every wrong answer, and each tap is settled before the next.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getCorrect() == correct) {
                StudyTestContent.row(front.mRecyclerView, i + 1).performClick();
                AppStart.settle();
            }
        }
    }

    /**
     * Submits the answer on the front.
     *
     * @return what the back says of it ("Correct", "Incorrect").
     */
    static String submit(QuestionContainerFragment page) throws Exception {
        FlashcardFrontFragment front = front(page);
        // The flip label is enabled only once an answer can be submitted, so this check runs
        // before the click.
        assertTrue("The answer can be submitted", front.mView.findViewById(R.id.lbl_flip).isEnabled());
        front.mView.findViewById(R.id.lbl_flip).performClick();
        AppStart.settle();
        // After the flip, the container holds the back fragment, and the status text sits in row 0
        // of its list.
        FlashcardBackFragment back = (FlashcardBackFragment) page.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        assertNotNull(back);
        return StudyTestContent.text(StudyTestContent.row(back.mRecyclerView, 0), R.id.question_status);
    }

    @Test
    public void aQuizMarksARightAndAWrongAnswerAndEndsInItsReviewWithTheAnswersUploaded() throws Exception {
        ViewPagerActivity pager = startQuiz("Retirement Planning");

        QuestionContainerFragment first = page(pager);
        tapAnswers(first, true);
        assertEquals("Correct", submit(first));
        FlashcardBackFragment back = (FlashcardBackFragment) first.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        // btn_next_question on the back moves the pager on to the next page.
        back.mView.findViewById(R.id.btn_next_question).performClick();
        AppStart.settle();

        QuestionContainerFragment second = page(pager);
        // The page on screen is now the one at position 1, the second question.
        assertEquals(1, second.mPosition);
        tapAnswers(second, false);
        assertEquals("Incorrect", submit(second));
        back = (FlashcardBackFragment) second.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        // On the last question the back's button reads the finish_quiz string instead of pointing
        // to a next question.
        assertEquals(mContext.getString(R.string.finish_quiz), ((TextView) back.mView.findViewById(R.id.btn_next_question)).getText().toString());
        back.mView.findViewById(R.id.btn_next_question).performClick();

        // The quiz is complete, and its review lists both questions, marked.
        assertEquals(CategoryStatus.getInstance(mContext).completed, AssetHelper.loadCategoryState(mContext.getContentResolver(), 2).getCategoryStatusId());
        Activity review = AppStart.deliverNext(pager);
        assertTrue(((ViewActivity) review).getCurrentFragment() instanceof ReviewFragment);
        RecyclerView rows = review.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        String firstMark = StudyTestContent.row(rows, 0).findViewById(R.id.ic_correct_incorrect).getContentDescription().toString();
        String secondMark = StudyTestContent.row(rows, 1).findViewById(R.id.ic_correct_incorrect).getContentDescription().toString();
        // The review may list the two questions in either order, so both orders of the marks are
        // accepted.
        assertTrue(firstMark + secondMark, (firstMark + secondMark).equals("correctincorrect") || (firstMark + secondMark).equals("incorrectcorrect"));
        // The quiz list shows its score: one right of two.
        String status = StudyTestContent.text(StudyTestContent.row(quizList().findViewById(R.id.recycler_view), R.id.category, "Retirement Planning"), R.id.status);
        // One correct answer out of two gives the 50% score shown at the start of the row's
        // status.
        assertTrue(status, status.startsWith("SCORE - 50%   TIME - "));

        // The next sync uploads the answers and the quiz's state.
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));
        JsonArray uploaded = mStandIn.server.states("demo@example.org", "flashcard_states");
        assertEquals(2, uploaded.size());
        assertEquals(1, mStandIn.server.states("demo@example.org", "category_states").size());
    }

    @Test
    public void selectAllAndOrderedResponseQuestionsAreMarkedRight() throws Exception {
        // "Answer Kinds" is a subcategory of "Skill Drills", so both rows are tapped.
        ViewPagerActivity pager = startQuiz("Skill Drills", "Answer Kinds");

        QuestionContainerFragment selectAll = pageOfType(pager, "Multiple Choice");
        // The header row shows the select-all-that-apply marker on this card. All of its correct
        // answers are tapped before it is submitted.
        assertEquals(android.view.View.VISIBLE, StudyTestContent.row(front(selectAll).mRecyclerView, 0).findViewById(R.id.select_all_that_apply).getVisibility());
        // This card is kept so it can be handed to the ordered question's adapter at the end.
        FlashcardAsset multipleChoice = front(selectAll).mFlashcardAsset;
        tapAnswers(selectAll, true);
        assertEquals("Correct", submit(selectAll));

        QuestionContainerFragment ordered = pageOfType(pager, "Ordered Response");
        FlashcardFrontFragment front = front(ordered);
        // Dragging "Make the recommendation" from the top to the bottom puts the steps in order.
        assertEquals("Make the recommendation", front.mFlashcardAsset.getAnswers().get(0).getRawContent());
        ((FlashcardFrontAdapter) front.mFlashcardAdapter).onItemMove(1, 3);
        assertEquals("Correct", submit(ordered));
        assertTrue(front.mFlashcardAsset.getFlashcardState().getRawAnswerData().contains("111,112,110"));

        // Given a card of another kind, the same list shows that kind's answer rows.
        front.mFlashcardAdapter.updateFlashcard(multipleChoice);
        assertNotNull(StudyTestContent.row(front.mRecyclerView, 1).findViewById(R.id.answer_hide));
    }

    @Test
    public void anEmptyNumericEntryIsNotAcceptedAndTheRightNumberIs() throws Exception {
        ViewPagerActivity pager = startQuiz("Skill Drills", "Answer Kinds");
        QuestionContainerFragment numeric = pageOfType(pager, "Numeric Entry");
        FlashcardFrontFragment front = front(numeric);
        // The numeric input is the numeric EditText inside row 1's user_answer view, just below
        // the header row.
        EditText entry = StudyTestContent.row(front.mRecyclerView, 1).findViewById(R.id.user_answer).findViewById(R.id.numeric);

        // Submitting stays disabled both before any entry and after the text is set to empty.
        assertFalse(front.mView.findViewById(R.id.lbl_flip).isEnabled());
        entry.setText("");
        assertFalse(front.mView.findViewById(R.id.lbl_flip).isEnabled());
        entry.setText("5");

        assertEquals("Correct", submit(numeric));
        // The flashcard reloaded from storage is marked correct, so the result was saved as well
        // as shown.
        FlashcardAsset stored = AssetHelper.loadFlashcard(mContext, 6, 41, false, false, false);
        assertTrue(stored.getCorrect());
    }
}
