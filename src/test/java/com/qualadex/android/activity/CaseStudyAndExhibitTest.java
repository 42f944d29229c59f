package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.C2TestContent;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The sample's case study opened from its list, and its exhibit opened as a question opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseStudyAndExhibitTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signInAndSync() throws Exception {
        C2TestContent.signInAndSync(mContext);
    }

    @Test
    public void anOwnedCaseStudyOpensFromItsListWithATabForEachOfItsTopics() throws Exception {
        C2TestContent.own(mContext, 11, "purchase_orders_categories", "category_id", 5);
        NavigationItemAsset list = AssetHelper.loadNavigationItemsByGroupId(mContext.getContentResolver(), 3, null).get(2);
        assertEquals("interactive_case_studies", list.getNavigationDestination());
        ViewActivity host = Robolectric.buildActivity(ViewActivity.class,
                C2TestContent.intent(mContext, ViewActivity.class, list, null)).setup().get();
        RecyclerView recyclerView = host.findViewById(R.id.recycler_view);
        C2TestContent.await(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 1);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 1000);
        View row = recyclerView.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.lock_icon).getVisibility());

        row.performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InteractiveCaseStudyActivity.class.getName(), started.getComponent().getClassName());
        InteractiveCaseStudyActivity caseStudy = Robolectric.buildActivity(InteractiveCaseStudyActivity.class, started).setup().get();
        TabLayout tabs = caseStudy.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Case: Stopping work early", tabs.getTabAt(0).getText().toString());
        assertEquals("Dana's savings", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void anExhibitOpensWithItsTopicAndNoTabsForOnePage() {
        ViewActivity host = Robolectric.buildActivity(ViewActivity.class,
                C2TestContent.intent(mContext, ViewActivity.class, C2TestContent.item("home", 0), null)).setup().get();
        GroupingAsset exhibit = new GroupingAsset();
        exhibit.setId(2);
        ArrayList<BaseAsset> exhibits = new ArrayList<>();
        exhibits.add(exhibit);

        FragmentFactory.setFragment(host, C2TestContent.item("internal_exhibit", 3), exhibits);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        ExhibitTabActivity activity = Robolectric.buildActivity(ExhibitTabActivity.class, started).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Contribution limits", tabs.getTabAt(0).getText().toString());
        assertEquals(View.GONE, tabs.getVisibility());
    }
}
