/*
 * Robolectric tests of navigation from the home screen and of the offline limit checked at start.
 * FragmentFactory.setFragment is driven directly with navigation items built in the test, and
 * AppStart delivers the activity it starts. The tests then check which screen and fragment a
 * destination leads to, including a destination the code does not know. The back-key test reuses
 * one ViewActivity across item visits. The offline tests share signInAndGoOfflineFor31Days and
 * showsGoOnline and differ only in whether the start's requests fail.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Navigation from the home screen, and the start's offline rule, for the signed-in sample user
 * (who holds the sample's free order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class NavigationTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Only name, destination and resource id are set; every other field keeps its default.
     */
    private static NavigationItemAsset item(String name, String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setName(name);
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    @Test
    public void aNavigationGroupListsItsItemsAndTappingOneOpensIt() throws Exception {
        mStart.launch().finish();
        AppServerRule.signIn(mContext);
        Activity home = mStart.launch();

        // A navigation_group destination with resource id 2 opens the items of group 2 in a new
        // ViewActivity.
        FragmentFactory.setFragment(home, item("Shortcuts", "navigation_group", 2));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), started.getComponent().getClassName());
        ViewActivity screen = (ViewActivity) AppStart.deliver(started);
        assertTrue(screen.getCurrentFragment() instanceof NavigationFragment);
        assertTrue(AppStart.texts(screen).toString(), AppStart.texts(screen).contains("Search"));

        RecyclerView list = screen.findViewById(com.qualadex.android.R.id.recycler_view);
        // Search is expected to be the group's first item, so the first child is its row.
        View row = list.getChildAt(0);
        assertEquals("Search", ((TextView) row.findViewById(com.qualadex.android.R.id.text)).getText().toString());
        row.performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the tapped item, whose destination is what makes
        // SearchActivity open.
        assertEquals("search", Utils.getNavigationItemAssetFromIntent(opened).getNavigationDestination());
    }

    @Test
    public void aGroupStillListsItsItemsWhenTheBackKeyReturnsToIt() throws Exception {
        mStart.launch().finish();
        AppServerRule.signIn(mContext);
        ViewActivity screen = (ViewActivity) SampleTestContent.tap(mStart.launch(), "Study");
        // Each item opens in the same screen, over the group, which the back key shows again.
        for (String name : new String[]{"Flashcards", "Terms"}) {
            // Waits on every pass, since after the back key the group's list must fill again
            // before a row can be found.
            AppStart.await(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
            StudyTestContent.row(screen.findViewById(R.id.recycler_view), R.id.text, name).performClick();
            AppStart.settle();
            // The item opened over the group in the same screen, so the group fragment is no
            // longer current.
            assertFalse(screen.getCurrentFragment() instanceof NavigationFragment);
            screen.onBackPressed();
            AppStart.settle();
        }
        assertTrue(screen.getCurrentFragment() instanceof NavigationFragment);
        // After two round trips the group still has all 6 items, neither emptied nor doubled.
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aDestinationTheCodeDoesNotKnowOpensAScreenWithoutContent() throws Exception {
        Activity home = mStart.launch();

        // An unknown destination still starts a ViewActivity, which then sets no fragment and does
        // not finish.
        FragmentFactory.setFragment(home, item("Later", "no_such_destination", 0));

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), started.getComponent().getClassName());
        ViewActivity screen = (ViewActivity) AppStart.deliver(started);
        assertNull(screen.getCurrentFragment());
        assertFalse(screen.isFinishing());
    }

    /**
     * Starts once (the content), signs in and starts again (bringing the user's certification, 30
     * days between syncs), then
     * makes the user's last state update 31 days old.
     */
    private void signInAndGoOfflineFor31Days() throws Exception {
        mStart.launch().finish();
        AppServerRule.signIn(mContext);
        mStart.launch().finish();
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // The time is stored in seconds: now minus 31 days in milliseconds, divided by 1000, which
        // puts it 2,678,400 seconds before now.
        SyncUtils.setLastUpdatedAtForUserStates(mContext, user, UserAsset.class, (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)) / 1000);
    }

    /**
     * @return whether home shows the dialog that the user must go online.
     */
    private boolean showsGoOnline() {
        // Only the latest dialog is checked; a missing dialog, or one without a message view,
        // counts as not showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // contentEquals compares the resource string with the shown CharSequence directly, without
        // turning it into a String.
        return message != null && dialog.isShowing() && mContext.getString(R.string.online_connection_required_text).contentEquals(message.getText());
    }

    @Test
    public void aUserOfflineLongerThanTheirCertificationAllowsMustGoOnline() throws Exception {
        signInAndGoOfflineFor31Days();
        // Every request of this start fails, so the user's states are not brought up to date.
        mStandIn.server.failNext(1000);

        // The state download fails, so the last update stays 31 days old and home asks the user to
        // go online.
        mStart.launch();

        assertTrue(showsGoOnline());
    }

    @Test
    public void aUserWhoseStatesSyncAtStartNeedNotGoOnline() throws Exception {
        signInAndGoOfflineFor31Days();

        // With requests succeeding, the start syncs the user's states and no go-online dialog
        // appears.
        mStart.launch();

        assertFalse(showsGoOnline());
    }
}
