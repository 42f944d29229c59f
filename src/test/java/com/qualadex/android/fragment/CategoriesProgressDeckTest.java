/*
 * Drives the sample content through the real screens. Each test signs in, syncs and takes
 * ownership of the study content, launches the home screen, then opens a list by tapping its home
 * item. The tests check row counts and status labels, answer quizzes and flashcards through the
 * answer helper, and read what the progress screen reports afterward. New activities are taken
 * with AppStart.deliverNext and pending UI work is flushed with AppStart.settle, so each tap is
 * followed by one of them before its result is read. One test uploads the answers and relaunches
 * the app to check that the server's longest streak comes back.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ContentSmartView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sample's category lists with their progress and filters, the progress screen, a deck and a
 * mnemonic, each opened by a tap on its item of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class CategoriesProgressDeckTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity mHome;

    private UserAsset mUser;

    @Before
    public void signIn() throws Exception {
        // The returned user is kept for the upload in the streak test.
        mUser = StudyTestContent.signInSyncAndOwn(mContext);
        mHome = mStart.launch();
    }

    /**
     * Returns the activity that the tap on the named home item started.
     */
    private Activity open(String name) throws Exception {
        return SampleTestContent.tap(mHome, name);
    }

    /**
     * Opens the category from its list and answers its questions, right or wrong, in turn.
     */
    private void answer(String listName, String category, boolean... answers) throws Exception {
        // Each value in answers stands for one question of the category, in the order the pager
        // shows them.
        Activity list = open(listName);
        // A message the messaging SDK opened by itself is not the list's.
        while (shadowOf(list).getNextStartedActivity() != null) {
            Thread.yield();
        }
        StudyTestContent.row(list.findViewById(R.id.recycler_view), R.id.category, category).performClick();
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(list);
        for (int i = 0; i < answers.length; i++) {
            // From the second question on, the next-question button is on the flashcard's back;
            // pressing it and settling moves the pager on.
            if (i > 0) {
                ((FlashcardBackFragment) QuizTest.page(pager).getChildFragmentManager().findFragmentById(R.id.flashcard_container))
                        .mView.findViewById(R.id.btn_next_question).performClick();
                AppStart.settle();
            }
            QuestionContainerFragment page = QuizTest.page(pager);
            QuizTest.tapAnswers(page, answers[i]);
            // submit returns the result text, which must match the answer chosen.
            assertEquals(answers[i] ? "Correct" : "Incorrect", QuizTest.submit(page));
        }
    }

    @Test
    public void theQuizListShowsTheCategoriesWithTheirStatusAndOpensAQuiz() throws Exception {
        Activity list = open("Practice Quizzes");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The sample has three quiz categories.
        assertEquals(3, rows.getAdapter().getItemCount());
        View retirement = StudyTestContent.row(rows, R.id.category, "Retirement Planning");
        assertEquals(mContext.getString(R.string.not_started), StudyTestContent.text(retirement, R.id.status));
        // A single quiz takes the singular label.
        assertEquals("1 Quiz", StudyTestContent.text(StudyTestContent.row(rows, R.id.category, "Skill Drills"), R.id.status));

        retirement.performClick();
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(list);
        // Retirement Planning holds two questions.
        assertEquals(2, QuizTest.page(pager).mCount);
    }

    @Test
    public void aFilterNarrowsWhatTheRowsCount() throws Exception {
        Activity list = open("Terms");
        assertEquals("2 Terms", StudyTestContent.text(StudyTestContent.row(list.findViewById(R.id.recycler_view), R.id.category, "Glossary"), R.id.status));
        // The user rates the first term "Know it".
        StudyTestContent.row(list.findViewById(R.id.recycler_view), R.id.category, "Glossary").performClick();
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(list);
        // The pager keeps neighbouring pages alive, so only the resumed container is the card on
        // screen.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TerminologyContainerFragment && fragment.isResumed()) {
                TerminologyContainerFragment card = (TerminologyContainerFragment) fragment;
                // Tapping the question turns the card over; the rating buttons are only on its
                // back.
                card.getChildFragmentManager().findFragmentById(R.id.flashcard_container).getView().findViewById(R.id.question_container).performClick();
                AppStart.settle();
                card.getChildFragmentManager().findFragmentById(R.id.flashcard_container).getView().findViewById(R.id.btn_rate_green).performClick();
                AppStart.settle();
            }
        }

        // Reopening the list reloads the counts from the stored rating.
        Activity again = open("Terms");
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        // Traced counts: 2 terms before the rating, then 1 with no filter, 1 with the green filter
        // and 0 with the red one.
        assertEquals("1 Term", StudyTestContent.text(StudyTestContent.row(rows, R.id.category, "Glossary"), R.id.status));
        // The rows view is reused, so the same reference shows the filtered counts.
        again.findViewById(R.id.filter_green).performClick();
        assertEquals("1 Term", StudyTestContent.text(StudyTestContent.row(rows, R.id.category, "Glossary"), R.id.status));
        again.findViewById(R.id.filter_red).performClick();
        assertEquals("0 Terms", StudyTestContent.text(StudyTestContent.row(rows, R.id.category, "Glossary"), R.id.status));
    }

    @Test
    public void theProgressScreenShowsTheAnswersGiven() throws Exception {
        // One wrong flashcard answer in Bond Basics.
        answer("Flashcards", "Bond Basics", false);

        Activity progress = open("My Progress");
        // With only that wrong answer, the overall score is 0%; spaces are stripped so the check
        // holds whatever spacing the label uses.
        assertEquals("0%", ((TextView) progress.findViewById(R.id.percent_correct)).getText().toString().replace(" ", ""));
        RecyclerView rows = progress.findViewById(R.id.recycler_view);
        View bondBasics = StudyTestContent.row(rows, R.id.category, "Bond Basics");
        assertEquals("0%", StudyTestContent.text(bondBasics, R.id.lbl_percent_complete));
        assertEquals(mContext.getString(R.string.strongest), StudyTestContent.text(bondBasics, R.id.strength));
    }

    @Test
    public void theLongestStreakComesDownFromTheServerAtTheNextStart() throws Exception {
        // The answers run right, right, wrong, right, so the longest run of correct answers is
        // two.
        answer("Practice Quizzes", "Retirement Planning", true, true);
        answer("Practice Quizzes", "Investment Planning", false);
        answer("Flashcards", "Bond Basics", true);
        // Leaving the screens uploads the answers (SyncUserService); the next start downloads.
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));
        // Relaunching gives a fresh home screen, and later calls to open tap items on it.
        mHome = mStart.launch();

        TextView longestStreak = open("My Progress").findViewById(R.id.longest_streak);
        // The streak arrives only after the download, so the label is polled.
        AppStart.await(() -> "2 questions".equals(longestStreak.getText().toString()));
    }

    @Test
    public void aDeckListsItsCardsAndOpensOne() throws Exception {
        Activity deck = open("Starter Deck");
        RecyclerView rows = deck.findViewById(R.id.recycler_view);
        // The Starter Deck lists two cards.
        assertEquals(2, rows.getAdapter().getItemCount());
        View card = StudyTestContent.row(rows, R.id.title, "Asset Allocation");

        card.performClick();
        AppStart.settle();

        // The topic opens in the same screen, in place of the deck.
        assertTrue(((ViewActivity) deck).getCurrentFragment() instanceof TopicFragment);
    }

    @Test
    public void aMnemonicOpensFromItsCategory() throws Exception {
        Activity list = open("Memory Aids");
        StudyTestContent.row(list.findViewById(R.id.recycler_view), R.id.category, "Insurance Aids").performClick();

        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(list);
        MnemonicFragment mnemonic = null;
        // Keeps the last MnemonicFragment among the pager's fragments; if there is none, the title
        // lookup below fails the test.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MnemonicFragment) {
                mnemonic = (MnemonicFragment) fragment;
            }
        }
        // Both the title and part of the body must come from the mnemonic the pager shows.
        assertEquals("DIME", ((TextView) mnemonic.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(((ContentSmartView) mnemonic.getView().findViewById(R.id.content)).getText().contains("Debt, Income"));
    }
}
