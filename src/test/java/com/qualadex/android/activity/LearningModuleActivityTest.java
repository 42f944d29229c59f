/*
 * Robolectric tests of the learning module screens: the list reached from home, a module's pages
 * with their tabs and previous and next buttons, the lock and upgrade screen for an unowned
 * module, and a module that does not exist. The list tests share modules, which checks the list
 * fragment, waits for its single row and lays the list out. The paging test idles the main looper
 * after clicking next, so work queued by the clicks runs before the pager is read.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sample's learning module opened from the home screen's library, page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class LearningModuleActivityTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * @return the list of learning modules the home screen's "Learning Modules" opens, laid out.
     */
    private static RecyclerView modules(Activity list) throws InterruptedException {
        // Fails at once if the screen opened another fragment, instead of waiting on a list that
        // would never fill.
        assertTrue(((ViewActivity) list).getCurrentFragment() instanceof LearningModulesListFragment);
        RecyclerView recyclerView = list.findViewById(R.id.recycler_view);
        // Expects exactly one module, and calls getAdapter() with no null check, so the adapter
        // must already be set when the activity is built.
        AppStart.await(() -> recyclerView.getAdapter().getItemCount() == 1);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    @Test
    public void theModuleOpensOnItsFrontPageAndMovesThroughItsSectionsToItsEnd() throws Exception {
        Activity list = SampleTestContent.tap(SampleTestContent.startSignedIn(mStart, mContext), "Learning Modules");
        // The free order (its receipt came with the user's states at the start) holds the module.
        View row = modules(list).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.lock_icon).getVisibility());

        LearningModuleActivity activity = (LearningModuleActivity) SampleTestContent.tap(list, "Saving for retirement");

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        Button next = activity.findViewById(R.id.next);
        // Four tabs: the front page, the module's two sections and the completion page.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Start early", tabs.getTabAt(1).getText().toString());
        assertEquals("Choose an account", tabs.getTabAt(2).getText().toString());
        assertEquals("Completed", tabs.getTabAt(3).getText().toString());
        // On the first page there is nothing to go back to, so previous starts disabled.
        assertFalse(activity.findViewById(R.id.previous).isEnabled());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.previous).isEnabled());
        // Two clicks before one idle: both must take effect, moving from page 1 to page 3, the
        // last.
        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        // On the last page the next button reads Done instead of moving on.
        assertEquals("Done", next.getText().toString());

        // Clicking Done on the last page finishes the activity; no idle is needed before the
        // check.
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aModuleTheUserDoesNotOwnOpensTheUpgradeScreen() throws Exception {
        SampleTestContent.signInAndSync(mContext);
        // The module as sold only with the premium order, which the user does not hold.
        mContext.getContentResolver().delete(DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI, "purchase_order_id=?", new String[]{"10"});
        Activity list = Robolectric.buildActivity(ViewActivity.class, SampleTestContent.intent(mContext, ViewActivity.class,
                SampleTestContent.item("learning_modules", 3), null)).setup().get();
        View row = modules(list).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_icon).getVisibility());

        row.performClick();

        AppStart.settle();

        // The upgrade screen takes the list's place.
        assertTrue(((ViewActivity) list).getCurrentFragment() instanceof SubscriptionFragment);
    }

    @Test
    public void aModuleThatIsNotThereClosesTheScreen() throws Exception {
        SampleTestContent.signInAndSync(mContext);
        // Module id 99 is not in the sample content, so the activity finishes itself during setup.
        Intent intent = SampleTestContent.intent(mContext, LearningModuleActivity.class, SampleTestContent.item("learning_module", 99), null);

        assertTrue(Robolectric.buildActivity(LearningModuleActivity.class, intent).setup().get().isFinishing());
    }
}
