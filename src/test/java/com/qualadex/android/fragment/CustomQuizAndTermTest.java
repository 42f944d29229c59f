/*
 * Tests a quiz the user builds, from start to finish, and the two sides of a terminology card. The
 * quiz test picks a category in the builder, names and saves the quiz, reopens My Quizzes to find
 * it, answers both questions correctly and reopens the list to see 100%. The term test turns over
 * the visible card and matches its back to whichever term showed on its front. Each test first
 * signs in, syncs and takes ownership of the sample content, then taps items on the launched home
 * screen.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.activity.ViewPagerActivity;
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
 * A user's own quiz built from a chosen category, taken and found in the list; a term card turned
 * over; each list opened by a tap on its item of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class CustomQuizAndTermTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity mHome;

    @Before
    public void signIn() throws Exception {
        StudyTestContent.signInSyncAndOwn(mContext);
        mHome = mStart.launch();
    }

    private Activity open(String name) throws Exception {
        return SampleTestContent.tap(mHome, name);
    }

    @Test
    public void aQuizBuiltFromAChosenCategoryIsTakenAndListed() throws Exception {
        Activity list = open("My Quizzes");
        // The create button starts the builder, which deliverNext hands back.
        list.findViewById(R.id.btn_create_quiz).performClick();
        Activity builder = AppStart.deliverNext(list);

        LinearLayout categories = builder.findViewById(R.id.categories);
        CheckBox retirement = null;
        // The category checkboxes are built at run time, so the one for Retirement Planning is
        // found by the start of its label.
        for (int i = 0; i < categories.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) categories.getChildAt(i);
            if (checkBox.getText().toString().startsWith("Retirement Planning")) {
                retirement = checkBox;
            }
        }
        // The label adds the category's question count in parentheses, here two.
        assertEquals("Retirement Planning (2)", retirement.getText().toString());
        retirement.setChecked(true);
        ((EditText) builder.findViewById(R.id.quiz_name)).setText("Two questions");
        builder.findViewById(R.id.btn_create_quiz).performClick();
        // Saving finishes the builder, which shows the quiz was accepted.
        assertTrue(builder.isFinishing());

        // Back on the list, the quiz is there and starts.
        Activity again = open("My Quizzes");
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        View row = StudyTestContent.row(rows, R.id.category, "Two questions");
        // A quiz that was never taken shows the not-started label.
        assertEquals(mContext.getString(R.string.not_started), StudyTestContent.text(row, R.id.status));
        row.performClick();
        AppStart.settle();
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(again);
        // Two passes, one for each question taken from the category; each answer is correct, and
        // then the pager moves on.
        for (int i = 0; i < 2; i++) {
            QuestionContainerFragment page = QuizTest.page(pager);
            QuizTest.tapAnswers(page, true);
            assertEquals("Correct", QuizTest.submit(page));
            pager.setCurrentItem(i + 1);
            AppStart.settle();
        }

        // Reopening the list once more picks up the saved results.
        Activity taken = open("My Quizzes");
        row = StudyTestContent.row(taken.findViewById(R.id.recycler_view), R.id.category, "Two questions");
        // Two right answers give 100%; the status is passed as the message so a failure shows it.
        assertTrue(StudyTestContent.text(row, R.id.status), StudyTestContent.text(row, R.id.status).contains("100%"));
    }

    @Test
    public void aTermCardTurnsOverToItsDefinition() throws Exception {
        Activity list = open("Terms");
        StudyTestContent.row(list.findViewById(R.id.recycler_view), R.id.category, "Glossary").performClick();
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(list);

        TerminologyContainerFragment card = null;
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            // Of the pager's fragments, only the resumed container is on screen.
            if (fragment instanceof TerminologyContainerFragment && fragment.isResumed()) {
                card = (TerminologyContainerFragment) fragment;
            }
        }
        Fragment side = card.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        assertTrue(side instanceof TerminologyFrontFragment);
        String term = ((ContentSmartView) side.getView().findViewById(R.id.question)).getText();
        // Either of the glossary's two terms may come first, so both are accepted.
        assertTrue(term, term.equals("Duration") || term.equals("Yield to maturity"));

        // Tapping the question area turns the card over.
        side.getView().findViewById(R.id.question_container).performClick();
        AppStart.settle();

        // Turning the card replaces the fragment in the flashcard container, so it is looked up
        // again.
        side = card.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        assertTrue(side instanceof TerminologyBackFragment);
        String definition = ((ContentSmartView) side.getView().findViewById(R.id.answer)).getText();
        // The expected start of the definition is chosen by the term seen on the front.
        assertTrue(definition, definition.startsWith(term.equals("Duration") ? "A bond's sensitivity" : "The return of a bond"));
    }
}
