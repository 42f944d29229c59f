/*
 * Opens each reading screen of the library from a signed-in home activity and checks what it
 * shows. Every test calls AppStart.open with a library item and then waits, through
 * AppStart.await, for content that arrives after the screen is created: a loaded URL, rendered
 * text, a pager count or list rows. LibraryTestContent.fragment confirms which fragment the item
 * opened. The list helper lays a RecyclerView out so its rows can be read by child index.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.LibraryTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.RuleChain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The reading screens of the library, signed in as the sample user: a web page and a web page
 * overlay, the about screen, a monograph, a drug from the drug list, the media library's
 * attachments, and the exam strategies, one page each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class ReadingScreensTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * mStandIn is the outer rule, so it is ready before mStart launches and outlives it.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity mHome;

    @Before
    public void signIn() throws Exception {
        // The home activity is launched first and kept, and each test opens its library item from
        // it after LibraryTestContent.signIn has run.
        mHome = mStart.launch();
        LibraryTestContent.signIn(mContext);
    }

    /**
     * Both text helpers cast to TextView, so the id must name a TextView or one of its subclasses.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * @return the list laid out, so that its rows exist.
     */
    private static RecyclerView list(FragmentActivity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for the adapter to be set and to hold exactly the expected number of rows. Any
        // other count keeps the wait going.
        AppStart.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A RecyclerView creates child views only when it is laid out. Measuring it and laying it
        // out at 1000 by 2000 makes getChildAt return the rows, as long as they fit in that
        // height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void aWebPageShowsItsAddressAndTheAboutScreenItsText() throws Exception {
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "web_page"));
        LibraryTestContent.fragment(activity, WebPageFragment.class);
        ContentWebView webView = activity.findViewById(R.id.web_view);
        // The web view loads its page after the fragment starts, so the URL is awaited before it
        // is compared.
        AppStart.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("https://www.cfp.example/", shadowOf(webView).getLastLoadedUrl());

        FragmentActivity about = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "about"));
        LibraryTestContent.fragment(about, AboutFragment.class);
        assertEquals("Qualadex CFP", text(about, R.id.title));
        ContentSmartView content = about.findViewById(R.id.content);
        // The content text is set after the screen appears, so it is awaited.
        AppStart.await(() -> content.getText() != null);
        assertTrue(content.getText().contains("prepare for the CFP exam"));
    }

    @Test
    public void anOverlayShowsThePageOverTheScreen() throws Exception {
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "web_page_overlay"));
        // Running the main looper commits the dialog fragment shown for an overlay item. The
        // fragment is then found by its class's simple name, used as its tag.
        shadowOf(Looper.getMainLooper()).idle();
        WebPageDialogFragment overlay = (WebPageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WebPageDialogFragment.class.getSimpleName());
        assertNotNull(overlay);
        View view = overlay.getView();
        assertEquals("Exam Tips", text(view, R.id.title));
        assertTrue(((ContentSmartView) view.findViewById(R.id.content)).getText().contains("Read each question twice"));

        // Closing and idling again must remove the dialog from the fragment manager.
        view.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(WebPageDialogFragment.class.getSimpleName()));
    }

    @Test
    public void aMonographShowsItsNamesAndText() throws Exception {
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "monograph"));
        LibraryTestContent.fragment(activity, MonographFragment.class);
        // The title is filled in after loading, so the test waits for it before reading the other
        // fields.
        AppStart.await(() -> "Retirement savings".equals(text(activity, R.id.title)));

        assertEquals("IRA, 401(k)", text(activity, R.id.subtitle));
        ContentSmartView content = activity.findViewById(R.id.content);
        // ContentSmartView renders this monograph through a ContentWebView, and the list items are
        // in the HTML it loads with a base URL.
        AppStart.await(() -> content.getRenderedView() instanceof ContentWebView
                && shadowOf((ContentWebView) content.getRenderedView()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((ContentWebView) content.getRenderedView()).getLastLoadDataWithBaseURL().data.contains("<li>Roth IRA</li>"));
    }

    @Test
    public void theExamStrategiesShowEachStrategyOnItsPage() throws Exception {
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "exam_strategies"));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        AppStart.await(() -> pager.getAdapter().getCount() == 2);
        String[][] pages = {{"Pace yourself", "two minutes"}, {"Read every option", "often a distractor"}};
        for (int i = 0; i < pages.length; i++) {
            // Switching without smooth scrolling moves the pager at once, and instantiateItem
            // returns the fragment for that page.
            pager.setCurrentItem(i, false);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            // A lambda can capture only effectively final locals, so the page's pair is copied out
            // before the await, since the loop counter i cannot be captured.
            String[] strategy = pages[i];
            AppStart.await(() -> page.getView() != null && strategy[0].equals(text(page.getView(), R.id.title)));
            assertTrue(((ContentSmartView) page.getView().findViewById(R.id.content)).getText().contains(strategy[1]));
        }
    }

    @Test
    public void theDrugListOpensADrug() throws Exception {
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "fdb"));
        LibraryTestContent.fragment(activity, DrugListFragment.class);
        RecyclerView list = list(activity, 2);
        assertEquals("Advil (ibuprofen)", text(list.getChildAt(0), R.id.content));
        assertEquals("Lipitor (atorvastatin)", text(list.getChildAt(1), R.id.content));

        // Clicking the second drug replaces the list with DrugFragment in the same activity once
        // the looper has run.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LibraryTestContent.fragment(activity, DrugFragment.class);
        assertEquals("Lipitor", text(activity, R.id.title));
        assertEquals("atorvastatin (Statin)", text(activity, R.id.subtitle));
        assertTrue(((ContentSmartView) activity.findViewById(R.id.content)).getText().contains("LDL cholesterol"));
    }

    @Test
    public void theMediaLibraryOpensAnOwnedAttachmentAndLocksTheOthers() throws Exception {
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "attachments"));
        LibraryTestContent.fragment(activity, AttachmentsListFragment.class);
        // The free order's podcast, then the premium order's section with its lecture.
        RecyclerView list = list(activity, 3);
        assertEquals("Investing basics podcast", text(list.getChildAt(0), R.id.media_title));
        assertEquals("Premium", text(list.getChildAt(1), R.id.section));
        assertEquals("Estate planning lecture", text(list.getChildAt(2), R.id.media_title));
        // The lecture's play icon carries icon_lock as its content description, which marks it as
        // locked.
        assertEquals("icon_lock", list.getChildAt(2).findViewById(R.id.media_play).getContentDescription());

        list.getChildAt(0).performClick();

        // Clicking the owned podcast starts PlayerActivity. The started intent is read from the
        // shadow instead of running the player.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The assets travel as a parcelable list inside a bundle extra, and the playlist holds
        // exactly one asset.
        ArrayList<?> playlist = player.getBundleExtra("key_intent_extra").getParcelableArrayList("key_assets");
        assertEquals(1, playlist.size());
    }
}
