/*
 * Robolectric tests that launch the app through AppStart and check which home activity and
 * fragment appear and what they show. AppServerRule serves the content, and HostSync's shadow
 * content resolver records sync requests. The rule chain brings the server up before AppStart and
 * takes it down after it, so every launch has a server to sync from. Tests that need a signed-in
 * user launch once to fetch content, sign in, then launch again. Content added to the server
 * before the first launch is part of what that launch syncs. Native graphics mode lets savePng
 * draw the real screen.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.HostSync;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The app's start from the launcher, against the stand-in servers and the sample content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * The server is the outer rule: it is up before AppStart's setup step runs and is torn down
     * after AppStart's cleanup step.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The start command of the README: prints what the first screen shows and saves a picture.
     */
    @Test
    public void firstLaunchWithNoUserShowsTheHomeScreenOfTheSyncedContent() throws Exception {
        // With no user signed in, the launch runs the start and the content sync, then returns the
        // home activity.
        Activity home = mStart.launch();

        assertTrue(home instanceof HomeActivity);
        assertTrue(((HomeActivity) home).getCurrentFragment() instanceof HomeFragment);
        List<String> texts = AppStart.texts(home);
        System.out.println("Screen: " + home.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The path is printed so the saved picture can be found after the run.
        System.out.println("Picture: " + AppStart.savePng(home, "start-home").getPath());
        // The app record's name is the title; the "home" group's items are the sections.
        assertTrue(texts.toString(), texts.contains("Qualadex CFP"));
        assertTrue(texts.toString(), texts.contains("Practice Quizzes"));
        assertTrue(texts.toString(), texts.contains("Study Topics"));
        // The content was synced during the start itself, so no further content sync is left
        // requested through the shadowed resolver.
        assertFalse(HostSync.isContentSyncRequested());
    }

    @Test
    public void aTopicsSectionOfTheHomeScreenListsTheTopLevelTopics() throws Exception {
        // Added before the first launch, so the sync brings this item into navigation group 1 at
        // order 3. Its "topics" destination makes the section list topics.
        mStandIn.server.addContent("navigation_items", "{\"id\": 50, \"name\": \"All Topics\", \"navigation_destination\": \"topics\", \"navigation_group_id\": 1, \"order\": 3}");

        Activity home = mStart.launch();

        List<String> texts = AppStart.texts(home);
        assertTrue(texts.toString(), texts.contains("All Topics"));
        // A topic name from the sample content: the section lists topics, not only its own title.
        assertTrue(texts.toString(), texts.contains("Contribution limits"));
    }

    @Test
    public void aReturningSignedInUsersStatesSyncAtStart() throws Exception {
        // The app was used before: its content is there.
        mStart.launch().finish();
        // Signs in only after the first launch has brought the content.
        AppServerRule.signIn(mContext);
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // A state the user made on another device.
        ContentValues state = new ContentValues();
        state.put("flashcard_id", 1);
        state.put("category_id", 1);
        state.put("flashcard_status_id", 2);
        state.put("correct", 1);
        state.put("mobile_created_at", 1000);
        mContext.getContentResolver().insert(DatabaseContract.FlashcardStates.CONTENT_URI, state);
        // The state is uploaded and then deleted locally, so a local row for flashcard 1 can only
        // come back from the server at the next start.
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, user));
        mContext.getContentResolver().delete(DatabaseContract.FlashcardStates.CONTENT_URI, null, null);
        // Sets the flashcard states' stored last-update time to 0, so the state just uploaded is
        // not counted as already downloaded.
        SyncUtils.setLastUpdatedAtForUserStates(mContext, user, com.qualadex.android.model.FlashcardState.class, 0);

        Activity home = mStart.launch();

        assertTrue(home.toString(), home instanceof HomeActivity);
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI, null, "flashcard_id=?", new String[]{"1"}, null);
        // Exactly one row: the start restored the deleted state once, not twice.
        assertEquals(1, cursor.getCount());
        cursor.close();
        // A GET of the flashcard states confirms the row came from the server during the start.
        assertTrue(mStandIn.server.requests().toString(), mStandIn.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v3/flashcard_states")));
    }

    @Test
    public void theMasteryAppShowsTheDashboardWidgets() throws Exception {
        // The widget shows navigation group 1's items, so a home section name appears among its
        // texts. The mobile dashboard lists widget 1 as not hidden.
        mStandIn.server.addContent("dashboard_widgets", "{\"id\": 1, \"name\": \"Study Tools\", \"navigation_group_id\": 1, \"widget_type\": \"tiles\"}");
        mStandIn.server.addContent("app_dashboards", "{\"id\": 1, \"platform\": \"mobile\", \"dashboard_widgets\": [{\"dashboard_widget_id\": 1, \"hidden\": false}]}");

        // The first start brings the content, which makes the app a mastery app from then on; the
        // dashboard is the signed-in user's (of their classification).
        mStart.launch().finish();
        // Signs in between the two launches so the second launch loads the signed-in user's
        // dashboard.
        AppServerRule.signIn(mContext);
        Activity home = mStart.launch();

        // With content and a signed-in user, the start opens HomeWidgetActivity instead of
        // HomeActivity.
        assertTrue(home.toString(), home instanceof HomeWidgetActivity);
        assertTrue(((HomeWidgetActivity) home).getCurrentFragment() instanceof DashboardWidgetFragment);
        List<String> texts = AppStart.texts(home);
        assertTrue(texts.toString(), texts.contains("Study Tools"));
        assertTrue(texts.toString(), texts.contains("Practice Quizzes"));
        // No questionnaire is asked.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
