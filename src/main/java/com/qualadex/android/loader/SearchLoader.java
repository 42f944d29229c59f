/*
 * Loads search results on a background thread as a list of tab items, one for each destination
 * that found anything. When the destination map is non-empty, loadInBackground searches every
 * destination in it. It may first fetch one online result set through SearchOnlineHelper, and any
 * destination left without that set falls back to local queries. When the map is empty and the
 * current item is not the plain search screen, it searches only inside the current destination.
 * createTabNavItem wraps each non-empty list and labels it through getTabName. Those labels depend
 * on mTabNames, which loadInBackground refreshes first.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class SearchLoader extends AsyncTaskLoader<SearchLoader.SearchResults> {

    /**
     * Tab label overrides keyed by navigation destination. The map starts empty, so getTabName
     * falls back to the built-in labels until loadInBackground replaces it with a parsed product
     * variable.
     */
    private JsonObject mTabNames = new JsonObject();
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Category type ids to restrict each destination to, keyed by destination. An empty map sends
     * loadInBackground to the single-destination path driven by mNavigationItemAsset instead.
     */
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds;
    private String mSearchQuery;

    public SearchLoader(
            @NonNull Context context,
            @NonNull NavigationItemAsset navigationItemAsset,
            @NonNull HashMap<String, HashSet<Integer>> destinationResourceIds,
            @Nullable String searchQuery) {
        super(context);
        Debug.v("query: %s", searchQuery);

        mNavigationItemAsset = navigationItemAsset;
        mDestinationResourceIds = destinationResourceIds;
        mSearchQuery = searchQuery;
    }

    /**
     * An empty list adds nothing, so destinations without hits get no tab. Otherwise the tab title
     * formats the label with the hit count, e.g. 12 topic hits give search_x_x filled with
     * ("Topics", 12). The tab also keeps the list, its destination, the destination searched from
     * and the query.
     */
    private void createTabNavItem(
            @NonNull Context context,
            @NonNull ArrayList<NavigationItemAsset> navigationItemAssets,
            @NonNull ArrayList<BaseAsset> list,
            @NonNull String navDestination) {
        if (list.size() != 0) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(context.getString(R.string.search_x_x, getTabName(context, navDestination), list.size()));
            navigationItemAsset.setAssets(list);
            navigationItemAsset.setNavigationDestination(navDestination);
            navigationItemAsset.setExtraSource(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setExtraString(mSearchQuery);
            navigationItemAssets.add(navigationItemAsset);
        } else {
            Debug.v("No results for %s", navDestination);
        }
    }

    /**
     * Returns the set stored in mDestinationResourceIds itself, not a copy, so ids that the
     * category loaders add to it stay in the map. A destination without an entry gets a fresh
     * empty set that is not stored.
     */
    private HashSet<Integer> getCategoryTypeIdsForDestination(@NonNull String navigationDestination) {
        HashSet<Integer> categoryTypeIds = mDestinationResourceIds.get(navigationDestination);
        if (categoryTypeIds == null) {
            categoryTypeIds = new HashSet<>();
        }
        return categoryTypeIds;
    }

    /**
     * A string value in mTabNames for the destination wins over the built-in labels. Otherwise
     * each known destination has a fixed resource, and unknown ones fall back to "items". Note
     * that "flashcards" is labelled questions and "terminology" flipcards.
     */
    private String getTabName(@NonNull Context context, @NonNull String navigationDestination) {
        JsonElement element = mTabNames.get(navigationDestination);
        if (element != null && element.isJsonPrimitive()) {
            return element.getAsString();
        }
        switch (navigationDestination) {
            case "attachments":
                return context.getString(R.string.multimedia);
            case "internal_all_categories":
                return context.getString(R.string.categories);
            case "mnemonics":
                return context.getString(R.string.mnemonics);
            case "monographs":
                return context.getString(R.string.monographs);
            case "quizzes":
                return context.getString(R.string.quizzes);
            case "flashcards":
                return context.getString(R.string.questions);
            case "terminology":
                return context.getString(R.string.flipcards);
            case "topics":
                return context.getString(R.string.topics);
            default:
                return context.getString(R.string.items);
        }
    }

    /**
     * Searches monograph categories within the category types registered for "monographs". When
     * the current item is itself a monograph destination, its resource id is added as another type
     * and its extra int becomes the parent filter, e.g. extra int 42 gives the filter "42". Every
     * match is tagged monograph_categories so it opens as that kind of item.
     */
    private ArrayList<CategoryInfo> loadMonographCategories(
            @NonNull ContentResolver contentResolver,
            @NonNull HashSet<Integer> purchasedCategoryIds) {

        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("monographs");
        String parentFilter = null;
        if (NavigationDestination.isMonograph(mNavigationItemAsset.getNavigationDestination())) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            parentFilter = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategories(
                contentResolver,
                categoryTypeIds,
                parentFilter,
                mSearchQuery,
                purchasedCategoryIds,
                false,
                true);
        for (CategoryInfo categoryInfo : categoryInfos) {
            categoryInfo.setNavDestination("monograph_categories");
        }
        return categoryInfos;
    }

    /**
     * Works like loadMonographCategories but for topics, and each match is then passed to
     * setupTopicCategory with the types loaded from topic_categories. That call loads
     * subcategories and totals for every match, so the cost grows with the number of hits.
     */
    private ArrayList<CategoryInfo> loadTopicCategories(
            @NonNull Context context,
            @NonNull HashSet<Integer> purchasedCategoryIds) {

        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("topics");
        String parentFilter = null;
        if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            parentFilter = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        ArrayList<CategoryTypeAsset> categoryTypeAssetsTopics = AssetHelper.loadCategoryTypes(
                context.getContentResolver(),
                "topic_categories",
                "topics",
                "topic");

        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategories(
                context.getContentResolver(),
                categoryTypeIds,
                parentFilter,
                mSearchQuery,
                purchasedCategoryIds,
                false,
                false);
        for (CategoryInfo categoryInfo : categoryInfos) {
            SearchOnlineHelper.setupTopicCategory(
                    context,
                    categoryTypeAssetsTopics,
                    categoryInfo,
                    purchasedCategoryIds);
        }
        return categoryInfos;
    }

    /**
     * Every start forces a full new background load, and nothing from an earlier run is reused
     * here.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public SearchResults loadInBackground() {
        Debug.v();
        long ms = System.currentTimeMillis();

        final Context context = getContext();
        final ContentResolver contentResolver = context.getContentResolver();

        final SearchResults searchResults = new SearchResults();
        final UserAsset activeUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // An empty or missing product variable keeps the current mTabNames. A value that parses to
        // anything other than a JSON object is ignored. Malformed JSON makes
        // JsonParser.parseString throw out of the load.
        String tabNames = AssetHelper.loadProductVar(context, context.getString(R.string.search_tab_names), null);
        if (!TextUtils.isEmpty(tabNames)) {
            JsonElement jsonElement = JsonParser.parseString(tabNames);
            if (jsonElement.isJsonObject()) {
                mTabNames = jsonElement.getAsJsonObject();
            }
        }

        // The list is assigned before either branch, so callers always get a non-null list,
        // possibly empty.
        searchResults.navigationItemAssets = new ArrayList<>();
        if (mDestinationResourceIds.size() != 0) {
            JsonElement searchResultsJsonElement = null;
            // The online set is fetched only when a user is active and shouldSearchOnline finds a
            // destination it supports with the network up. A failed request leaves the element
            // null, so each destination below takes its local branch, and no suggestion is set.
            if (activeUser != null && SearchOnlineHelper.shouldSearchOnline(context, mDestinationResourceIds.keySet())) {
                searchResultsJsonElement = SearchOnlineHelper.getSearchResults(context, activeUser, mSearchQuery);
                if (searchResultsJsonElement != null) {
                    searchResults.suggestion = SearchOnlineHelper.deserializeSuggestion(searchResultsJsonElement);
                }
            }

            // HashMap key order is unspecified, which is why the tabs are sorted afterwards. A
            // destination that no case below matches keeps an empty list and gets no tab.
            for (String navigationDestination : mDestinationResourceIds.keySet()) {
                HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination(navigationDestination);

                ArrayList<BaseAsset> list = new ArrayList<>();
                switch (navigationDestination) {
                    case "attachments": {
                        list.addAll(AssetHelper.searchAttachments(
                                contentResolver,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds));
                        break;
                    }
                    case "flashcards":
                    case "terminology": {
                        list.addAll(AssetHelper.searchFlashcards(
                                contentResolver,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds));
                        break;
                    }
                    // Monograph and topic categories share one tab. The online branch picks the
                    // category types from the named tables. The local branch reads the purchased
                    // category ids once and uses them for both loaders.
                    case "internal_all_categories": {
                        if (searchResultsJsonElement != null) {
                            list.addAll(SearchOnlineHelper.deserializeCategories(
                                    context,
                                    searchResultsJsonElement,
                                    "monograph_categories",
                                    "monograph_category",
                                    "monographs"));
                            list.addAll(SearchOnlineHelper.deserializeCategories(
                                    context,
                                    searchResultsJsonElement,
                                    "topic_categories",
                                    "topics"));
                        } else {
                            HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                            list.addAll(loadMonographCategories(contentResolver, purchasedCategoryIds));
                            list.addAll(loadTopicCategories(context, purchasedCategoryIds));
                        }
                        break;
                    }
                    case "mnemonics": {
                        list.addAll(AssetHelper.searchMnemonics(
                                contentResolver,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds));
                        break;
                    }
                    case "monographs": {
                        if (searchResultsJsonElement != null) {
                            list.addAll(SearchOnlineHelper.deserializeMonographs(context, searchResultsJsonElement));
                        } else {
                            list.addAll(AssetHelper.searchMonographs(
                                    contentResolver,
                                    mSearchQuery,
                                    PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        }
                        break;
                    }
                    // Quizzes are searched as categories of the given types, with no parent
                    // filter.
                    case "quizzes": {
                        list.addAll(AssetHelper.loadCategories(
                                contentResolver,
                                categoryTypeIds,
                                null,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds,
                                false,
                                false));
                        break;
                    }
                    case "topics": {
                        if (searchResultsJsonElement != null) {
                            list.addAll(SearchOnlineHelper.deserializeTopics(context, searchResultsJsonElement));
                        } else {
                            // Passes 0 as the category id, which is the value the
                            // single-destination topic path below treats as "no specific
                            // category".
                            list.addAll(AssetHelper.searchTopics(
                                    contentResolver,
                                    mSearchQuery,
                                    categoryTypeIds,
                                    0,
                                    PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        }
                        break;
                    }
                }

                // Called for every destination, but it adds a tab only when the list is non-empty.
                createTabNavItem(context, searchResults.navigationItemAssets, list, navigationDestination);
            }

            // Tabs with the most results come first.
            Collections.sort(searchResults.navigationItemAssets, new Comparator<NavigationItemAsset>() {

                @Override
                public int compare(NavigationItemAsset lhs, NavigationItemAsset rhs) {
                    // Comparing rhs to lhs sorts the tabs in descending order, e.g. counts 3, 10,
                    // 7 become 10, 7, 3. Collections.sort is stable, so tabs with equal counts
                    // keep their key iteration order.
                    return Integer.compare(rhs.getAssets().size(), lhs.getAssets().size());
                }

            });
        } else if (!"search".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Searches inside the current destination only, producing at most one tab. On the
            // plain "search" destination with an empty map, no tab is built and the list stays
            // empty.
            ArrayList<BaseAsset> list = new ArrayList<>();
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            switch (navigationDestination) {
                case "monograph_categories": {
                    list.addAll(loadMonographCategories(
                            contentResolver,
                            PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds));
                    break;
                }
                // Both destinations search drug names, scoped by the current item's extra int.
                case "monograph_category":
                case "monographs": {
                    list.addAll(AssetHelper.searchMonographsDrugNames(
                            contentResolver,
                            mSearchQuery,
                            mNavigationItemAsset.getExtraInt(),
                            PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                    break;
                }
                case "topic_categories": {
                    list.addAll(loadTopicCategories(
                            context,
                            PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds));
                    break;
                }
                case "topics": {
                    // For topics, the resource id holds the category type id and the extra int
                    // holds the category id.
                    int categoryTypeId = mNavigationItemAsset.getResourceId();
                    int categoryId = mNavigationItemAsset.getExtraInt();
                    // A null or empty query browses instead of searching. A non-zero category id
                    // loads that category's topics; otherwise the type id is used, e.g. extra int
                    // 0 and resource id 5 give loadTopicsForCategoryTypeId with 5.
                    if (TextUtils.isEmpty(mSearchQuery)) {

                        PurchaseOrderHelper.Data dataCategories = PurchaseOrderHelper.getPurchaseCategoryData(context);
                        if (categoryId != 0) {
                            list.addAll(AssetHelper.loadTopicsForCategoryId(context, categoryId, dataCategories));
                        } else {
                            list.addAll(AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeId, dataCategories));
                        }
                    } else {
                        // A type id of 0 leaves the type set null rather than a one-element set.
                        // The double-brace initializer builds an anonymous HashSet subclass
                        // holding the captured id.
                        HashSet<Integer> categoryTypeIds = null;
                        if (categoryTypeId != 0) {
                            categoryTypeIds = new HashSet<Integer>() {
                                {
                                    add(categoryTypeId);
                                }
                            };
                        }
                        list.addAll(AssetHelper.searchTopics(
                                contentResolver,
                                mSearchQuery,
                                categoryTypeIds,
                                categoryId,
                                PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                    }
                    break;
                }
                // Monograph bookmarks come first and topic bookmarks follow, all in a single tab,
                // each filtered by the query and its own purchase data.
                case "bookmarks": {
                    list.addAll(AssetHelper.loadBookmarkedTypesMonograph(context, mSearchQuery, PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                    list.addAll(AssetHelper.loadBookmarkedTypesTopic(context, mSearchQuery, PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                    break;
                }
            }

            createTabNavItem(context, searchResults.navigationItemAssets, list, mNavigationItemAsset.getNavigationDestination());
        }

        Debug.v("time: %sms", System.currentTimeMillis() - ms);
        return searchResults;
    }

    /**
     * Result holder. suggestion is set only from a successful online response with a non-null
     * "suggest" value; otherwise it stays null.
     */
    public static class SearchResults {

        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public String suggestion;
    }
}
