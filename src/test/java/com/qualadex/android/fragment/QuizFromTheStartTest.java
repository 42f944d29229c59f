/*
 * Drives the app from its launcher start through a signed-in home screen, the quiz list and one
 * free quiz to its review, under the two chained JUnit rules. Each screen is reached by firing the
 * app's own navigation and then handing over the started activity with AppStart.deliverNext. Every
 * step therefore depends on the activity returned by the one before.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A quiz from the app's start: the signed-in sample user's home screen opens the quiz list, where
 * the free order's quizzes are open and the others locked, and a free quiz is taken to its review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class QuizFromTheStartTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * mStandIn is the outer rule, so it is set up before mStart and torn down after it, and
     * AppStart always runs against a live AppServerRule.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theHomeScreensQuizListOpensAFreeQuizAndLocksTheOthers() throws Exception {
        // Registers Picasso's content provider under this authority so Picasso has an application
        // context when the screens load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.qualadex.cfp.com.squareup.picasso");
        // The first start runs before signIn and is closed. Only the second start, made after
        // signIn, is expected to land on HomeActivity.
        mStart.launch().finish();
        AppServerRule.signIn(mContext);
        Activity home = mStart.launch();
        assertTrue(home instanceof HomeActivity);

        // The "Practice Quizzes" section of the home screen opens its list.
        FragmentFactory.setFragment(home, StudyTestContent.item(mContext, 1, "Practice Quizzes"));
        Activity list = AppStart.deliverNext(home);
        assertTrue(((ViewActivity) list).getCurrentFragment() instanceof CategoriesHeaderFragment);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The user holds the free order (its receipt came with the user's states): "Retirement
        // Planning" is sold only with the premium order.
        View locked = StudyTestContent.row(rows, R.id.category, "Retirement Planning");
        // A locked row shows its lock button, while the free row's button is GONE rather than just
        // INVISIBLE, so the two assertions tell them apart.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.btn_lock).getVisibility());
        View free = StudyTestContent.row(rows, R.id.category, "Investment Planning");
        assertEquals(View.GONE, free.findViewById(R.id.btn_lock).getVisibility());

        free.performClick();
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliverNext(list);
        QuestionContainerFragment question = QuizTest.page(pager);
        // Taps every correct answer of the first question, so the back must read Correct.
        QuizTest.tapAnswers(question, true);
        assertEquals("Correct", QuizTest.submit(question));
        FlashcardBackFragment back = (FlashcardBackFragment) question.getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        back.mView.findViewById(R.id.btn_next_question).performClick();

        // Here the back's next button leads out of the pager, so the next started activity must
        // show ReviewFragment.
        Activity review = AppStart.deliverNext(pager);
        assertTrue(((ViewActivity) review).getCurrentFragment() instanceof ReviewFragment);
    }
}
