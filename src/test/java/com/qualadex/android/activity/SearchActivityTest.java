/*
 * Checks the search results SearchActivity groups into tabs, once through the server rule's search
 * endpoint and four times offline against the synced database. search() signs in, syncs, downloads
 * states, builds the activity from the "search" navigation item's intent and types a query.
 * awaitTabs() polls until the TabLayout has tabs, tabs() reads their titles, and tabList() moves
 * the ViewPager to one tab, finds that tab's visible fragment and lays out its RecyclerView at a
 * fixed size so rows exist as children. The assertions then read row texts, started intents and
 * the recent searches stored through UserHelper.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Search as the app's "Search" launcher shortcut opens it, over the sample content: on the
 * stand-in server when online, on this device's database when offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class SearchActivityTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * RuleChain starts mStandIn before mStart and ends it after, so AppStart's setup and teardown
     * run with the server rule up.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Opens search as the shortcut's item does, for the signed-in sample user with the content
     * synced, and types the query.
     */
    private SearchActivity search(String query) throws Exception {
        // The user's states bring the free order's receipt.
        SyncUtils.downloadStates(mContext, SampleTestContent.signInAndSync(mContext));
        NavigationItemAsset item = SampleTestContent.item("search", 0);
        // setup() runs create, start and resume, so mSearchView exists before type() sets the
        // query.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SampleTestContent.intent(mContext, SearchActivity.class, item, null)).setup().get();
        type(activity, query);
        return activity;
    }

    private static void type(SearchActivity activity, String query) {
        // Passing false sets the text without submitting it; idling then runs whatever the text
        // change posted to the main looper.
        activity.mSearchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> tabs(SearchActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        ArrayList<String> titles = new ArrayList<>();
        // Titles carry the result count, for example "Topics (1)", so callers compare and look up
        // by the full title.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static void awaitTabs(SearchActivity activity) throws InterruptedException {
        // Polls through AppStart.await until at least one tab exists instead of relying on a
        // single looper idle.
        AppStart.await(() -> ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() > 0);
    }

    /**
     * @return the list of the tab with the title, laid out.
     */
    private static RecyclerView tabList(SearchActivity activity, String title) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tabs(activity).indexOf(title));
        // Idling lets the pager create and resume the fragment of the selected page before the
        // fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Neighbouring pages' fragments can be resumed too, so the fragment must also be
            // user-visible with a view. An unknown title gives indexOf -1, which the pager's
            // current item never equals, so the loop ends in the AssertionError.
            if (fragment.isResumed() && fragment.getUserVisibleHint() && fragment.getView() != null
                    && ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == tabs(activity).indexOf(title)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                // Measuring and laying out at exactly 1080 by 1920 makes the RecyclerView bind its
                // first rows, so getChildAt(0) returns a bound row.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        throw new AssertionError("No list for " + title);
    }

    private static String text(View view) {
        // Gives null for anything that is not a TextView, including a null lookup, so assertEquals
        // reports a mismatch instead of a cast error.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void aWordShowsItsTopicsQuestionsAndCategoriesInTabsFromTheServer() throws Exception {
        // The first start brings the content and with it the launcher shortcuts.
        mStart.launch().finish();
        AppServerRule.signIn(mContext);
        SearchActivity activity = (SearchActivity) SampleTestContent.startFromShortcut(mContext, "Search");
        assertEquals(mContext.getString(R.string.search_x, "Qualadex CFP"), text(activity.findViewById(R.id.message_title)));

        type(activity, "retirement");
        awaitTabs(activity);

        // The request log is the assertion message; one request line starting with the search path
        // and this query is enough to pass.
        assertTrue(mStandIn.server.requests().toString(), mStandIn.server.requests().stream().anyMatch(request -> request.startsWith("GET /api/v3/searches?q=retirement")));
        // The server finds the monograph (which no category of this device lists), the topic and
        // the topic category; the questions and quizzes are searched on the device.
        assertEquals(List.of("Monographs (1)", "Topics (1)", "Questions (1)", "Quizzes (1)", "Categories (1)"), tabs(activity));
        assertEquals("Individual Retirement Accounts", text(tabList(activity, "Topics (1)").getChildAt(0).findViewById(R.id.content)));
        assertEquals("Retirement Accounts", text(tabList(activity, "Categories (1)").getChildAt(0).findViewById(R.id.category)));
        // A GONE message_holder means the message area that showed the start title is hidden once
        // results exist.
        assertEquals(View.GONE, activity.findViewById(R.id.message_holder).getVisibility());
    }

    @Test
    public void offlineTheWordIsSearchedOnTheDevice() throws Exception {
        SampleTestContent.offline(mContext);
        SearchActivity activity = search("retirement");
        awaitTabs(activity);

        // offline_search is the indicator shown when results come from the device.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_search).getVisibility());
        // Categories hold the topic category and the quiz category "Retirement Planning" twice:
        // the library's single topic and monograph items (resource id 1) join the topic and the
        // monograph category scopes as category type 1, the quizzes' type.
        assertEquals(List.of("Categories (3)", "Topics (1)", "Questions (1)", "Quizzes (1)"), tabs(activity));
        // Zero search requests shows the offline path ran; other requests, such as the sync inside
        // search(), are not counted.
        assertEquals(0, mStandIn.server.requests().stream().filter(request -> request.startsWith("GET /api/v3/searches")).count());
    }

    @Test
    public void anOpenedResultIsKeptInTheRecentSearchesAndOpensAgainFromThere() throws Exception {
        SampleTestContent.offline(mContext);
        SearchActivity activity = search("retirement");
        awaitTabs(activity);

        // Clicking the first topic row starts the next activity, whose intent
        // getNextStartedActivity reads below.
        tabList(activity, "Topics (1)").getChildAt(0).performClick();

        // The topics found open in pages, at the topic.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("topic", Utils.getNavigationItemAssetFromIntent(opened).getNavigationDestination());
        // The topics found travel as a parcelable list inside the FragmentFactory bundle; the
        // first page's id 1 is the topic that was clicked.
        ArrayList<TopicAsset> pages = opened.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        assertEquals(1, pages.get(0).getId());
        assertEquals("Individual Retirement Accounts", UserHelper.getRecentSearches(mContext, false).get(0).name);

        // Back on the search, with the query cleared: the recent searches, and the topic again.
        type(activity, "");
        // An empty query shows the recent searches holder instead of the result tabs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_searches_holder).getVisibility());
        RecyclerView recent = activity.findViewById(R.id.recent_searches);
        // The adapter count is checked before layout; the child count after layout checks that the
        // row was actually bound.
        assertEquals(1, recent.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        recent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recent.layout(0, 0, 1080, 1920);
        assertEquals(1, recent.getChildCount());
        assertEquals("Individual Retirement Accounts", text(recent.getChildAt(0).findViewById(R.id.recent_search_item)));
        recent.getChildAt(0).performClick();

        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("topic", Utils.getNavigationItemAssetFromIntent(again).getNavigationDestination());
        // Reopening from the recent searches builds the same navigation item as the first open,
        // destination "topic" with resource id 1.
        assertEquals(1, Utils.getNavigationItemAssetFromIntent(again).getResourceId());
    }

    @Test
    public void aLockedResultOpensTheUpgradeScreenAndIsNotKept() throws Exception {
        SampleTestContent.offline(mContext);
        SearchActivity activity = search("retirement");
        awaitTabs(activity);
        // The free order holds the quiz category "Investment Planning", not "Retirement Planning".
        View row = tabList(activity, "Quizzes (1)").getChildAt(0);
        // A visible lock_icon marks a result the user's orders do not unlock.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_icon).getVisibility());

        row.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("upgrade", Utils.getNavigationItemAssetFromIntent(opened).getNavigationDestination());
        // The locked result opened the upgrade item instead, and nothing was added to the recent
        // searches.
        assertTrue(UserHelper.getRecentSearches(mContext, false).isEmpty());
    }

    @Test
    public void aWordWithNoMatchShowsTheEmptyState() throws Exception {
        SampleTestContent.offline(mContext);
        SearchActivity activity = search("zzzz");
        // The wait needs both the visible holder and the no-match title, since the holder is also
        // visible at start with the search title set.
        AppStart.await(() -> activity.findViewById(R.id.message_holder).getVisibility() == View.VISIBLE
                && mContext.getString(R.string.search_did_not_match_any_results).equals(text(activity.findViewById(R.id.message_title))));

        assertEquals(mContext.getString(R.string.make_sure_spelling_is_correct), text(activity.findViewById(R.id.message_description)));
        // A query with no match gets no tabs at all.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }
}
