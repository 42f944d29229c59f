/*
 * Runs the questionnaire flow end to end under Robolectric. Before each test, questionnaire
 * content is registered on mStandIn's server: a category of two flashcards with their answers,
 * plus a dashboard and a navigation item that points at that category. A test signs in and
 * launches the app twice through mStart, then takes the QuestionnaireActivity intent the second
 * launch started and builds the activity from it. The welcome, question and summary screens are
 * clicked through, with AppStart.settle after each step so pending work finishes before anything
 * is asserted. The helpers find the fragment shown in R.id.container and buttons by their visible
 * text.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HostSync;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The questionnaire a signed-in user is asked at the start, answered through to its summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class QuestionnaireActivityTest {

    /**
     * Holds the server that addContent fills and that sign-in works against; it is only a rule
     * through mRules, not on its own.
     */
    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * The outer rule wraps the inner one, so mStandIn's rule is applied before mStart's and
     * finishes after it.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * A questionnaire of two questions (the flashcards of its category): one answered by a tap,
     * one that asks for all that apply.
     */
    @Before
    public void addTheQuestionnaire() {
        // The category type and the category share id 900; the category finds its type through
        // category_type_id and has no parent (parent_category_id 0).
        mStandIn.server.addContent("category_types", "{\"id\": 900, \"display_name_singular\": \"Questionnaire\", \"display_name_plural\": \"Questionnaires\"}");
        mStandIn.server.addContent("categories", "{\"id\": 900, \"name\": \"About you\", \"number\": 1, \"parent_category_id\": 0, \"category_type_id\": 900, \"published\": true}");
        // The question_type strings choose the fragment for each question: the first is a
        // tap-to-answer question, the second a select-all question.
        mStandIn.server.addContent("flashcards", "{\"id\": 901, \"question_type\": \"Multiple Choice\", \"question\": \"When is your exam?\"}");
        mStandIn.server.addContent("flashcards", "{\"id\": 902, \"question_type\": \"Select All That Apply\", \"question\": \"How do you like to study?\"}");
        // Answers attach to their question by flashcard_id: two for 901 and three for 902, and the
        // second test taps them by their text.
        mStandIn.server.addContent("answers", "{\"id\": 9011, \"flashcard_id\": 901, \"answer\": \"This year\"}");
        mStandIn.server.addContent("answers", "{\"id\": 9012, \"flashcard_id\": 901, \"answer\": \"Later\"}");
        mStandIn.server.addContent("answers", "{\"id\": 9021, \"flashcard_id\": 902, \"answer\": \"Quizzes\"}");
        mStandIn.server.addContent("answers", "{\"id\": 9022, \"flashcard_id\": 902, \"answer\": \"Reading\"}");
        mStandIn.server.addContent("answers", "{\"id\": 9023, \"flashcard_id\": 902, \"answer\": \"Audio\"}");
        // These rows put the flashcards into category 900, and their order values (1 and 2) set
        // the order in which the questions are asked.
        mStandIn.server.addContent("product_associations", "{\"id\": 901, \"asset_id\": 901, \"asset_type\": \"V3Flashcard\", \"category_id\": 900, \"order\": 1, \"visibility\": true}");
        mStandIn.server.addContent("product_associations", "{\"id\": 902, \"asset_id\": 902, \"asset_type\": \"V3Flashcard\", \"category_id\": 900, \"order\": 2, \"visibility\": true}");
        // The start asks the questionnaire in a mastery app (one with a dashboard).
        mStandIn.server.addContent("dashboard_widgets", "{\"id\": 1, \"name\": \"Study Tools\", \"navigation_group_id\": 1, \"widget_type\": \"tiles\"}");
        mStandIn.server.addContent("app_dashboards", "{\"id\": 1, \"platform\": \"mobile\", \"dashboard_widgets\": [{\"dashboard_widget_id\": 1, \"hidden\": false}]}");
        // The navigation item links the questionnaire to the category through resource_id 900 and
        // navigation_destination "questionnaire".
        // QuestionnaireHelper.getQuestionnaireNavigationItem stops returning it once the questions
        // are answered.
        mStandIn.server.addContent("navigation_items", "{\"id\": 900, \"name\": \"About you\", \"navigation_destination\": \"questionnaire\", \"resource_id\": 900, \"navigation_group_id\": 0, \"order\": 1}");
    }

    @Test
    public void theStartAsksTheQuestionnaireWhichEndsWithItsSummary() throws Exception {
        // The user is kept because the stored responses and the pending navigation item are both
        // looked up for this user's id.
        UserAsset user = signIn();
        // The first start brings the content; the next one asks.
        mStart.launch();
        // Only this launch's activity is searched for the started intent; started() empties that
        // activity's queue of started intents as it goes.
        Activity home = mStart.launch();
        // Building the activity from the captured intent hands it the extras the app put there;
        // setup() runs it through create, start and resume.
        ActivityController<QuestionnaireActivity> controller = Robolectric.buildActivity(QuestionnaireActivity.class, started(home, QuestionnaireActivity.class)).setup();
        AppStart.settle();
        QuestionnaireActivity questionnaire = controller.get();
        assertTrue(AppStart.texts(questionnaire).contains("Welcome, Demo!"));

        questionnaire.findViewById(R.id.begin_button).performClick();
        AppStart.settle();
        assertTrue(current(questionnaire) instanceof QuestionnaireQuestionMCFragment);
        // A tap on an answer of the first question moves the activity straight on, as the
        // assertion after the rebuild shows.
        button(questionnaire, "This year").performClick();
        AppStart.settle();
        // A rotation keeps the user at the question they reached.
        questionnaire = controller.recreate().get();
        AppStart.settle();

        assertTrue(current(questionnaire) instanceof QuestionnaireQuestionSATAFragment);
        // Nothing chosen yet: "Done" cannot be pressed.
        Button done = questionnaire.findViewById(R.id.btn_next);
        assertFalse(done.isEnabled());
        button(questionnaire, "Quizzes").performClick();
        button(questionnaire, "Audio").performClick();
        assertTrue(done.isEnabled());
        done.performClick();
        AppStart.settle();

        assertTrue(current(questionnaire) instanceof QuestionnaireSummaryFragment);
        assertEquals("Demo's story", ((TextView) questionnaire.findViewById(R.id.title)).getText().toString());
        // The summary joins the chosen answers in the order they were tapped ("Quizzes" then
        // "Audio") with ", ". The summary itself is the failure message.
        assertTrue(questionnaire.getQuestionnaire().getSummary(), questionnaire.getQuestionnaire().getSummary().contains("Quizzes, Audio"));
        // The answers are kept, so the start does not ask again.
        ArrayList<String> responses = QuestionnaireHelper.getQuestionnaireStateLocalResponses(mContext, user.getId(), 902);
        assertEquals("[Quizzes, Audio]", responses.toString());
        assertNull(QuestionnaireHelper.getQuestionnaireNavigationItem(mContext, user));

        // On the summary screen the same begin_button finishes the activity with RESULT_OK.
        questionnaire.findViewById(R.id.begin_button).performClick();
        assertTrue(questionnaire.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
    }

    @Test
    public void aQuestionnaireHandedOverByItsNavigationItemAsksAllItsQuestions() throws Exception {
        // A third question (order 3) is added before sign-in and the launches, so it is part of
        // the content the app brings.
        mStandIn.server.addContent("flashcards", "{\"id\": 903, \"question_type\": \"Multiple Choice\", \"question\": \"Where do you study?\"}");
        mStandIn.server.addContent("answers", "{\"id\": 9031, \"flashcard_id\": 903, \"answer\": \"At home\"}");
        mStandIn.server.addContent("product_associations", "{\"id\": 903, \"asset_id\": 903, \"asset_type\": \"V3Flashcard\", \"category_id\": 900, \"order\": 3, \"visibility\": true}");
        signIn();
        mStart.launch();
        Intent start = started(mStart.launch(), QuestionnaireActivity.class);
        // The navigation item hands over the questionnaire at its first question.
        Bundle extras = start.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        NavigationItemAsset item = extras.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        item.setExtraParcelable(Robolectric.buildActivity(QuestionnaireActivity.class, start).create().get().getQuestionnaire());
        extras.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, item);
        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, start).setup().get();
        AppStart.settle();

        questionnaire.findViewById(R.id.begin_button).performClick();
        AppStart.settle();
        // Answering the first two questions must lead on to the third question's text, so all
        // three questions are asked.
        button(questionnaire, "This year").performClick();
        AppStart.settle();
        button(questionnaire, "Quizzes").performClick();
        questionnaire.findViewById(R.id.btn_next).performClick();
        AppStart.settle();
        assertTrue(AppStart.texts(questionnaire).contains("Where do you study?"));
    }

    private UserAsset signIn() throws Exception {
        AppServerRule.signIn(mContext);
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /**
     * The start of the screen of the class that the activity started (others it started are passed).
     */
    static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " started");
    }

    private static Fragment current(QuestionnaireActivity activity) {
        // The fragment in R.id.container is the screen being shown: welcome, a question or the
        // summary.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A view matches when its text contains the text searched for, ignoring case. The
        // instanceof check skips plain text views such as the question, so the first Button that
        // matches is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return view;
            }
        }
        throw new AssertionError("No button " + text);
    }
}
