/*
 * Each test starts from StudyTestContent's sign-in, sync and ownership on a fresh app server rule.
 * The answer tests call Utils.isAnsweredCorrectly on a flashcard with freshly reset state, and the
 * status test reads QuizUtils text directly. The continue test builds a host screen, answers the
 * continue dialog and inspects the intent it starts.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The rules the study screens rest on: how the answer kinds that no quiz test takes (fraction,
 * hotspot) are checked, the quiz status line, and how a quiz in progress is continued.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyRulesTest {

    /**
     * No AppStart rule here: the app is not launched, so the tests call the helpers directly.
     */
    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        StudyTestContent.signInSyncAndOwn(mContext);
    }

    /**
     * @return the flashcard as the quiz of "Answer Kinds" shows it, not answered yet.
     */
    private FlashcardAsset flashcard(int id) {
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, id, 41, false, false, false);
        // Resetting right after loading makes every test answer from an unanswered card, whatever
        // an earlier answer stored.
        AssetHelper.resetFlashcardState(mContext, flashcard, true, false);
        return flashcard;
    }

    @Test
    public void aFractionIsCheckedByItsValue() {
        FlashcardAsset fraction = flashcard(7);
        AnswerNumericEntry part = new AnswerNumericEntry();
        part.setNumerator("2");
        part.setDenominator("8");
        // The check reads the answer from the state's raw data, set here from the entry's string
        // form.
        fraction.getFlashcardState().setRawAnswerData(part.toString());
        assertTrue("2/8 is 1/4", Utils.isAnsweredCorrectly(mContext, fraction));
        // The same entry is reused with only the denominator changed, and a zero denominator makes
        // the entry itself invalid.
        part.setDenominator("0");
        assertFalse(part.hasValidFractionalEntryData());
    }

    @Test
    public void aHotspotIsRightInsideItsArea() {
        FlashcardAsset hotspot = flashcard(8);
        // Only the first coordinate differs between the two answers, 200 against 20, with 80 kept,
        // so the area is told apart along that axis alone.
        hotspot.getFlashcardState().setRawAnswerData(new HotspotEntry(200, 80).toString());
        assertTrue(Utils.isAnsweredCorrectly(mContext, hotspot));
        hotspot.getFlashcardState().setRawAnswerData(new HotspotEntry(20, 80).toString());
        assertFalse(Utils.isAnsweredCorrectly(mContext, hotspot));
    }

    @Test
    public void theQuizStatusSaysHowFarTheUserGot() {
        CategoryStatus statuses = CategoryStatus.getInstance(mContext);
        // With the status and all counts zero, the whole text is the not_started string.
        assertEquals(mContext.getString(R.string.not_started), QuizUtils.getQuizStatusText(mContext, 0, 0, 5, 0, 0));
        // In progress shows the position as "2 <of> 5", with the localized word between the
        // numbers.
        assertTrue(QuizUtils.getQuizStatusText(mContext, statuses.inProgress, 2, 5, 1, 0).contains("2 " + mContext.getString(R.string.of) + " 5"));
        String completed = QuizUtils.getQuizStatusText(mContext, statuses.completed, 5, 9, 7, 3725);
        // 3725 splits as 3600 + 120 + 5, shown as 1h 2m 5s; 78% matches 7 out of 9, which is 77.8%
        // rounded.
        assertTrue(completed, completed.contains("78%") && completed.contains("1h 2m 5s"));
        // A completed quiz with no questions yields an empty string, even with a time of 60.
        assertEquals("no questions", "", QuizUtils.getQuizStatusText(mContext, statuses.completed, 0, 0, 0, 60));
    }

    @Test
    public void aQuizInProgressIsContinuedAtItsNextQuestionWithTheAnsweredOnesFirst() throws Exception {
        // Question 3 of "Retirement Planning" was answered, question 2 not yet.
        CategoryState state = AssetHelper.createCategoryState(mContext, 2, true);
        AssetHelper.updateCategoryState(mContext, state, CategoryStatus.getInstance(mContext).inProgress, 1, null);
        FlashcardAsset answered = AssetHelper.loadFlashcard(mContext, 3, 2, false, false, false);
        AssetHelper.updateFlashcardState(mContext, answered, null, true, new int[]{105}, null, null, 4);

        NavigationItemAsset quiz = SampleTestContent.item("quiz", 2);
        // A ViewActivity for the home item serves as host, so the quiz screen is started from it
        // and read back from its shadow.
        ViewActivity host = Robolectric.buildActivity(ViewActivity.class, SampleTestContent.intent(mContext, ViewActivity.class, SampleTestContent.item("home", 0), null)).setup().get();
        QuizUtils.checkForQuizStart(host, quiz, 2);
        // checkForQuizStart must ask through a dialog rather than start at once; the latest dialog
        // is the one it showed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(mContext.getString(R.string.continue_or_start_over), shadowOf(dialog).getMessage().toString());
        // The positive button is taken as continue; settling lets the start it triggers be
        // recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        android.content.Intent pager = shadowOf(host).getNextStartedActivity();
        android.os.Bundle extras = pager.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        ArrayList<FlashcardAsset> flashcards = extras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // The answered card 3 must come first and the unanswered card 2 second, and the progress
        // data under KEY_EXTRAS + "0" must hold index 1.
        assertEquals(3, flashcards.get(0).getId());
        assertEquals(1, ((com.qualadex.android.model.ProgressMeterData) extras.getParcelable(FragmentFactory.KEY_EXTRAS + "0")).getIndex());
        assertEquals(2, flashcards.get(1).getId());
    }
}
