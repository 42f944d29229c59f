package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.LibraryTestContent;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.RuleChain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reading a topic as the library's topic item opens it, signed in as the sample user: its content,
 * the bookmark (found again under the bookmarks), a highlight made and removed as the page's
 * highlighter reports them, a note (an empty one is refused), and their upload; in a pager of
 * topics, the page in view owns the title, the menu and the viewed state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class TopicFragmentTest {

    /**
     * The page highlighter's reply for a new highlight. It has code 0 and spans offsets 8 to 22 of
     * the element `content`, and 22 minus 8 gives the 14 characters of "tax-advantaged". The same
     * string also serves as the payload when the page reports a removal, so creation and removal
     * name the same span.
     */
    private static final String HIGHLIGHT = "{\"code\":0,\"highlight\":{\"element\":\"content\",\"start\":8,\"end\":22,\"text\":\"tax-advantaged\"}}";

    private final AppServerRule mStandIn = new AppServerRule();

    /**
     * Starts the app, and gives the helpers that open screens and wait on conditions.
     */
    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity mHome;

    private UserAsset mUser;
    private FragmentActivity mActivity;

    /**
     * Opens the library's topic item on the home screen and waits for its `TopicFragment`. Setup
     * does not return until the title shows "Individual Retirement Accounts", so every test starts
     * on loaded content.
     */
    @Before
    public void openTopic() throws Exception {
        mHome = mStart.launch();
        mUser = LibraryTestContent.signIn(mContext);
        mActivity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "topic"));
        LibraryTestContent.fragment(mActivity, TopicFragment.class);
        AppStart.await(() -> "Individual Retirement Accounts".equals(((TextView) mActivity.findViewById(R.id.title)).getText().toString()));
    }

    /**
     * Waits until the content view has chosen its web rendering and has loaded HTML into it, then
     * returns that web view. Calling `html` before this would find no loaded data.
     */
    private ContentWebView webView() throws InterruptedException {
        ContentSmartView content = mActivity.findViewById(R.id.content);
        AppStart.await(() -> content.getRenderedView() instanceof ContentWebView
                && shadowOf((ContentWebView) content.getRenderedView()).getLastLoadDataWithBaseURL() != null);
        return (ContentWebView) content.getRenderedView();
    }

    /**
     * Gives the HTML of the last `loadDataWithBaseURL`, which is what the shadow records as the
     * page the view would show.
     */
    private static String html(ContentWebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Clicks the menu view tagged with `destination` once it exists in the coordinator layout. It
     * then idles the main looper so the work the click posts has run before the caller checks
     * anything.
     */
    private void menuItem(String destination) throws InterruptedException {
        AppStart.await(() -> ((BaseActivity) mActivity).getCoordinatorLayout().findViewWithTag(destination) != null);
        ((BaseActivity) mActivity).getCoordinatorLayout().findViewWithTag(destination).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The topic of the opened item, id 1, loaded fresh from the database on each call, so later
     * reads see saved states.
     */
    private TopicAsset topic() {
        return AssetHelper.loadTopicAsset(mContext, 1);
    }

    /**
     * True when the topic has a `viewed` row in the topic states. The id is bound as a selection
     * argument.
     */
    private boolean viewed(int topicId) {
        android.database.Cursor viewed = mContext.getContentResolver().query(DatabaseContract.TopicStates.CONTENT_URI, null,
                "topic_id=? AND status='viewed'", new String[]{String.valueOf(topicId)}, null);
        boolean found = viewed.getCount() > 0;
        viewed.close();
        return found;
    }

    @Test
    public void theTopicShowsItsContentAndCountsAsViewed() throws Exception {
        // The page must carry the topic text, the element the highlighter attaches to and the
        // highlighter script. Without those three, the highlight test has nothing to act on.
        String html = html(webView());

        assertTrue(html, html.contains("tax-advantaged"));
        assertTrue(html, html.contains("data-highlightable-id=\"content\""));
        assertTrue(html, html.contains("highlighter/highlighter.js"));
        // Opening the topic alone marks it viewed, once.
        android.database.Cursor viewed = mContext.getContentResolver().query(DatabaseContract.TopicStates.CONTENT_URI, null,
                "topic_id=1 AND status='viewed'", null, null);
        assertEquals(1, viewed.getCount());
        viewed.close();
    }

    @Test
    public void aBookmarkIsSavedFoundUnderBookmarksAndUploaded() throws Exception {
        menuItem("create_bookmark");

        // A bookmark state that exists and is not marked deleted counts as saved.
        assertFalse(AssetHelper.loadBookmarkState(mContext, topic(), null).isDeleted());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.bookmark_indicator).getVisibility());

        // Opening the bookmarks item starts the search screen through an intent, so the test
        // builds that activity from the started intent itself.
        FragmentFactory.setFragment(mActivity, SampleTestContent.item("bookmarks", 0));
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        SearchActivity bookmarks = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        AppStart.await(() -> ((TabLayout) bookmarks.findViewById(R.id.tab_layout)).getTabCount() > 0);
        // The first tab's title carries the count of bookmarks in parentheses. The one saved topic
        // gives "(1)".
        assertTrue(((TabLayout) bookmarks.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString().contains("(1)"));

        // The upload must succeed and send exactly one bookmark, and its type must name the topic.
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));
        JsonArray uploaded = mStandIn.server.states(LibraryTestContent.DEMO, "bookmarks");
        assertEquals(1, uploaded.size());
        assertEquals("Topic", uploaded.get(0).getAsJsonObject().get("bookmarkable_type").getAsString());
    }

    @Test
    public void aHighlightIsSavedRestoredAndRemovedAsTheHighlighterReports() throws Exception {
        ContentWebView webView = webView();
        // The callback only lets the mode be created. The Highlight item comes from the web view
        // itself, which this checks as the first item of the floating mode's menu.
        ActionMode actionMode = webView.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        MenuItem highlight = actionMode.getMenu().getItem(0);
        assertEquals(mContext.getString(R.string.highlight), highlight.getTitle().toString());
        // Choosing Highlight asks the page to create the highlight through `JS_CREATE_HIGHLIGHT`.
        // The test then hands the script's callback the reply the page would give.
        actionMode.getMenu().performIdentifierAction(highlight.getItemId(), 0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(ContentWebView.JS_CREATE_HIGHLIGHT, shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(HIGHLIGHT);

        // Highlights are grouped by element id, and the reply's element is `content`, so the one
        // saved state is found under that key.
        ArrayList<HighlightState> saved = AssetHelper.loadHighlightStatesForHighlightableAsset(mContext.getContentResolver(), null, topic()).get("content");
        assertEquals(1, saved.size());
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));
        assertEquals(1, mStandIn.server.states(LibraryTestContent.DEMO, "highlights").size());

        // Shown again: the section carries the highlight for the highlighter to restore.
        webView.setContent(topic(), topic().getContent(), TopicFragment.CONTENT_ANCHOR);
        AppStart.await(() -> html(webView).contains("data-highlights"));
        // The highlight's text may appear in the HTML either as escaped JSON or as HTML entities,
        // so either form passes.
        assertTrue(html(webView).contains("tax-advantaged\\\"") || html(webView).contains("&quot;text&quot;:&quot;tax-advantaged&quot;"));

        // The page reports the highlight removed.
        ((ContentWebView.WebInterface) shadow.getJavascriptInterface("Android")).removeHighlight(HIGHLIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AssetHelper.loadHighlightStatesForHighlightableAsset(mContext.getContentResolver(), null, topic()).get("content"));
    }

    @Test
    public void aNoteIsSavedButAnEmptyOneIsNot() throws Exception {
        menuItem("create_note");
        NoteDialogFragment dialog = (NoteDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(NoteDialogFragment.class.getSimpleName());
        assertNotNull(dialog);
        EditText note = dialog.getDialog().findViewById(R.id.note);

        // Whitespace only counts as empty. Save shows the `note_empty` error on the field and
        // stores no note.
        note.setText("   ");
        dialog.getDialog().findViewById(R.id.button_save).performClick();
        assertEquals(mContext.getString(R.string.note_empty), String.valueOf(note.getError()));
        assertNull(AssetHelper.loadNoteState(mContext, topic(), null));

        // The same dialog stays open after the refusal, so a second save with real text goes
        // through. Idling lets the save and the indicator update run.
        note.setText("Roth conversions: check the five-year rule.");
        dialog.getDialog().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteState saved = AssetHelper.loadNoteState(mContext, topic(), null);
        assertEquals("Roth conversions: check the five-year rule.", saved.getNote());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.note_indicator).getVisibility());

        // The uploaded note carries the saved text unchanged.
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));
        assertEquals("Roth conversions: check the five-year rule.",
                mStandIn.server.states(LibraryTestContent.DEMO, "notes").get(0).getAsJsonObject().get("note").getAsString());
    }

    @Test
    public void thePageInViewOwnsTheTitleTheMenuAndTheViewedState() throws Exception {
        // The topics of a list open as pages, at the one tapped (as the search results open them).
        ArrayList<TopicAsset> topics = new ArrayList<>(Arrays.asList(topic(), AssetHelper.loadTopicAsset(mContext, 3), AssetHelper.loadTopicAsset(mContext, 6)));
        ProgressMeterData tapped = new ProgressMeterData(mContext, topics.size(), 0, 0, 0, 0, 0, false, 0, null);
        tapped.setIndex(1);
        FragmentFactory.setFragment(mHome, SampleTestContent.item("topic", 0), topics, tapped);
        // The pager is delivered from the started intent and becomes `mActivity`, so `menuItem`
        // finds the pager's menu views.
        ViewPagerActivity pager = (ViewPagerActivity) AppStart.deliver(shadowOf(mHome).getNextStartedActivity());
        mActivity = pager;
        AppStart.await(() -> "Asset Allocation".contentEquals(pager.getSupportActionBar().getTitle()));

        // Both actions go to the page in view, topic 3, not to the first or last topic of the
        // list.
        menuItem("create_bookmark");
        menuItem("create_note");
        NoteDialogFragment dialog = (NoteDialogFragment) pager.getSupportFragmentManager().findFragmentByTag(NoteDialogFragment.class.getSimpleName());
        ((EditText) dialog.getDialog().findViewById(R.id.note)).setText("Rebalance once a year.");
        dialog.getDialog().findViewById(R.id.button_save).performClick();
        AppStart.settle();

        // Topic 6 has no live bookmark, its state reads as deleted, and only the page shown so far
        // counts as viewed.
        TopicAsset inView = AssetHelper.loadTopicAsset(mContext, 3);
        assertFalse(AssetHelper.loadBookmarkState(mContext, inView, null).isDeleted());
        assertEquals("Rebalance once a year.", AssetHelper.loadNoteState(mContext, inView, null).getNote());
        assertTrue(AssetHelper.loadBookmarkState(mContext, topics.get(2), null).isDeleted());
        assertTrue(viewed(3));
        assertFalse(viewed(6));

        // Paging to index 2 moves the title to topic 6 and marks it viewed only now.
        pager.setCurrentItem(2);
        AppStart.settle();
        assertEquals("Contribution limits", pager.getSupportActionBar().getTitle().toString());
        assertTrue(viewed(6));
    }
}
