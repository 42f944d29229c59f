package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.C2TestContent;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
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
 * Search as the app's "Search" shortcut opens it, over the sample content: on this device's
 * database when offline, on the stand-in server when online.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signInAndSync() throws Exception {
        C2TestContent.signInAndSync(mContext);
        // The premium order unlocks the home's and the library's items (the search's scope), the
        // topic category and the quiz categories.
        C2TestContent.own(mContext, 11, "purchase_orders_navigation_items", "navigation_item_id", 1, 2, 5);
        C2TestContent.own(mContext, 11, "purchase_orders_categories", "category_id", 1, 2, 3);
    }

    private SearchActivity search(String query) throws InterruptedException {
        NavigationItemAsset item = C2TestContent.item("search", 0);
        item.setExtraString(query);
        Intent intent = C2TestContent.intent(mContext, SearchActivity.class, item, null);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        return activity;
    }

    private static ArrayList<String> tabs(SearchActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private void offline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        shadowOf(connectivityManager).clearAllNetworks();
    }

    @Test
    public void aWordShowsItsTopicsQuestionsAndCategoriesInTabs() throws Exception {
        offline();
        SearchActivity activity = search("retirement");
        C2TestContent.await(() -> ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() > 0);

        ArrayList<String> tabs = tabs(activity);
        assertTrue(tabs.toString(), tabs.contains("Topics (1)"));
        assertTrue(tabs.toString(), tabs.contains("Questions (1)"));
        assertTrue(tabs.toString(), tabs.contains("Quizzes (1)"));
        assertTrue(tabs.toString(), tabs.contains("Categories (1)"));
    }

    @Test
    public void anOpenedResultIsKeptInTheRecentSearches() throws Exception {
        offline();
        SearchActivity activity = search("retirement");
        C2TestContent.await(() -> ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() > 0);
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(tabs(activity).indexOf("Topics (1)"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.isResumed() && fragment.getView() != null)
                .map(fragment -> fragment.getView().findViewById(R.id.recycler_view)).findFirst().get();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        list.getChildAt(0).performClick();

        assertEquals("Individual Retirement Accounts", UserHelper.getRecentSearches(mContext, false).get(0).name);
        assertEquals("topic", UserHelper.getRecentSearches(mContext, false).get(0).assetDestination);
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void aWordWithNoMatchShowsTheEmptyState() throws Exception {
        offline();
        SearchActivity activity = search("zzzz");
        TextView title = activity.findViewById(R.id.message_title);
        C2TestContent.await(() -> activity.findViewById(R.id.message_holder).getVisibility() == View.VISIBLE);

        assertEquals(mContext.getString(R.string.search_did_not_match_any_results), title.getText().toString());
    }

    @Test
    public void onlineTheTopicsAndCategoriesComeFromTheServer() throws Exception {
        SearchActivity activity = search("retirement");
        C2TestContent.await(() -> ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() > 0);

        assertTrue(mStandIn.server.requests().toString(), mStandIn.server.requests().stream().anyMatch(request -> request.startsWith("GET /api/v3/searches")));
        assertTrue(tabs(activity).toString(), tabs(activity).contains("Topics (1)"));
    }
}
