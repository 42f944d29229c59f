/*
 * Runs a search screen inside a pager. For the item it was opened with, it sets the hint, the
 * empty-state texts and a subscribe banner. For the general "search" destination it also builds a
 * map from canonical destination names to resource ids, taken from the navigation items of the
 * user's highest purchase order. Each query change stores the text in mSearchQuery and restarts a
 * loader that builds a SearchLoader from the item, that map and the query. onLoadFinished shows a
 * spelling suggestion and then fills the pager tabs, shows a zero-results message or shows the
 * empty state. Two seconds after results arrive, a completed-search analytics event is sent,
 * unless another query change cancels it first.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SearchActivity extends BasePagerActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<SearchLoader.SearchResults> {

    public static final int TYPE_NONE = 0;
    /**
     * Compared against the item's extra int in onCreate to decide whether the voice recognizer
     * starts as soon as the screen opens.
     */
    public static final int TYPE_VOICE_SEARCH = 1;
    /**
     * One loader id is reused for every query: the loader is destroyed after each delivery and
     * restarted on the next query change or resume.
     */
    private static final int LOADER_ID = 0;

    /**
     * Written in onQueryTextChange before the loader restarts, so onCreateLoader passes the newest
     * text; it is also read by the result handler and the analytics task, and is null until the
     * first change.
     */
    private String mSearchQuery;
    /**
     * Holds the suggestion from the latest results; clicking the suggestion view puts it into the
     * search view as the query.
     */
    private String mSuggestion;
    /**
     * Filled only for the general "search" destination and handed to SearchLoader; the sets drop
     * duplicate ids, so two aliases pointing at one resource add a single entry.
     */
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds = new HashMap<>();
    /**
     * Base analytics properties built once in onCreate; the completed-search task copies them
     * before adding the query, so the query never lands in this shared map.
     */
    private HashMap<String, String> mAnalyticsProperties = new HashMap<>();
    private TextView mSuggestionView;
    private View mMessageHolder;
    private TextView mMessageTitleView;
    private TextView mMessageDescriptionView;
    /**
     * The two empty-search texts are replaced with bookmark texts when the destination is
     * "bookmarks".
     */
    private String mEmptySearchTitle;
    private String mEmptySearchDescription;
    private String mZeroResultsTitle;
    private String mZeroResultsDescription;
    private RecentSearchesAdapter mRecentSearchesAdapter;
    private View mRecentSearchesHolder;

    /**
     * Files the item's resource id under its current destination, creating the set on first use;
     * callers rename the destination first, so for example items with "flashcard" and "flashcards"
     * both end up in the "flashcards" set.
     */
    private void addNavigationItemResourceId(@NonNull NavigationItemAsset navigationItemAsset) {
        HashSet<Integer> resourceIds = mDestinationResourceIds.get(navigationItemAsset.getNavigationDestination());
        if (resourceIds == null) {
            resourceIds = new HashSet<>();
            mDestinationResourceIds.put(navigationItemAsset.getNavigationDestination(), resourceIds);
        }
        resourceIds.add(navigationItemAsset.getResourceId());
    }

    /**
     * Clears the message texts and hides both the message holder and the recent-searches list,
     * leaving only the result tabs visible.
     */
    private void hideMessageHolder() {
        mMessageTitleView.setText(null);
        mMessageDescriptionView.setText(null);
        mMessageHolder.setVisibility(View.GONE);
        mRecentSearchesHolder.setVisibility(View.GONE);
    }

    /**
     * Shows the recent-searches list only on the general "search" destination and only when at
     * least one saved search exists; in every other case it shows the empty-search title and
     * description instead.
     */
    private void showEmptySearchMessage() {
        ArrayList<SavedSearch> recentSearches = UserHelper.getRecentSearches(mContext, true);
        if (recentSearches.size() > 0 && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mRecentSearchesHolder.setVisibility(View.VISIBLE);
            mRecentSearchesAdapter.setRecentSearches(recentSearches);
            mMessageHolder.setVisibility(View.GONE);
        } else {
            mMessageTitleView.setText(mEmptySearchTitle);
            mMessageDescriptionView.setText(mEmptySearchDescription);
            mMessageHolder.setVisibility(View.VISIBLE);
            mRecentSearchesHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the recent-searches holder's visibility as it is and changes only the message holder.
     */
    private void showZeroResultsMessage() {
        mMessageTitleView.setText(mZeroResultsTitle);
        mMessageDescriptionView.setText(mZeroResultsDescription);
        mMessageHolder.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 77 is handled here; other request codes only
        // reach the superclass.
        if (requestCode == 77 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry of the recognizer's result list becomes the query.
            String query = matches.get(0);

            Debug.v("query: %s", query);

            // Setting the query is posted to the search view's queue rather than run inline.
            mSearchView.post(() -> setSearchViewQuery(query, true));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateToolbarSearchView();
        // The listener is attached before any query is posted to the search view, so those queries
        // reach onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);

        // The same extra int is read again below as a category id for category destinations.
        int type = mNavigationItemAsset.getExtraInt();

        Debug.v("type: %s", type);

        if (type == TYPE_VOICE_SEARCH) {
            startVoiceRecognizer();
        }

        mSuggestionView = findViewById(R.id.suggestion);
        mSuggestionView.setOnClickListener(view -> setSearchViewQuery(mSuggestion, false));
        mMessageHolder = findViewById(R.id.message_holder);
        mMessageTitleView = findViewById(R.id.message_title);
        mMessageDescriptionView = findViewById(R.id.message_description);

        mRecentSearchesAdapter = new RecentSearchesAdapter(mContext);
        mRecentSearchesHolder = findViewById(R.id.recent_searches_holder);
        final RecyclerView recentSearches = findViewById(R.id.recent_searches);
        recentSearches.setHasFixedSize(true);
        recentSearches.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recentSearches.addItemDecoration(new RecyclerViewListDivider(mContext));
        recentSearches.setAdapter(mRecentSearchesAdapter);
        View clearRecentSearchesButton = findViewById(R.id.clear_recent_searches);
        // After clearing, showEmptySearchMessage runs again, and it falls back to the text message
        // when no recent searches remain.
        clearRecentSearchesButton.setOnClickListener((View v) -> {
            UserHelper.clearRecentSearches(mContext);
            showEmptySearchMessage();
        });
        TextView subscribeBanner = findViewById(R.id.subscribe_banner);
        subscribeBanner.setOnClickListener(view -> FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_search_upgrade_banner), null));
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        // The banner is shown for the available-upgrade, active-trial and expired-trial states,
        // with wording picked by whether the destination is a monograph, a topic or other content;
        // every other status hides it.
        switch (upgradeStatus.status) {
            case UPGRADE_AVAILABLE:
            case TRIAL_ACTIVE:
            case TRIAL_EXPIRED:
                String message;
                if (NavigationDestination.isMonograph(mNavigationItemAsset.getNavigationDestination())) {
                    message = getString(R.string.subscribe_now_to_access_monographs);
                } else if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                    message = getString(R.string.subscribe_now_to_access_topics);
                } else {
                    message = getString(R.string.subscribe_now_to_access_content);
                }
                subscribeBanner.setText(AssetHelper.loadProductVar(mContext, getString(R.string.subscribe_banner_text), message));
                subscribeBanner.setVisibility(View.VISIBLE);
                break;
            default:
                subscribeBanner.setVisibility(View.GONE);
                break;
        }

        // Each text comes from AssetHelper.loadProductVar, which is given a key string and a
        // fallback string; the empty-search title falls back to the product name formatted into
        // R.string.search_x.
        mEmptySearchTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_search_title), mContext.getString(R.string.search_x, App.getInstance(mContext).getProductName()));
        mEmptySearchDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_search_description), mContext.getString(R.string.enter_topic_or_keyword));
        mZeroResultsTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.no_results_title), mContext.getString(R.string.search_did_not_match_any_results));
        mZeroResultsDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.no_results_description), mContext.getString(R.string.make_sure_spelling_is_correct));

        mAnalyticsProperties.put(getString(R.string.property_nav_item_id), String.valueOf(mNavigationItemAsset.getId()));
        // A navigation item with id 0 is reported under the home value instead of its own name.
        mAnalyticsProperties.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getId() == 0 ? getString(R.string.value_home) : mNavigationItemAsset.getName());
        mAnalyticsProperties.put(getString(R.string.property_destination), mNavigationItemAsset.getNavigationDestination());

        // For the general search destination no loader is started in onCreate; loading begins when
        // the posted initial query reaches onQueryTextChange.
        if ("search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mSearchView.post(() -> setSearchViewQuery(mNavigationItemAsset.getExtraString(), true));

            View offlineSearchView = findViewById(R.id.offline_search);
            // The offline notice is visible only when no network is available.
            offlineSearchView.setVisibility(Utils.isNetworkAvailable(mContext) ? View.GONE : View.VISIBLE);

            UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            if (userAsset != null) {
                // The navigation items of the user's highest purchase order decide which
                // destinations and resources the general search covers; with no active user asset
                // or no purchase order, the map stays empty.
                BaseAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrderHighestIgnoreOwnership(mContext.getContentResolver(), userAsset, App.getInstance(mContext).getPurchaseOrderTypeName());
                if (purchaseOrderAsset != null) {
                    ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(mContext.getContentResolver(), purchaseOrderAsset.getId());

                    // Maps destination aliases onto one canonical name before filing each id: for
                    // example "term_categories", "terminology" and "term" all become
                    // "terminology". Null destinations and any value not listed are skipped.
                    for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                        if (navigationItemAsset.getNavigationDestination() != null) {
                            switch (navigationItemAsset.getNavigationDestination()) {
                                case "flashcard_categories":
                                case "flashcards":
                                case "flashcard":
                                    navigationItemAsset.setNavigationDestination("flashcards");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "mnemonic_categories":
                                case "mnemonics":
                                    navigationItemAsset.setNavigationDestination("mnemonics");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "term_categories":
                                case "terminology":
                                case "term":
                                    navigationItemAsset.setNavigationDestination("terminology");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "topic_categories":
                                    // A category-list destination registers its resource id twice:
                                    // under "internal_all_categories" through a new item, and
                                    // under its content name ("topics" here) on the original item.
                                    NavigationItemAsset navigationItemAsset2 = new NavigationItemAsset();
                                    navigationItemAsset2.setNavigationDestination("internal_all_categories");
                                    navigationItemAsset2.setResourceId(navigationItemAsset.getResourceId());
                                    addNavigationItemResourceId(navigationItemAsset2);
                                    navigationItemAsset.setNavigationDestination("topics");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "topics":
                                case "topic":
                                    navigationItemAsset.setNavigationDestination("topics");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "attachment_categories":
                                case "attachments":
                                case "attachment":
                                    navigationItemAsset.setNavigationDestination("attachments");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "quiz_categories":
                                case "quizzes":
                                case "quiz":
                                    navigationItemAsset.setNavigationDestination("quizzes");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "monograph_categories":
                                    // Same double registration as for topic categories, with
                                    // "monographs" as the content name.
                                    navigationItemAsset2 = new NavigationItemAsset();
                                    navigationItemAsset2.setNavigationDestination("internal_all_categories");
                                    navigationItemAsset2.setResourceId(navigationItemAsset.getResourceId());
                                    addNavigationItemResourceId(navigationItemAsset2);
                                    navigationItemAsset.setNavigationDestination("monographs");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                                case "monograph_category":
                                case "monographs":
                                case "monograph":
                                    navigationItemAsset.setNavigationDestination("monographs");
                                    addNavigationItemResourceId(navigationItemAsset);
                                    break;
                            }
                        }
                    }
                }
            }
        } else {
            // These are defaults; they are overwritten below when a nonzero category id is
            // present.
            mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category_type));

            boolean showResults = false;

            // Only these four destinations read the extra int as a category id; every other
            // destination goes to the plain hint switch further down.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monograph_categories":
                case "monograph_category":
                case "topic_categories":
                case "topics":
                    showResults = true;
                    break;
            }

            if (showResults) {
                int categoryId = mNavigationItemAsset.getExtraInt();

                // Example: with extra int 12, category 12 is loaded, the hint becomes
                // R.string.search_x formatted with the category name, and analytics report
                // resource id 12 with the category type. With 0, "topics" gets the all-topics hint
                // and the other three get the all-categories hint.
                if (categoryId != 0) {
                    CategoryAsset category = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                    // If the category cannot be loaded, the plain search hint is used.
                    setSearchViewHint(category != null ? getString(R.string.search_x, category.getName()) : getString(R.string.search));
                    mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getExtraInt()));
                    mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category));
                } else {
                    int hintId = "topics".equals(mNavigationItemAsset.getNavigationDestination()) ? R.string.search_all_topics : R.string.search_all_categories;
                    setSearchViewHint(getString(hintId));
                }
            } else {
                // Destinations not listed keep the default hint.
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "monographs":
                        setSearchViewHint(getString(R.string.search_all_medications));
                        break;
                    // Bookmarks also switch the search image to the bookmark icon and replace both
                    // empty-search texts with bookmark texts.
                    case "bookmarks": {
                        setSearchViewHint(getString(R.string.search_bookmarks));
                        ((ImageView) findViewById(R.id.search_image)).setImageResource(R.drawable.icon_bookmark);
                        mEmptySearchTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_bookmarks_title), mContext.getString(R.string.bookmark_blank_state_title));
                        mEmptySearchDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_bookmarks_description), mContext.getString(R.string.bookmark_blank_state_subtitle));
                        break;
                    }
                }
            }

            // For non-search destinations the loader starts right away, while mSearchQuery is
            // still null, so the first results are requested with no query.
            mLoaderManager.initLoader(LOADER_ID, null, this);
        }

        // Counts destination keys, so it logs 0 for every destination except the general search.
        Debug.v("supportedAssets: %d", mDestinationResourceIds.size());

        Analytics.getInstance().trackEvent(R.string.event_opened_search, mAnalyticsProperties);
    }

    @NonNull
    @Override
    public Loader<SearchLoader.SearchResults> onCreateLoader(int id, Bundle args) {
        // Each new loader reads the current fields, so a restartLoader issued after mSearchQuery
        // is updated searches for the new text.
        return new SearchLoader(mContext, mNavigationItemAsset, mDestinationResourceIds, mSearchQuery);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchLoader.SearchResults> loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Debug.v(query);

        mSearchQuery = query;

        // On the general search, an empty query clears the tabs and shows the recent-searches or
        // empty state without loading; on other destinations, an empty query still restarts the
        // loader and lists unfiltered results.
        if (TextUtils.isEmpty(query) && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.destroyLoader(LOADER_ID);
            mAdapter.setAssets(new ArrayList<>());
            showEmptySearchMessage();
            Analytics.getInstance().trackEvent(R.string.event_cleared_search);
        } else {
            mLoaderManager.restartLoader(LOADER_ID, null, this);
        }

        // Remove callback in case the query was changed sooner than
        // two seconds which would be the time to wait for the analytics
        // tracking event.
        mSearchView.removeCallbacks(mOnSearchCompleteTask);

        // Returning false lets the SearchView run its default suggestion handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Debug.v(query);
        // Returning true marks the submit as handled, so the SearchView does not launch a search
        // intent; results already come from onQueryTextChange.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();

        // Topic and bookmark lists are reloaded each time the screen resumes.
        if ("topics".equals(mNavigationItemAsset.getNavigationDestination()) || "bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.restartLoader(LOADER_ID, null, this);
        }

        if ("bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            // The tour step's action item points to the "home" destination; the tour helper gets
            // step number 3 of the "topic_bookmarks" tour.
            NavigationItemAsset info = new NavigationItemAsset();
            info.setName(mContext.getString(R.string.tour_topic_bookmarks_3_action));
            info.setNavigationDestination("home");
            TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_3_title), mContext.getString(R.string.tour_topic_bookmarks_3_text), info, null, false, 3);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SearchLoader.SearchResults> loader, SearchLoader.SearchResults searchResults) {
        // The loader is destroyed as soon as results arrive; the next query change or resume
        // creates a fresh one through restartLoader.
        mLoaderManager.destroyLoader(LOADER_ID);

        final ArrayList<NavigationItemAsset> navigationItemAssets = searchResults.navigationItemAssets;

        mSuggestion = searchResults.suggestion;

        if (TextUtils.isEmpty(mSuggestion)) {
            mSuggestionView.setVisibility(View.GONE);
        } else {
            // The suggestion is formatted into R.string.did_you_mean_x and rendered as HTML.
            mSuggestionView.setText(Html.fromHtml(getString(R.string.did_you_mean_x, mSuggestion)));
            mSuggestionView.setVisibility(View.VISIBLE);
        }

        boolean hasResults = false;

        // Results count as present as soon as one tab has any asset; the loop stops at the first
        // non-empty one.
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            ArrayList assets = navigationItemAsset.getAssets();
            if (assets.size() != 0) {
                hasResults = true;
                break;
            }
        }


        if (hasResults) {
            // The tab bar appears only when there is more than one result group; for example,
            // three destination groups show it and a single group hides it.
            mTabLayout.setVisibility(navigationItemAssets.size() > 1 ? View.VISIBLE : View.GONE);

            mAdapter.setAssets(navigationItemAssets);
            setTabIcons();

            // Every new result set opens on the first tab.
            mPager.setCurrentItem(0);

            hideMessageHolder();
        } else if (!TextUtils.isEmpty(mSearchQuery)) {
            // If there is any search query then there should be no results in all the tabs.
            showZeroResultsMessage();
        } else {
            // This branch is reached only with an empty query and no results.
            showEmptySearchMessage();
        }

        // Fires 2000 ms later; onQueryTextChange removes this callback, so only a query that stays
        // unchanged for two seconds after its results is reported.
        mSearchView.postDelayed(mOnSearchCompleteTask, 2000);
    }

    /**
     * Checks the context and the query again when it runs, because the query may have been cleared
     * after the task was posted.
     */
    private Runnable mOnSearchCompleteTask = () -> {
        if (mContext != null && !TextUtils.isEmpty(mSearchQuery)) {
            final HashMap<String, String> data = new HashMap<>(mAnalyticsProperties);
            data.put(mContext.getString(R.string.property_query), mSearchQuery);
            Analytics.getInstance().trackEvent(R.string.event_completed_search, data);
        }
    };

    @Override
    public BasePagerAdapter setupAdapter() {
        // The pager adapter is built for the current navigation item; onLoadFinished and
        // onQueryTextChange replace its assets.
        return new SearchPagerAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected int getTabColorResourceId() {
        // The tab color used for this screen.
        return R.color.text_tertiary;
    }
}
