/*
 * Opens the remaining screens the way the app does and checks their content and one action each:
 * exam date, certification, message stream, discussion and launcher shortcut. open builds a
 * ViewActivity straight from a navigation item. deliver instead walks the intents an activity has
 * started and hands over the one for a named destination, dropping the rest. texts collects the
 * screen's text without the toolbar title, and pickers walks a dialog's view tree for its number
 * spinners. Tests that need a user call AppServerRule.signIn before mStart.launch.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenia.sdk.SdkTestAccess;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Dates, certifications, messages, discussions and shortcuts, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class RemainingScreensTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * mStandIn wraps mStart, so its server is up before the app launches and is shut down after
     * it.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void anExamDateIsSetAndShownOnItsScreen() throws Exception {
        AppServerRule.signIn(mContext);
        mStart.launch();
        Activity screen = open(SampleTestContent.item("exam_date", 0));
        // The date field starts empty before any date is picked.
        assertEquals("", ((EditText) screen.findViewById(R.id.date_input)).getText().toString());

        screen.findViewById(R.id.date_input).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // March of next year is always in the future, whatever day the test runs.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        for (NumberPicker spinner : pickers(picker.getWindow().getDecorView())) {
            // The month spinner runs from 0 to 11, and the year spinner's maximum is far above 31.
            // The day spinner, whose maximum is at most 31, is left as it is. For a run in year Y,
            // the spinners are set to MARCH and Y + 1.
            if (spinner.getMaxValue() == 11) {
                spinner.setValue(Calendar.MARCH);
            } else if (spinner.getMaxValue() > 31) {
                spinner.setValue(next.get(Calendar.YEAR));
            }
        }
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        String shown = ((EditText) screen.findViewById(R.id.date_input)).getText().toString();
        assertEquals("March " + next.get(Calendar.YEAR), shown);
        // The action button saves the date to the active user.
        screen.findViewById(R.id.action_button).performClick();
        AppStart.settle();

        Calendar saved = Calendar.getInstance();
        // The saved estimated test date is read back in milliseconds, and its month must be March.
        // A reopened screen must then show the same text.
        saved.setTimeInMillis(AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)).getEstimatedTestDate());
        assertEquals(Calendar.MARCH, saved.get(Calendar.MONTH));
        Activity again = open(SampleTestContent.item("exam_date", 0));
        assertEquals(shown, ((EditText) again.findViewById(R.id.date_input)).getText().toString());
    }

    @Test
    public void aCertificationOpensTheUsersProgress() throws Exception {
        AppServerRule.signIn(mContext);
        mStart.launch();
        ViewActivity screen = (ViewActivity) open(SampleTestContent.item("certification", 1));
        // The certification screen shows its name, its requirement and the view-progress label, in
        // that order.
        assertEquals("[Certified Financial Planner®, CFP: 2 questions every 30 days, " + mContext.getString(R.string.view_progress) + "]",
                texts(screen).toString());

        screen.findViewById(R.id.view_progress).performClick();
        AppStart.settle();

        Fragment progress = screen.getCurrentFragment();
        assertTrue(progress instanceof UserCertificationFragment);
        View core = progress.getView().findViewById(R.id.core_content_card);
        assertEquals(mContext.getString(R.string.x_unanswered, 2) + " " + mContext.getString(R.string.questions_lower),
                ((TextView) core.findViewById(R.id.details)).getText().toString());
        // The core card shows two unanswered questions and is enabled.
        assertTrue(core.isEnabled());
        // The remedial question comes later: its card is not open yet, and its delivery is told.
        assertTrue(!progress.getView().findViewById(R.id.second_chance_content_card).isEnabled());
        String info = ((TextView) progress.getView().findViewById(R.id.certification_info)).getText().toString();
        assertTrue(info, info.startsWith("CFP"));
        // With no questions done, the progress card asks for questions to be completed first.
        assertEquals(mContext.getString(R.string.complete_questions_to_view_progress),
                ((TextView) progress.getView().findViewById(R.id.certification_progress_card).findViewById(R.id.details)).getText().toString());
    }

    @Test
    public void theMessageStreamListsTheServersMessagesNewestFirstAndOpensOne() throws Exception {
        Activity home = mStart.launch();
        // Opening messages from home starts a screen for the messages destination, and deliver
        // finds it among the started intents.
        CarnivalHelper.openMessages(home, 0);
        Activity stream = deliver(home, "messages");
        RecyclerView list = stream.findViewById(R.id.message_list);
        // Laid out so the rows exist. The stream holds three messages, with New flashcards at the
        // top.
        StudyTestContent.layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New flashcards", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View tips = StudyTestContent.row(list, R.id.title, "Five tips for exam day");

        // Clicking a message replaces the stream with CarnivalMessageFragment in the same
        // activity.
        tips.performClick();
        AppStart.settle();

        Fragment message = ((BaseActivity) stream).getCurrentFragment();
        assertTrue(message instanceof CarnivalMessageFragment);
        assertTrue(((TextView) message.getView().findViewById(R.id.body)).getText().toString().startsWith("Sleep well"));
        // The read mark may reach the server later, so the test waits until the server reports
        // this device's message as read.
        AppStart.await(() -> mStart.devices.isRead(SdkTestAccess.deviceId(), "msg-exam-tips"));

        // A stream the server fails to serve shows the screen's text for no messages.
        mStart.devices.failNext(1000);
        CarnivalHelper.openMessages(home, 0);
        assertEquals("[" + mContext.getString(R.string.no_messages) + "]", texts(deliver(home, "messages")).toString());
    }

    @Test
    public void theDiscussionAndItsReplyOpenWithWhatTheirItemHolds() throws Exception {
        mStart.launch();
        NavigationItemAsset item = SampleTestContent.item("internal_discussion", 7);
        // The item's name and extra string are replaced so the screen's title and body can be
        // checked. The body is shown as plain text, without its tags.
        item.setName("Roth or traditional?");
        item.setExtraString("<p>Which account fits a young saver?</p>");
        Activity screen = open(item);
        assertEquals("[Roth or traditional?, Which account fits a young saver?, " + mContext.getString(R.string.reply) + "]", texts(screen).toString());

        screen.findViewById(R.id.reply_button).performClick();
        AppStart.settle();
        Fragment reply = ((BaseActivity) screen).getCurrentFragment();
        assertTrue(reply instanceof DiscussionReplyFragment);
        assertEquals("Roth or traditional?", ((TextView) reply.getView().findViewById(R.id.title)).getText().toString());
        // An empty reply is refused.
        reply.getView().findViewById(R.id.send_button).performClick();
        assertEquals(mContext.getString(R.string.reply_is_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShortcutsOfTheShortcutsGroupOpenTheirDestinations() throws Exception {
        mStart.launch();
        // Launching the app must have published exactly one dynamic shortcut, labelled Search.
        List<ShortcutInfo> shortcuts = mContext.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Search", shortcuts.get(0).getShortLabel().toString());

        // The launcher starts the shortcut's intent: the activity of the manifest that takes it.
        Intent intent = new Intent(shortcuts.get(0).getIntent()).setPackage(mContext.getPackageName());
        assertNotNull(mContext.getPackageManager().resolveActivity(intent, 0));
        intent.setComponent(mContext.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        // Drains the intents started by the first launch, so the loop below sees only those of the
        // second.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // What the first start opened is left behind.
        }
        // The shortcut's intent is handed to SplashActivity, and the activity it starts within the
        // 60000 limit is delivered as home.
        Activity splash = Robolectric.buildActivity(com.qualadex.android.activity.SplashActivity.class, intent).setup().get();
        Activity home = AppStart.deliver(AppStart.waitForStartedActivity(splash, 60000));
        Intent next;
        boolean search = false;
        // Any of home's started intents may be the search screen, so each one is checked and the
        // results OR'd together.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            search |= next.getComponent().getClassName().equals(SearchActivity.class.getName());
        }
        assertTrue(search);
    }

    /**
     * Opens the destination in the screen FragmentFactory opens it in.
     */
    private Activity open(NavigationItemAsset item) throws Exception {
        // Builds the activity directly from the item's intent and settles pending work so the
        // screen's content exists.
        Activity activity = Robolectric.buildActivity(ViewActivity.class, SampleTestContent.intent(mContext, ViewActivity.class, item, null)).setup().get();
        AppStart.settle();
        return activity;
    }

    /**
     * Delivers the screen the activity started for the destination (others it started are passed).
     */
    private static Activity deliver(Activity activity, String destination) throws Exception {
        Intent next;
        // Started intents are consumed as they are read, so ones for other destinations are
        // dropped. If none matches, the test fails with an AssertionError.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            NavigationItemAsset item = com.qualadex.android.Utils.getNavigationItemAssetFromIntent(next);
            if (item != null && destination.equals(item.getNavigationDestination())) {
                return AppStart.deliver(next);
            }
        }
        throw new AssertionError("No " + destination + " started");
    }

    /**
     * @return the texts of the screen's content (the toolbar left out).
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = AppStart.texts(activity);
        // List.remove(Object) drops only the first entry equal to the toolbar title, or to the
        // empty string when no title is set, and changes nothing if no entry matches.
        texts.remove(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle() == null ? "" : ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        return texts;
    }

    /**
     * Depth-first walk: a NumberPicker is collected and not searched further, while other
     * ViewGroups are searched child by child in order.
     */
    private static java.util.ArrayList<NumberPicker> pickers(View view) {
        java.util.ArrayList<NumberPicker> found = new java.util.ArrayList<>();
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(pickers(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
