package com.qualadex.android.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncContentAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Online search on the stand-in server, its results read from the synced content.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOnlineHelperTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    private UserAsset mUser;

    @Before
    public void signInAndSync() throws Exception {
        AppServerRule.signIn(mContext);
        mUser = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        for (String asset : new String[]{"CategoryTypeAsset", "CategoryAsset", "TopicAsset", "MonographAsset", "ProductAssociation"}) {
            assertTrue(SyncContentAdapter.syncContent(mContext, new SyncHistoryItem(asset)));
        }
    }

    @Test
    public void aSearchGivesTheMatchingAssetsInTheServersOrder() {
        // The raw server answer. Each deserializer reads its own part of it against the synced
        // rows.
        JsonElement results = SearchOnlineHelper.getSearchResults(mContext, mUser, "retirement");

        ArrayList<TopicAsset> topics = SearchOnlineHelper.deserializeTopics(mContext, results);
        assertEquals(1, topics.size());
        assertEquals("Individual Retirement Accounts", topics.get(0).getTitle());
        ArrayList<MonographAsset> monographs = SearchOnlineHelper.deserializeMonographs(mContext, results);
        assertEquals("Retirement savings", monographs.get(0).getGenericName());

        ArrayList<CategoryInfo> categories = SearchOnlineHelper.deserializeCategories(mContext, results, "topic_categories");
        assertEquals(1, categories.size());
        CategoryInfo category = categories.get(0);
        assertEquals("Retirement Accounts", category.getName());
        // The navigation destination is the key the category was asked for under.
        assertEquals("topic_categories", category.getNavDestination());
        // Its two topics are unviewed; the user owns neither.
        assertEquals(2, category.unansweredTotal);
        assertEquals(0, category.unansweredPurchased);
    }

    @Test
    public void aFailedSearchGivesNothingSoTheAppSearchesLocally() {
        // Only the next request fails, so the search itself gets the failure and returns null.
        mStandIn.server.failNext(1);

        assertNull(SearchOnlineHelper.getSearchResults(mContext, mUser, "retirement"));
    }
}
