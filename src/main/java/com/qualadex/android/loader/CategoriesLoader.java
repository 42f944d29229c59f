/*
 * Builds, off the main thread, the list a category screen shows: one CategoryInfo per category
 * with answer, rating, saved, quiz and time counts, an optional parent entry first, and unowned
 * categories after a section title. loadInBackground reads the owned category ids and the user's
 * answer and bookmark maps first, because fill and countQuestions look every question up in them.
 * fill then walks each category's whole subtree recursively, counting each category's own
 * questions or assets and adding every child's totals into its parent through add. Selling
 * purchase orders are read lazily into a map that the loader keeps. The two public static methods
 * serve callers that count unviewed topics with a query of their own.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads the categories of a list with their counts: the categories of the navigation item's
 * category type at the top level (its extra int 0), or the subcategories of a category (its
 * extra int, or the parent given) headed by the parent's "All" entry. Each category counts the
 * questions of it and of its subcategories by the active user's answers (right, wrong, by rating,
 * saved, not answered, among all and among those the user owns), its quizzes and the time spent,
 * and the holder totals them.
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {

    private final NavigationItemAsset mNavigationItemAsset;
    @Nullable
    private final CategoryInfo mParentCategoryInfo;
    /**
     * When false, every category goes to the owned list, so no section title is ever added.
     */
    private final boolean mWithSections;

    /**
     * The user's answers, by "flashcard id:category id".
     */
    private final HashMap<String, int[]> mStates = new HashMap<>();
    /**
     * Keys of bookmarked questions, built in the same "flashcard id:category id" form as mStates
     * so the two can be checked with one key.
     */
    private final HashSet<String> mSaved = new HashSet<>();
    /**
     * Replaced at the start of each load; fill reads it to mark categories purchased and to choose
     * which counts also go into the purchased fields.
     */
    private HashSet<Integer> mPurchasedCategoryIds = new HashSet<>();

    /**
     * The purchase order that sells each category (read once a load).
     */
    @Nullable
    private SparseArray<PurchaseOrderAsset> mSellingPurchaseOrders;

    /**
     * @param parentCategoryInfo the category whose subcategories to list, or null for the
     *                           navigation item's extra int.
     * @param withSections       list the categories the user does not own after those owned, under
     *                           a section title.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoryInfo parentCategoryInfo, boolean withSections) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mParentCategoryInfo = parentCategoryInfo;
        mWithSections = withSections;
    }

    @Override
    protected void onStartLoading() {
        // Always reloads on start; no result is cached between starts.
        forceLoad();
    }

    @Override
    public CategoryInfoHolder loadInBackground() {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // A parent id of 0 means the top level; any other id lists that category's children and
        // adds the parent's "All" entry below.
        int parentId = mParentCategoryInfo != null ? mParentCategoryInfo.getId() : mNavigationItemAsset.getExtraInt();
        Debug.v("parent: %d, categoryType: %d", parentId, mNavigationItemAsset.getResourceId());

        // Must be read before fill runs, since fill decides ownership from this set.
        mPurchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
        // Must run before any fill: countQuestions looks every question up in mStates and mSaved,
        // and loadStates clears both so a reload never mixes in earlier answers.
        loadStates(contentResolver);

        ArrayList<CategoryAsset> categories;
        if (parentId == 0) {
            categories = loadChildren(contentResolver, 0);
            HashSet<Integer> categoryTypeIds = getCategoryTypeIds(contentResolver);
            // Top-level rows of other category types are dropped, e.g. with type ids {7}, a root
            // category of type 9 is not listed.
            categories.removeIf(category -> !categoryTypeIds.contains(category.getCategoryTypeId()));
        } else {
            categories = loadChildren(contentResolver, parentId);
        }

        CategoryInfoHolder holder = new CategoryInfoHolder();
        ArrayList<CategoryInfo> owned = new ArrayList<>();
        ArrayList<CategoryInfo> locked = new ArrayList<>();
        for (CategoryAsset category : categories) {
            CategoryInfo categoryInfo = fill(contentResolver, new CategoryInfo(category));
            (categoryInfo.isPurchased() || !mWithSections ? owned : locked).add(categoryInfo);
            // These sums of the listed entries stand only when no parent entry is added below; a
            // parent entry replaces them.
            holder.allCorrectTotal += categoryInfo.correct;
            holder.allIncorrectTotal += categoryInfo.incorrect;
            holder.allTime += categoryInfo.time;
        }

        if (parentId != 0) {
            // A given parent is used as it is (it is already a category asset); otherwise it is
            // read by id, and if none is found there is no "All" entry and the child sums stay.
            CategoryAsset parent = mParentCategoryInfo != null ? mParentCategoryInfo : AssetHelper.loadCategory(contentResolver, parentId, false, false);
            if (parent != null) {
                // The cast holds because fill returns the same object it was given.
                ParentCategoryInfo parentInfo = (ParentCategoryInfo) fill(contentResolver, new ParentCategoryInfo(parent));
                holder.categoryInfoList.add(parentInfo);
                // The parent's counts already include every child and the parent's own questions,
                // so they replace the child sums rather than add to them: own 2 right and children
                // with 3 and 4 give 9, not 7.
                holder.allCorrectTotal = parentInfo.correct;
                holder.allIncorrectTotal = parentInfo.incorrect;
                holder.allTime = parentInfo.time;
            }
        }
        holder.categoryInfoList.addAll(owned);
        if (!locked.isEmpty()) {
            // The section title is only added when at least one category is locked, which needs
            // mWithSections.
            holder.categoryInfoList.add(new CategoriesSection(context.getString(R.string.locked_categories)));
            holder.categoryInfoList.addAll(locked);
        }
        Debug.v("categories: %d", holder.categoryInfoList.size());
        return holder;
    }

    /**
     * @return the types the top level lists: the navigation item's, else those of the question
     * lists.
     */
    @NonNull
    private HashSet<Integer> getCategoryTypeIds(@NonNull ContentResolver contentResolver) {
        HashSet<Integer> ids = new HashSet<>();
        // A non-zero resource id of the navigation item is taken as the one category type to list.
        if (mNavigationItemAsset.getResourceId() != 0) {
            ids.add(mNavigationItemAsset.getResourceId());
        } else {
            // Without one, the types of these four lists are allowed together.
            for (CategoryTypeAsset type : AssetHelper.loadCategoryTypes(contentResolver, "quiz_categories", "quizzes", "flashcard_categories", "term_categories")) {
                ids.add(type.getId());
            }
        }
        return ids;
    }

    @NonNull
    private static ArrayList<CategoryAsset> loadChildren(@NonNull ContentResolver contentResolver, int parentId) {
        ArrayList<CategoryAsset> children = new ArrayList<>();
        // Root categories may store their parent as 0 or as NULL, so both match; other parents are
        // bound as a parameter. Rows come ordered by their number column.
        String selection = parentId == 0 ? "(parent_category_id=0 OR parent_category_id IS NULL)" : "parent_category_id=?";
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, null, selection,
                parentId == 0 ? null : new String[]{String.valueOf(parentId)}, "number ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                children.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return children;
    }

    /**
     * Reads the active user's answers (those not reset) and saved questions.
     */
    private void loadStates(@NonNull ContentResolver contentResolver) {
        mStates.clear();
        mSaved.clear();
        Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[]{"flashcard_states.flashcard_id", "flashcard_states.category_id", "flashcard_states.correct",
                        "flashcard_states.flashcard_status_id", "flashcard_states.time_in_seconds"},
                "(flashcard_states.last_reset_at IS NULL OR flashcard_states.last_reset_at < flashcard_states.mobile_created_at)",
                null, "flashcard_states.mobile_created_at ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // correct: 1 right, 0 wrong, -1 not answered.
                int correct = cursor.isNull(2) ? -1 : cursor.getInt(2);
                // The array holds correct, status id and seconds. Rows come oldest first, so a
                // later answer to the same question in the same category overwrites the earlier
                // one and only the latest counts.
                mStates.put(cursor.getInt(0) + ":" + cursor.getInt(1), new int[]{correct, cursor.getInt(3), cursor.getInt(4)});
            }
            cursor.close();
        }
        // Only undeleted bookmarks of questions made within a category are read; the question id
        // and category id form the same key as the states.
        cursor = contentResolver.query(DatabaseContract.Bookmarks.CONTENT_URI, new String[]{"bookmarkable_id", "context_id"},
                "bookmarkable_type=? AND context_type=? AND deleted=0", new String[]{"Flashcard", "Category"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSaved.add(cursor.getInt(0) + ":" + cursor.getInt(1));
            }
            cursor.close();
        }
    }

    /**
     * Counts the category's questions and those of its subcategories (filled in as its
     * subcategory infos), with the user's state of the category.
     */
    @NonNull
    private CategoryInfo fill(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo categoryInfo) {
        boolean purchased = mPurchasedCategoryIds.contains(categoryInfo.getId());
        categoryInfo.setPurchased(purchased);
        // Only unowned categories look up the purchase order that sells them.
        if (!purchased) {
            categoryInfo.setPurchaseOrder(loadSellingPurchaseOrder(contentResolver, categoryInfo.getId()));
        }
        CategoryState state = AssetHelper.loadCategoryState(contentResolver, categoryInfo.getId());
        if (state != null) {
            categoryInfo.category_state_status_id = state.getCategoryStatusId();
            categoryInfo.category_state_number = state.getNumber();
            categoryInfo.category_state_longest_streak = state.getLongestStreak();
            categoryInfo.longestStreak = state.getLongestStreak();
        }

        // The category's own questions are counted before its children are added, so the purchased
        // copies made in countQuestions hold only its own counts.
        countQuestions(contentResolver, categoryInfo, purchased);

        // Each child is filled recursively with its whole subtree, so one call covers every level
        // below and each level issues its own children query.
        ArrayList<CategoryAsset> children = loadChildren(contentResolver, categoryInfo.getId());
        categoryInfo.hasSubCategories = !children.isEmpty();
        if (children.isEmpty()) {
            // Only a leaf counts as a quiz: a parent's quizTotal is the number of leaves below it,
            // e.g. three leaves with two owned give quizTotal 3 and quizFreeTotal 2.
            categoryInfo.quizTotal = 1;
            categoryInfo.quizFreeTotal = purchased ? 1 : 0;
        }
        for (CategoryAsset child : children) {
            CategoryInfo childInfo = fill(contentResolver, new CategoryInfo(child));
            categoryInfo.subcategoryInfos.add(childInfo);
            // The child's totals, including those of its own children, are added into this
            // category.
            add(categoryInfo, childInfo);
        }
        return categoryInfo;
    }

    /**
     * Counts the questions of the category itself by the user's answers.
     */
    private void countQuestions(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo info, boolean purchased) {
        // A missing destination is treated as empty, which counts questions.
        String destination = mNavigationItemAsset.getNavigationDestination() != null ? mNavigationItemAsset.getNavigationDestination() : "";
        // Only question lists and progress count answered questions; every other destination
        // counts the category's assets instead.
        if (!(destination.isEmpty() || NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)
                || NavigationDestination.isQuiz(destination) || "progress".equals(destination))) {
            countAssets(contentResolver, info, purchased, destination);
            return;
        }
        // Questions without a state take the unanswered status id.
        FlashcardStatus statuses = FlashcardStatus.getInstance(getContext());
        Cursor cursor = contentResolver.query(DatabaseContract.ProductAssociations.CONTENT_URI, new String[]{"asset_id"},
                "asset_type=? AND category_id=? AND visibility=1", new String[]{"V3Flashcard", String.valueOf(info.getId())}, null);
        // With no cursor, the category gets no question counts of its own.
        if (cursor == null) {
            return;
        }
        // A scratch info gathers this category's own counts so they can be copied into the
        // purchased fields before being added to the category.
        CategoryInfo own = new CategoryInfo(new CategoryAsset());
        while (cursor.moveToNext()) {
            // A state or bookmark of the same question under another category has a different key
            // and is not counted here.
            String key = cursor.getInt(0) + ":" + info.getId();
            int[] state = mStates.get(key);
            boolean saved = mSaved.contains(key);
            int correct = state != null ? state[0] : -1;
            int status = state != null ? state[1] : statuses.unanswered;
            own.correct += correct == 1 ? 1 : 0;
            own.incorrect += correct == 0 ? 1 : 0;
            own.red += status == statuses.red ? 1 : 0;
            own.yellow += status == statuses.yellow ? 1 : 0;
            own.green += status == statuses.green ? 1 : 0;
            // A question counts as unanswered only when it has no answer and no red, yellow or
            // green rating.
            own.unansweredTotal += correct == -1 && status != statuses.red && status != statuses.yellow && status != statuses.green ? 1 : 0;
            // Time counts only for answered questions.
            own.time += state != null && correct != -1 ? state[2] : 0;
            if (saved) {
                own.saved++;
                own.savedCorrect += correct == 1 ? 1 : 0;
                own.savedIncorrect += correct == 0 ? 1 : 0;
                own.savedRed += status == statuses.red ? 1 : 0;
                own.savedYellow += status == statuses.yellow ? 1 : 0;
                own.savedGreen += status == statuses.green ? 1 : 0;
            }
        }
        cursor.close();
        // An owned category's own counts also go to the purchased fields; for an unowned one these
        // stay 0.
        if (purchased) {
            own.unansweredPurchased = own.unansweredTotal;
            own.correctPurchased = own.correct;
            own.incorrectPurchased = own.incorrect;
            own.redPurchased = own.red;
            own.yellowPurchased = own.yellow;
            own.greenPurchased = own.green;
            own.savedPurchased = own.saved;
        }
        add(info, own);
    }

    /**
     * Counts the assets of the category itself that other lists open (mnemonics, web pages,
     * attachments, learning modules, topics): all of them, and those the user owns.
     */
    private static void countAssets(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo info, boolean purchased, @NonNull String destination) {
        // Attachments, learning modules and topics are counted from product associations by asset
        // type; mnemonics and web pages have their own join tables that need only the category id.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI;
        String selection = "asset_type=? AND category_id=? AND visibility=1";
        String assetType;
        if (NavigationDestination.isMnemonic(destination)) {
            uri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
            selection = "category_id=?";
            assetType = null;
        } else if (NavigationDestination.isWebPage(destination)) {
            uri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
            selection = "category_id=?";
            assetType = null;
        } else if (NavigationDestination.isAttachment(destination)) {
            assetType = "Attachment";
        } else if (NavigationDestination.isLearningModule(destination)) {
            assetType = "LearningModule";
        } else {
            // Any destination not matched above counts topics.
            assetType = "Topic";
        }
        // The arguments follow the selection chosen: type and id for product associations, id
        // alone for the join tables.
        String[] selectionArgs = assetType != null ? new String[]{assetType, String.valueOf(info.getId())} : new String[]{String.valueOf(info.getId())};
        Cursor cursor = contentResolver.query(uri, new String[]{"COUNT(*)"}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // All assets count as unanswered; they count as owned too only when the category
                // is purchased.
                info.unansweredTotal += cursor.getInt(0);
                info.unansweredPurchased += purchased ? cursor.getInt(0) : 0;
            }
            cursor.close();
        }
    }

    /**
     * Adds every count of part into total, including quiz counts and time, which is how child
     * totals reach their parents.
     */
    private static void add(@NonNull CategoryInfo total, @NonNull CategoryInfo part) {
        total.correct += part.correct;
        total.incorrect += part.incorrect;
        total.red += part.red;
        total.yellow += part.yellow;
        total.green += part.green;
        total.unansweredTotal += part.unansweredTotal;
        total.unansweredPurchased += part.unansweredPurchased;
        total.correctPurchased += part.correctPurchased;
        total.incorrectPurchased += part.incorrectPurchased;
        total.redPurchased += part.redPurchased;
        total.yellowPurchased += part.yellowPurchased;
        total.greenPurchased += part.greenPurchased;
        total.saved += part.saved;
        total.savedPurchased += part.savedPurchased;
        total.savedCorrect += part.savedCorrect;
        total.savedIncorrect += part.savedIncorrect;
        total.savedRed += part.savedRed;
        total.savedYellow += part.savedYellow;
        total.savedGreen += part.savedGreen;
        total.quizTotal += part.quizTotal;
        total.quizFreeTotal += part.quizFreeTotal;
        total.time += part.time;
    }

    /**
     * @return the first purchase order that sells the category, or null.
     */
    @Nullable
    private PurchaseOrderAsset loadSellingPurchaseOrder(@NonNull ContentResolver contentResolver, int categoryId) {
        // The map is built on the first call and kept in the field, so every later category is
        // answered from it without new queries.
        if (mSellingPurchaseOrders == null) {
            mSellingPurchaseOrders = new SparseArray<>();
            for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrders(contentResolver)) {
                Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrder.getId())),
                        new String[]{"category_id"}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // A category sold by several purchase orders keeps the first order listed.
                        if (mSellingPurchaseOrders.get(cursor.getInt(0)) == null) {
                            mSellingPurchaseOrders.put(cursor.getInt(0), purchaseOrder);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return mSellingPurchaseOrders.get(categoryId);
    }

    /**
     * Builds the conditions that select the unviewed topics of a category's subcategories (and of
     * the category itself when it is the top level) from a query of topic product associations:
     * the first among the categories the user owns, the second among all of them. The category ids
     * are numbers, so they are written into the conditions.
     *
     * @return the two conditions, owned first.
     */
    @NonNull
    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo categoryInfo, @NonNull ArrayList<CategoryInfo> subcategoryInfos, boolean isTopLevel) {
        StringBuilder purchased = new StringBuilder();
        StringBuilder all = new StringBuilder();
        ArrayList<CategoryInfo> categories = new ArrayList<>(subcategoryInfos);
        if (isTopLevel) {
            // The top-level category itself leads the list of ids.
            categories.add(0, categoryInfo);
        }
        // Ids are collected into both lists, and into the owned one only when purchased: with
        // category 3 owned, 4 not and 5 owned, the conditions use "3,5" and "3,4,5".
        for (CategoryInfo category : categories) {
            append(all, category.getId());
            if (category.isPurchased()) {
                append(purchased, category.getId());
            }
        }
        return new String[]{
                "categories.id IN (" + purchased + ") AND topic_states._id IS NULL",
                "categories.id IN (" + all + ") AND topic_states._id IS NULL",
        };
    }

    /**
     * Adds the id with a comma before it unless it is the first, e.g. 3 then 5 give "3,5".
     */
    private static void append(@NonNull StringBuilder ids, int id) {
        if (ids.length() > 0) {
            ids.append(',');
        }
        ids.append(id);
    }

    /**
     * @return how many distinct topics the query of topic product associations gives under the
     * condition.
     */
    public static int getCategoryInfo(@NonNull Context context, @NonNull Uri uri, @Nullable String selection) {
        // Gives 0 when the query returns no cursor or no row.
        int count = 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"COUNT(DISTINCT topics.id)"}, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
