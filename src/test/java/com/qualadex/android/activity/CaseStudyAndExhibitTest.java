/*
 * Drives the app under Robolectric through the sample content served by the app server rule, with
 * syncs run through HostSync's content resolver shadow. Each case starts the app or a screen, then
 * waits with AppStart until lists fill or pending work settles. It then checks what the case study
 * list, its locked row and an exhibit's tab screen show. Ownership is set by editing the
 * order-to-category links in the database before the screen reads them.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.provider.DatabaseContract;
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
 * The sample's case study opened from the home screen's library, and its exhibit opened from the
 * question that shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class CaseStudyAndExhibitTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static RecyclerView list(Activity activity, int rows) throws InterruptedException {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // Waits for the exact row count, so the rows checked belong to the final list and not to
        // an early, shorter one.
        AppStart.await(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == rows);
        // Robolectric lays nothing out by itself, and a RecyclerView creates its child views only
        // on layout; without this, getChildAt(0) would return null.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    @Test
    public void anOwnedCaseStudyOpensFromItsListWithATabForEachOfItsTopics() throws Exception {
        Activity list = SampleTestContent.tap(SampleTestContent.startSignedIn(mStart, mContext), "Case Studies");
        // The free order (its receipt came with the user's states) holds the case studies' category.
        View row = list(list, 1).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.lock_icon).getVisibility());

        InteractiveCaseStudyActivity caseStudy = (InteractiveCaseStudyActivity) SampleTestContent.tap(list, "Stopping work early");

        TabLayout tabs = caseStudy.findViewById(R.id.tab_layout);
        // Two tabs, one for each topic shown below, the first titled with the case study's name.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Case: Stopping work early", tabs.getTabAt(0).getText().toString());
        assertEquals("Dana's savings", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void aCaseStudyTheUserDoesNotOwnIsLockedAndOpensTheUpgradeScreen() throws Exception {
        SampleTestContent.signInAndSync(mContext);
        // The case studies' category as sold only with the premium order, which the user does not
        // hold.
        mContext.getContentResolver().delete(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "purchase_order_id=? AND category_id=?", new String[]{"10", "5"});
        Activity list = Robolectric.buildActivity(ViewActivity.class, SampleTestContent.intent(mContext, ViewActivity.class,
                SampleTestContent.item("interactive_case_studies", 4), null)).setup().get();
        View row = list(list, 1).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_icon).getVisibility());

        // Clicking the locked row starts no activity; the settle lets the fragment swap finish
        // before the checks below.
        row.performClick();
        AppStart.settle();

        // The upgrade screen takes the list's place.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(((ViewActivity) list).getCurrentFragment() instanceof SubscriptionFragment);
    }

    /**
     * @return the exhibit button of the question on the pager's page, if it shows one.
     */
    private static View exhibitButton(View view) {
        // A hidden view hides its whole subtree, so the search stops at it even if a button inside
        // is set VISIBLE. The first visible match found depth-first is returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.btn_exhibit) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = exhibitButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aQuestionsExhibitOpensWithItsTopic() throws Exception {
        // Robolectric creates no content provider on its own. This registers Picasso's, under the
        // authority the app uses, before the home screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.qualadex.cfp.com.squareup.picasso");
        // The first start brings the content; the signed-in start the user's states.
        mStart.launch().finish();
        AppServerRule.signIn(mContext);
        // The user bought the premium order, which holds "Retirement Planning".
        SampleTestContent.own(mContext, 11, "purchase_orders_categories", "category_id");
        Activity home = mStart.launch();
        ViewPagerActivity quiz = (ViewPagerActivity) SampleTestContent.tap(home, "Retirement Planning");

        // The question with the exhibit (the quiz's order is random).
        ViewPager pager = quiz.findViewById(R.id.view_pager);
        View exhibit = null;
        // Steps through the pages until a question shows an exhibit button; the loop stops as soon
        // as one is found.
        for (int page = 0; page < pager.getAdapter().getCount() && exhibit == null; page++) {
            pager.setCurrentItem(page);
            AppStart.settle();
            // Of the resumed fragments that have a view and are marked visible, the reduce keeps
            // the last one; get() fails the test if none matches.
            exhibit = exhibitButton(quiz.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment.isResumed() && fragment.getUserVisibleHint() && fragment.getView() != null)
                    .reduce((first, second) -> second).get().getView());
        }
        // If no page had an exhibit, exhibit is null and the call on it throws, which fails the
        // test.
        assertEquals("Exhibit", ((android.widget.TextView) exhibit).getText().toString());

        exhibit.performClick();
        AppStart.settle();
        // The start reaches the new screen through a parcel, as it does on a device.
        Parcel parcel = Parcel.obtain();
        shadowOf(quiz).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        ExhibitTabActivity activity = (ExhibitTabActivity) AppStart.deliver(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The exhibit opens with a single tab, for its topic.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Contribution limits", tabs.getTabAt(0).getText().toString());
        // One page needs no tabs.
        assertEquals(View.GONE, tabs.getVisibility());
    }
}
