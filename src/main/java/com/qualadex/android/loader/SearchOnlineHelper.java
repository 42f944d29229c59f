/*
 * Supports the online search path. getSearchResults fetches the search JSON synchronously for the
 * active user. The deserialize methods turn that JSON into a SparseIntArray through
 * ResponseSearchAssetDeserializer, keyed by asset kind, and load the matching local assets through
 * the ...WithOrder loaders with the purchase data. setupTopicCategory fills in a topic category's
 * type, subcategories, purchase flags and totals, whether the category came from online or local
 * results. shouldSearchOnline decides whether the online fetch is attempted at all.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.ResponseSearchAssetDeserializer;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class SearchOnlineHelper {

    /**
     * The table names do two jobs: they choose the category types whose ids restrict the results,
     * and they choose the post-processing. monograph_categories tags each result, and
     * topic_categories runs setupTopicCategory. Passing both runs both, and the topic setup then
     * overwrites the tag with topic_categories.
     */
    public static ArrayList<CategoryInfo> deserializeCategories(
            @NonNull Context context,
            @Nullable JsonElement jsonElement,
            @NonNull String... categoryTypeTables) {
        PurchaseOrderHelper.Data dataCategories = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // The anonymous TypeToken subclass captures the SparseIntArray type, so Gson uses the
        // registered deserializer for it instead of reflection.
        Type type = new TypeToken<SparseIntArray>() {
        }.getType();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(
                type,
                new ResponseSearchAssetDeserializer(
                        "category"));
        Gson gson = gsonBuilder.create();

        SparseIntArray sparseIntArray = gson.fromJson(jsonElement, type);
        ArrayList<CategoryTypeAsset> categoryTypeAssets = AssetHelper.loadCategoryTypes(
                context.getContentResolver(),
                categoryTypeTables);

        HashSet<Integer> categoryTypeIds = new HashSet<>();
        for (CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
            categoryTypeIds.add(categoryTypeAsset.getId());
        }

        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategoriesWithOrder(
                context,
                sparseIntArray,
                categoryTypeIds,
                dataCategories.purchasedCategoryIds);
        for (CategoryInfo categoryInfo : categoryInfos) {
            if (ArrayUtils.contains(categoryTypeTables, "monograph_categories")) {
                categoryInfo.setNavDestination("monograph_categories");
            }
            if (ArrayUtils.contains(categoryTypeTables, "topic_categories")) {
                setupTopicCategory(context, categoryTypeAssets, categoryInfo, dataCategories.purchasedCategoryIds);
            }
        }
        return categoryInfos;
    }

    /**
     * Uses the same steps as deserializeCategories with the "monograph" kind. Results are loaded
     * from the local provider and filtered by purchased monograph ids.
     */
    public static ArrayList<MonographAsset> deserializeMonographs(
            @NonNull Context context,
            @Nullable JsonElement jsonElement) {
        PurchaseOrderHelper.Data dataMonographs = PurchaseOrderHelper.getPurchaseMonographData(context);

        Type type = new TypeToken<SparseIntArray>() {
        }.getType();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(
                type,
                new ResponseSearchAssetDeserializer(
                        "monograph"));
        Gson gson = gsonBuilder.create();

        SparseIntArray sparseIntArray = gson.fromJson(jsonElement, type);
        return AssetHelper.loadMonographsWithOrder(context.getContentResolver(), sparseIntArray, dataMonographs.purchasedMonographIds);
    }

    /**
     * Returns null when the response is not a JSON object or when its "suggest" value is JSON
     * null.
     */
    public static String deserializeSuggestion(@NonNull JsonElement jsonElement) {
        if (jsonElement.isJsonObject()) {
            JsonElement suggest = jsonElement.getAsJsonObject().get("suggest");
            if (!suggest.isJsonNull()) {
                return suggest.getAsString();
            }
        }
        return null;
    }

    /**
     * Uses the same steps as deserializeMonographs, with the "topic" kind and purchased topic ids.
     */
    public static ArrayList<TopicAsset> deserializeTopics(
            @NonNull Context context,
            @Nullable JsonElement jsonElement) {
        PurchaseOrderHelper.Data dataTopics = PurchaseOrderHelper.getPurchaseTopicData(context);

        Type type = new TypeToken<SparseIntArray>() {
        }.getType();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(
                type,
                new ResponseSearchAssetDeserializer(
                        "topic"));
        Gson gson = gsonBuilder.create();

        SparseIntArray sparseIntArray = gson.fromJson(jsonElement, type);
        return AssetHelper.loadTopicsWithOrder(context.getContentResolver(), sparseIntArray, dataTopics.purchasedTopicIds);
    }

    @Nullable
    @WorkerThread
    public static JsonElement getSearchResults(
            @NonNull Context context,
            @NonNull UserAsset userAsset,
            @NonNull String query) {
        Debug.v("query: %s", query);
        Response response = new NetworkClient.Builder(context)
                .setUrl("https://api.example/api/v3/searches?q=" + Uri.encode(query) + "&show_subtopics=true")
                .setUserAsset(userAsset)
                .buildAndRunSynchronously();

        JsonElement jsonElement = null;
        if (response.successful) {
            jsonElement = JsonParser.parseString(response.content);
        }

        return jsonElement;
    }

    private static void loadCategoryTotals(
            @NonNull Context context,
            @NonNull CategoryInfo categoryInfo,
            @NonNull ArrayList<CategoryInfo> subcategoryInfos,
            boolean isTopLevel) {
        // Totals are queried in chunks of at most 70 subcategories.
        int subcategoryInfosLength = subcategoryInfos.size();
        // The remainder is handled first by a recursive call with isTopLevel false, and then this
        // call queries its own first 70. Each call assigns the same two fields on categoryInfo.
        // For example, 150 subcategories run as 10, then the next 70, then the first 70 last.
        if (subcategoryInfosLength > 70) {
            ArrayList<CategoryInfo> subcategoryInfosRemainder = new ArrayList<>(subcategoryInfos.subList(70, subcategoryInfosLength));
            loadCategoryTotals(
                    context,
                    categoryInfo,
                    subcategoryInfosRemainder,
                    false);

            subcategoryInfos = new ArrayList<>(subcategoryInfos.subList(0, 70));
        }

        // The helper returns two selections: index 0 is used for the purchased count and index 1
        // for the total.
        String[] topicWhereClauseSelectionArgs = CategoriesLoader.buildCategoryInfoSelections(
                categoryInfo,
                subcategoryInfos,
                isTopLevel);

        categoryInfo.unansweredPurchased = CategoriesLoader.getCategoryInfo(
                context,
                DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS,
                topicWhereClauseSelectionArgs[0]);
        categoryInfo.unansweredTotal = CategoriesLoader.getCategoryInfo(
                context,
                DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS,
                topicWhereClauseSelectionArgs[1]);
    }

    static void setupTopicCategory(
            @NonNull Context context,
            @NonNull ArrayList<CategoryTypeAsset> categoryTypeAssets,
            @NonNull CategoryInfo categoryInfo,
            @NonNull HashSet<Integer> purchasedCategoryIds) {
        // The tag is set unconditionally, which replaces any monograph_categories tag set earlier.
        categoryInfo.setNavDestination("topic_categories");
        // The first type with a matching id is attached. If none matches, the category type is
        // left as it was.
        for (CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
            if (categoryTypeAsset.getId() == categoryInfo.getCategoryTypeId()) {
                categoryInfo.setCategoryType(categoryTypeAsset);
                break;
            }
        }

        ArrayList<CategoryInfo> subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(
                context.getContentResolver(),
                categoryInfo,
                false);
        categoryInfo.subcategoryInfos = subcategoryInfos;

        // Purchase flags are set only on the loaded subcategories, not on the category itself.
        for (CategoryInfo subcategoryInfo : subcategoryInfos) {
            subcategoryInfo.setPurchased(purchasedCategoryIds.contains(subcategoryInfo.getId()));
        }

        loadCategoryTotals(context, categoryInfo, categoryInfo.subcategoryInfos, true);
    }

    /**
     * Returns true only when the network is available and at least one destination is
     * internal_all_categories, monographs or topics. Other destinations alone return false.
     * Network state is checked once, before the loop.
     */
    static boolean shouldSearchOnline(
            @NonNull Context context,
            @NonNull Set<String> navigationDestinations) {
        boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
        for (String navigationDestination : navigationDestinations) {
            switch (navigationDestination) {
                case "internal_all_categories":
                case "monographs":
                case "topics": {
                    return isNetworkAvailable;
                }
            }
        }
        return false;
    }
}
