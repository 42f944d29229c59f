package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Loads and saves assets and states through the database provider.
 */
public final class AssetHelper {

    private AssetHelper() {
    }

    /**
     * Reads a yes/no product variable, the value of the first variable of the type with the given
     * key.
     *
     * @return whether the value is "true" (in any case), or the default when there is none.
     */
    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        Debug.v("key: %s", key);
        boolean value = defaultValue;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[]{"product_vars.value"}, null, null, "product_vars.id ASC");
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = Boolean.parseBoolean(cursor.getString(0));
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Reads a text product variable, the value of the first variable of the type with the given
     * key.
     *
     * @return the value, or the default when there is none.
     */
    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        Debug.v("key: %s", key);
        String value = defaultValue;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[]{"product_vars.value"}, null, null, "product_vars.id ASC");
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    // ---------------------------------------------------------------------------------------------
    // Users
    // ---------------------------------------------------------------------------------------------

    /**
     * @return the stored user of that id, or null (also for the id 0 of "no user").
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        if (userId <= 0) {
            return null;
        }
        List<UserAsset> users = load(context.getContentResolver(), DatabaseContract.User.buildUserUri(String.valueOf(userId)), null, null, null, UserAsset::new);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Stores the user, replacing the stored copy.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v(user);
        context.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, user.getContentValues());
    }

    /**
     * @return the longest streak of right answers in the user's states, 0 when none is stored.
     */
    public static int getLongestStreak(@NonNull Context context, @NonNull UserAsset user) {
        int longestStreak = 0;
        Cursor cursor = context.getContentResolver().query(forUser(DatabaseContract.UserStates.CONTENT_URI, user), new String[]{"MAX(longest_streak)"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                longestStreak = cursor.getInt(0);
            }
            cursor.close();
        }
        return longestStreak;
    }

    // ---------------------------------------------------------------------------------------------
    // States of the user
    // ---------------------------------------------------------------------------------------------

    /**
     * Stores a state of the active user: a state with a local id replaces its row, one without
     * gets a new row. A user quiz's flashcards are stored with it.
     */
    public static void saveState(@NonNull Context context, @NonNull BaseState state) {
        Debug.v(state);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = state.getContentValues();
        if (state.getId() != 0) {
            values.put("_id", state.getId());
        }
        contentResolver.insert(state.getDatabaseUri(), values);
        if (state instanceof UserQuizAsset) {
            String userQuizId = String.valueOf(state.getId());
            contentResolver.delete(DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, "user_quiz_id=?", new String[]{userQuizId});
            for (int flashcardId : ((UserQuizAsset) state).getFlashcardIds()) {
                ContentValues link = new ContentValues();
                link.put("user_quiz_id", userQuizId);
                link.put("flashcard_id", flashcardId);
                contentResolver.insert(DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, link);
            }
        }
    }

    /**
     * Stores an entry of the user's profile.
     */
    public static void saveState(@NonNull Context context, @NonNull UserAsset user, @NonNull UserProfileStateEntry entry) {
        context.getContentResolver().insert(forUser(DatabaseContract.UserProfileStateEntries.CONTENT_URI, user), entry.getContentValues());
    }

    @NonNull
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.PurchaseReceipts.CONTENT_URI, user), null, unsynced("purchase_receipts", unsyncedOnly), null, PurchaseReceiptAsset::new);
    }

    /**
     * @param unsyncedOnly  only the states the server does not have yet.
     * @param withImageOnly only the states that have an image (a drawing of the user).
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly, boolean withImageOnly) {
        String selection = unsynced("flashcard_states", unsyncedOnly);
        if (withImageOnly) {
            selection = and(selection, "flashcard_states.image_id>0");
        }
        return load(contentResolver, forUser(DatabaseContract.FlashcardStates.CONTENT_URI, user), flashcardStateProjection(), selection, null, FlashcardState::new);
    }

    /**
     * @return the states of the user that have a drawing kept on the device and that a reset of
     * the states made up to that time (milliseconds; 0 for all) removes.
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStatesWithLocalImagesToReset(@NonNull ContentResolver contentResolver, @Nullable String user, long mobileCreatedAt) {
        Uri uri = user == null ? DatabaseContract.FlashcardStates.CONTENT_URI : DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, user);
        String selection = "(flashcard_states.image_to_upload=1 OR flashcard_states.image_id>0)";
        String[] selectionArgs = null;
        if (mobileCreatedAt > 0) {
            selection += " AND flashcard_states.mobile_created_at<=?";
            selectionArgs = new String[]{String.valueOf(mobileCreatedAt)};
        }
        return load(contentResolver, uri, flashcardStateProjection(), selection, selectionArgs, FlashcardState::new);
    }

    @NonNull
    private static String[] flashcardStateProjection() {
        String[] projection = Arrays.copyOf(FlashcardState.PROJECTION, FlashcardState.PROJECTION.length + 1);
        projection[projection.length - 1] = "flashcard_states.synced";
        return projection;
    }

    @NonNull
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        String[] projection = {"category_states._id", "category_states.category_id", "category_states.category_status_id", "category_states.number",
                "category_states.longest_streak", "category_states.mobile_created_at", "category_states.synced"};
        return load(contentResolver, forUser(DatabaseContract.CategoryStates.CONTENT_URI, user), projection, unsynced("category_states", unsyncedOnly), null, CategoryState::new);
    }

    @NonNull
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.UserStates.CONTENT_URI, user), null, unsynced("user_states", unsyncedOnly), null, UserState::new);
    }

    @NonNull
    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.Bookmarks.CONTENT_URI, user), null, unsynced("bookmarks", unsyncedOnly), null, BookmarkState::new);
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.Highlights.CONTENT_URI, user), null, unsynced("highlights", unsyncedOnly), null, HighlightState::new);
    }

    @NonNull
    public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.Notes.CONTENT_URI, user), null, unsynced("notes", unsyncedOnly), null, NoteState::new);
    }

    @NonNull
    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.TopicStates.CONTENT_URI, user), null, unsynced("topic_states", unsyncedOnly), null, TopicState::new);
    }

    @NonNull
    public static ArrayList<AssetAssociationState> loadAssetAssociationStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        return load(contentResolver, forUser(DatabaseContract.AssetAssociationStates.CONTENT_URI, user), null, unsynced("asset_association_states", unsyncedOnly), null, AssetAssociationState::new);
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context, @NonNull UserAsset user, boolean unsyncedOnly) {
        String[] projection = {"user_profile_states._id", "user_profile_states.key", "user_profile_states.value", "user_profile_states.synced"};
        return load(context.getContentResolver(), forUser(DatabaseContract.UserProfileStateEntries.CONTENT_URI, user), projection, unsynced("user_profile_states", unsyncedOnly), null, UserProfileStateEntry::new);
    }

    /**
     * @return the user's quizzes the server does not have yet, with their flashcard ids.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver contentResolver, @NonNull UserAsset user) {
        return withFlashcardIds(contentResolver, load(contentResolver, forUser(DatabaseContract.UserQuiz.buildUserQuizzesUnsyncedUri(), user), null, null, null, UserQuizAsset::new));
    }

    /**
     * @return the user's quizzes deleted on the device.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver, @NonNull UserAsset user) {
        return load(contentResolver, forUser(DatabaseContract.UserQuiz.buildUserQuizzesDeletedUri(), user), null, null, null, UserQuizAsset::new);
    }

    /**
     * @param withFlashcards also load each quiz's flashcards.
     * @return the active user's quizzes that are not deleted (joined with their category's state).
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean withFlashcards) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<UserQuizAsset> quizzes = withFlashcardIds(contentResolver,
                load(contentResolver, DatabaseContract.UserQuiz.buildUserQuizzesCategoryStatesUri(), new String[]{"user_quizzes.*"}, null, null, UserQuizAsset::new));
        if (withFlashcards) {
            for (UserQuizAsset quiz : quizzes) {
                quiz.setFlashcardAssets(load(contentResolver, DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(String.valueOf(quiz.getId())),
                        new String[]{"flashcards.id", "flashcards.case_id", "flashcards.question_type", "flashcards.question", "flashcards.rationale"}, "flashcards.id IS NOT NULL", null, FlashcardAsset::new));
            }
        }
        return quizzes;
    }

    @NonNull
    private static ArrayList<UserQuizAsset> withFlashcardIds(@NonNull ContentResolver contentResolver, @NonNull ArrayList<UserQuizAsset> quizzes) {
        for (UserQuizAsset quiz : quizzes) {
            Cursor cursor = contentResolver.query(DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, new String[]{"flashcard_id"}, "user_quiz_id=?", new String[]{String.valueOf(quiz.getId())}, "rowid ASC");
            if (cursor != null) {
                int[] flashcardIds = new int[cursor.getCount()];
                for (int i = 0; cursor.moveToNext(); i++) {
                    flashcardIds[i] = cursor.getInt(0);
                }
                quiz.setFlashcardIds(flashcardIds);
                cursor.close();
            }
        }
        return quizzes;
    }

    // ---------------------------------------------------------------------------------------------
    // Purchases
    // ---------------------------------------------------------------------------------------------

    /**
     * @param user             whose orders (the active user when null).
     * @param type             name of the purchase order type, or null for all.
     * @param includeTrial     also orders held by a trial receipt.
     * @param includeExpired   also orders whose receipt has expired.
     * @param excludeFree      leave out free orders.
     * @param classificationOnly only orders offered to the user's classification.
     * @param latestReceiptOnly each order once, with its receipt that expires last.
     * @return the orders the user holds a receipt for, each with that receipt.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @Nullable String type, boolean includeTrial, boolean includeExpired, boolean excludeFree, boolean classificationOnly, boolean latestReceiptOnly) {
        Uri uri = includeExpired ? DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_INCLUDE_EXPIRED : DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED;
        if (user != null) {
            uri = forUser(uri, user);
        }
        String selection = includeTrial ? null : "purchase_receipts.trial_mode=0";
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (type != null) {
            selection = and(selection, "purchase_order_types.name=?");
            selectionArgs.add(type);
        }
        if (excludeFree) {
            selection = and(selection, "purchase_orders.free=0");
        }
        if (classificationOnly) {
            selection = and(selection, "IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=purchase_receipts.user_id)");
        }
        ArrayList<PurchaseOrderAsset> orders = load(contentResolver, uri, purchaseOrderReceiptProjection(), selection, selectionArgs.toArray(new String[0]), PurchaseOrderAsset::new);
        if (latestReceiptOnly) {
            LinkedHashMap<Integer, PurchaseOrderAsset> latest = new LinkedHashMap<>();
            for (PurchaseOrderAsset order : orders) {
                PurchaseOrderAsset kept = latest.get(order.getId());
                if (kept == null || kept.getPurchaseReceipt().getExpiresAt() < order.getPurchaseReceipt().getExpiresAt()) {
                    latest.put(order.getId(), order);
                }
            }
            orders = new ArrayList<>(latest.values());
        }
        return orders;
    }

    @NonNull
    private static String[] purchaseOrderReceiptProjection() {
        String[] projection = Arrays.copyOf(PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT.length + 3);
        projection[projection.length - 3] = "purchase_orders.upgrade_image_url";
        projection[projection.length - 2] = "purchase_order_types.name AS purchase_order_type_name";
        projection[projection.length - 1] = "purchase_receipts.purchase_order_id";
        return projection;
    }

    @NonNull
    private static String[] purchaseOrderProjection() {
        String[] projection = Arrays.copyOf(PurchaseOrderAsset.PROJECTION, PurchaseOrderAsset.PROJECTION.length + 2);
        projection[projection.length - 2] = "purchase_orders.upgrade_image_url";
        projection[projection.length - 1] = "purchase_order_types.name AS purchase_order_type_name";
        return projection;
    }

    /**
     * @return the orders offered to the active user's classification.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, purchaseOrderProjection(), null, null, PurchaseOrderAsset::new);
    }

    /**
     * @return the orders of the type offered to the active user's classification.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull String type) {
        return load(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, purchaseOrderProjection(), "purchase_order_types.name=?", new String[]{type}, PurchaseOrderAsset::new);
    }

    /**
     * @param current       the order the user has now, which is left out.
     * @param includeFree   also free orders.
     * @param includeOwned  also orders the user holds an active receipt for.
     * @return the orders of the type offered to the active user that the user can move to.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @NonNull String type, @NonNull PurchaseOrderAsset current, boolean includeFree, boolean includeOwned) {
        HashSet<Integer> owned = new HashSet<>();
        if (!includeOwned) {
            for (PurchaseOrderAsset order : loadPurchaseOrdersOwned(contentResolver, null, type, true, false, false, false, false)) {
                owned.add(order.getId());
            }
        }
        ArrayList<PurchaseOrderAsset> available = new ArrayList<>();
        for (PurchaseOrderAsset order : loadAllPurchaseOrders(contentResolver, type)) {
            if (order.getId() != current.getId() && (includeFree || !order.isFree()) && !owned.contains(order.getId())) {
                available.add(order);
            }
        }
        return available;
    }

    // ---------------------------------------------------------------------------------------------
    // Content
    // ---------------------------------------------------------------------------------------------

    /**
     * @return the stored app record of that id, or null before it is synced.
     */
    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver, int id) {
        String[] projection = {"app.id", "app.name", "app.theme_id", "app.purchase_order_type_id", "app.default_trial_duration", "app.last_forced_mobile_data_reset_at"};
        List<AppAsset> apps = load(contentResolver, DatabaseContract.App.CONTENT_URI, projection, "app.id=?", new String[]{String.valueOf(id)}, AppAsset::new);
        return apps.isEmpty() ? null : apps.get(0);
    }

    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.Images.CONTENT_URI, null, null, null, ImageAsset::new);
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachments(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.Attachments.CONTENT_URI, null, null, null, AttachmentAsset::new);
    }

    /**
     * @return the categories the active user can see (published ones, or all for a previewer).
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.Categories.CONTENT_URI, null, null, null, CategoryAsset::new);
    }

    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver contentResolver, @NonNull String name) {
        List<NavigationGroupAsset> groups = load(contentResolver, DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[]{name}, NavigationGroupAsset::new);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * @param excludedIds items to leave out, or null.
     * @return the items of the navigation group, in their order.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull ContentResolver contentResolver, int navigationGroupId, @Nullable List<Integer> excludedIds) {
        ArrayList<NavigationItemAsset> items = load(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_group_id=?", new String[]{String.valueOf(navigationGroupId)}, NavigationItemAsset::new, "sort_order ASC");
        if (excludedIds != null) {
            items.removeIf(item -> excludedIds.contains(item.getId()));
        }
        return items;
    }

    /**
     * @param navigationDestinations the destinations the category types open (e.g. "topic_categories").
     */
    @NonNull
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver, @NonNull String... navigationDestinations) {
        return load(contentResolver, DatabaseContract.CategoryTypes.CONTENT_URI_NAVIGATION_DESTINATION, null,
                "navigation_destination IN (" + placeholders(navigationDestinations.length) + ")", navigationDestinations, CategoryTypeAsset::new);
    }

    /**
     * @param order         category id to its rank.
     * @param categoryTypeIds the types the categories must be of.
     * @param purchasedCategoryIds the categories the user owns.
     * @return the categories of the ids (those the active user can see), by rank, with whether
     * the user owns them.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, @Nullable SparseIntArray order, @NonNull HashSet<Integer> categoryTypeIds, @NonNull HashSet<Integer> purchasedCategoryIds) {
        if (order == null || order.size() == 0 || categoryTypeIds.isEmpty()) {
            return new ArrayList<>();
        }
        String[] args = concat(keys(order), strings(categoryTypeIds));
        ArrayList<CategoryInfo> categories = load(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI, null,
                "id IN (" + placeholders(order.size()) + ") AND category_type_id IN (" + placeholders(categoryTypeIds.size()) + ")", args, CategoryInfo::new);
        categories.sort(Comparator.comparingInt(category -> order.get(category.getId())));
        for (CategoryInfo category : categories) {
            category.setPurchased(purchasedCategoryIds.contains(category.getId()));
        }
        return categories;
    }

    /**
     * @return the topics of the ids, by rank, with whether the user owns them.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver contentResolver, @Nullable SparseIntArray order, @NonNull HashSet<Integer> purchasedTopicIds) {
        if (order == null || order.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<TopicAsset> topics = load(contentResolver, DatabaseContract.Topics.CONTENT_URI, null, "id IN (" + placeholders(order.size()) + ")", keys(order), TopicAsset::new);
        topics.sort(Comparator.comparingInt(topic -> order.get(topic.getId())));
        for (TopicAsset topic : topics) {
            topic.setPurchased(purchasedTopicIds.contains(topic.getId()));
        }
        return topics;
    }

    /**
     * @return the monographs of the ids, by rank, with whether the user owns them.
     */
    @NonNull
    public static ArrayList<MonographAsset> loadMonographsWithOrder(@NonNull ContentResolver contentResolver, @Nullable SparseIntArray order, @NonNull HashSet<Integer> purchasedMonographIds) {
        if (order == null || order.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<MonographAsset> monographs = load(contentResolver, DatabaseContract.Monographs.CONTENT_URI, null, "id IN (" + placeholders(order.size()) + ")", keys(order), MonographAsset::new);
        monographs.sort(Comparator.comparingInt(monograph -> order.get(monograph.getId())));
        for (MonographAsset monograph : monographs) {
            monograph.setPurchased(purchasedMonographIds.contains(monograph.getId()));
        }
        return monographs;
    }

    /**
     * @param leavesOnly only the subcategories that have none of their own.
     * @return the category's subcategories at every depth (those the active user can see), each
     * level in the order of their numbers.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo category, boolean leavesOnly) {
        ArrayList<CategoryInfo> subcategories = new ArrayList<>();
        for (CategoryInfo child : load(contentResolver, DatabaseContract.Categories.CONTENT_URI, null, "parent_category_id=?", new String[]{String.valueOf(category.getId())}, CategoryInfo::new, "number ASC")) {
            ArrayList<CategoryInfo> descendants = loadCategorySubcategoriesRecursive(contentResolver, child, leavesOnly);
            if (!leavesOnly || descendants.isEmpty()) {
                subcategories.add(child);
            }
            subcategories.addAll(descendants);
        }
        return subcategories;
    }

    // ---------------------------------------------------------------------------------------------
    // Sync history
    // ---------------------------------------------------------------------------------------------

    /**
     * @return for each class (in the given order), when its content was last synced.
     */
    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver contentResolver, @NonNull List<Class<? extends Syncable>> assetClasses) {
        ArrayList<SyncHistoryItem> items = new ArrayList<>();
        for (Class<? extends Syncable> assetClass : assetClasses) {
            items.add(loadSyncHistoryItem(contentResolver, assetClass));
        }
        return items;
    }

    /**
     * @return when the class's content was last synced (an item of time 0 when never).
     */
    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver contentResolver, @NonNull Class<?> assetClass) {
        String assetUri = assetClass.getSimpleName();
        List<SyncHistoryItem> items = load(contentResolver, DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetUri), null, null, null, SyncHistoryItem::new);
        return items.isEmpty() ? new SyncHistoryItem(assetUri) : items.get(0);
    }

    // ---------------------------------------------------------------------------------------------
    // Query helpers
    // ---------------------------------------------------------------------------------------------

    @NonNull
    private static <T> ArrayList<T> load(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @NonNull Function<Cursor, T> reader) {
        return load(contentResolver, uri, projection, selection, selectionArgs, reader, null);
    }

    /**
     * @return a row read by the reader for each row of the query.
     */
    @NonNull
    private static <T> ArrayList<T> load(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @NonNull Function<Cursor, T> reader, @Nullable String sortOrder) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rows.add(reader.apply(cursor));
            }
            cursor.close();
        }
        return rows;
    }

    @NonNull
    private static Uri forUser(@NonNull Uri uri, @NonNull UserAsset user) {
        return DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
    }

    @Nullable
    private static String unsynced(@NonNull String table, boolean unsyncedOnly) {
        return unsyncedOnly ? table + ".synced=0" : null;
    }

    @NonNull
    private static String and(@Nullable String selection, @NonNull String condition) {
        return selection == null ? condition : selection + " AND " + condition;
    }

    @NonNull
    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    @NonNull
    private static String[] keys(@NonNull SparseIntArray array) {
        String[] keys = new String[array.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = String.valueOf(array.keyAt(i));
        }
        return keys;
    }

    @NonNull
    private static String[] strings(@NonNull Collection<Integer> values) {
        ArrayList<String> strings = new ArrayList<>();
        for (Integer value : values) {
            strings.add(String.valueOf(value));
        }
        return strings.toArray(new String[0]);
    }

    @NonNull
    private static String[] concat(@NonNull String[] first, @NonNull String[] second) {
        String[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
    // ---------------------------------------------------------------------------------------------
    // Navigation (part A: home and navigation)
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads a number product variable.
     *
     * @return the value, or the default when there is none or it is not a number.
     */
    public static int loadProductVar(@NonNull Context context, @NonNull String key, int defaultValue) {
        String value = loadProductVar(context, key, (String) null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            Debug.v(exception);
            return defaultValue;
        }
    }

    /**
     * Reads a decimal product variable.
     *
     * @return the value, or the default when there is none or it is not a number.
     */
    public static float loadProductVar(@NonNull Context context, @NonNull String key, float defaultValue) {
        String value = loadProductVar(context, key, (String) null);
        try {
            return value == null ? defaultValue : Float.parseFloat(value.trim());
        } catch (NumberFormatException exception) {
            Debug.v(exception);
            return defaultValue;
        }
    }

    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull ContentResolver contentResolver, int id) {
        List<NavigationGroupAsset> groups = load(contentResolver, DatabaseContract.NavigationGroups.CONTENT_URI, null, "id=?", new String[]{String.valueOf(id)}, NavigationGroupAsset::new);
        return groups.isEmpty() ? null : groups.get(0);
    }

    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull ContentResolver contentResolver, @NonNull String id) {
        List<NavigationItemAsset> items = load(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "id=?", new String[]{id}, NavigationItemAsset::new);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * @return the items that open the destination for the resource (e.g. every "topic" item of a
     * topic), in their order.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @NonNull String navigationDestination, int resourceId) {
        return load(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_destination=? AND resource_id=?",
                new String[]{navigationDestination, String.valueOf(resourceId)}, NavigationItemAsset::new, "sort_order ASC");
    }

    /**
     * @return the items a purchase order unlocks.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        return load(contentResolver, DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId)), new String[]{"navigation_items.*"},
                null, null, NavigationItemAsset::new);
    }

    /**
     * @param excludedIds items to leave out, or null.
     * @return the items of the navigation group, in their order, each marked purchased when an
     * active receipt of the user unlocks it.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId, @Nullable List<Integer> excludedIds) {
        ArrayList<NavigationItemAsset> items = loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupId, excludedIds);
        HashSet<Integer> purchasedIds = PurchaseOrderHelper.getPurchaseNavigationItemData(context).purchasedNavigationItemIds;
        for (NavigationItemAsset item : items) {
            item.setPurchased(purchasedIds.contains(item.getId()));
        }
        return items;
    }

    /**
     * Sets on the item how many of what it opens there are and how many the user has: the
     * categories of its category type (its resource id) for the category destinations, the items
     * of its group for a navigation group, the topics, mnemonics or attachments for those lists, and
     * else the item itself (1, and 1 or 0 as it is purchased).
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset item) {
        ContentResolver contentResolver = context.getContentResolver();
        String destination = item.getNavigationDestination() == null ? "" : item.getNavigationDestination();
        HashSet<Integer> ids = new HashSet<>();
        HashSet<Integer> purchasedIds;
        switch (destination) {
            case "quiz_categories":
            case "quizzes":
            case "flashcard_categories":
            case "flashcards":
            case "term_categories":
            case "mnemonic_categories":
            case "web_page_categories":
            case "attachment_categories":
            case "topic_categories":
            case "learning_module_categories":
                ids.addAll(loadIds(contentResolver, DatabaseContract.Categories.CONTENT_URI, "category_type_id=?", String.valueOf(item.getResourceId())));
                purchasedIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                break;
            case "navigation_group":
                for (NavigationItemAsset groupItem : loadNavigationItemsByGroupIdWithOwnership(context, item.getResourceId(), null)) {
                    ids.add(groupItem.getId());
                }
                purchasedIds = PurchaseOrderHelper.getPurchaseNavigationItemData(context).purchasedNavigationItemIds;
                break;
            case "topics":
                ids.addAll(loadIds(contentResolver, DatabaseContract.Topics.CONTENT_URI, null));
                purchasedIds = PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds;
                break;
            case "mnemonics":
                ids.addAll(loadIds(contentResolver, DatabaseContract.Mnemonics.CONTENT_URI, null));
                purchasedIds = PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds;
                break;
            case "attachments":
                ids.addAll(loadIds(contentResolver, DatabaseContract.Attachments.CONTENT_URI, null));
                purchasedIds = PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds;
                break;
            default:
                item.setTotalAssetsCount(1);
                item.setPurchasedAssetsCount(item.isPurchased() ? 1 : 0);
                return;
        }
        int purchased = 0;
        for (Integer id : ids) {
            if (purchasedIds.contains(id)) {
                purchased++;
            }
        }
        item.setTotalAssetsCount(ids.size());
        item.setPurchasedAssetsCount(purchased);
        Debug.v("item: %s, purchased: %d, total: %d", item.getName(), purchased, ids.size());
    }

    @NonNull
    private static ArrayList<Integer> loadIds(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable String selection, @NonNull String... selectionArgs) {
        return load(contentResolver, uri, new String[]{"id"}, selection, selection == null ? null : selectionArgs, cursor -> cursor.getInt(0));
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int id) {
        List<PurchaseOrderAsset> orders = load(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, purchaseOrderProjection(), "purchase_orders.id=?",
                new String[]{String.valueOf(id)}, PurchaseOrderAsset::new);
        return orders.isEmpty() ? null : orders.get(0);
    }

    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int id) {
        List<TopicAsset> topics = load(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, null, "id=?", new String[]{String.valueOf(id)}, TopicAsset::new);
        return topics.isEmpty() ? null : topics.get(0);
    }

    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull ContentResolver contentResolver, int id) {
        List<AttachmentAsset> attachments = load(contentResolver, DatabaseContract.Attachments.CONTENT_URI, null, "id=?", new String[]{String.valueOf(id)}, AttachmentAsset::new);
        return attachments.isEmpty() ? null : attachments.get(0);
    }

    /**
     * @return the order sold under the Play store product id, or null when none is stored.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @Nullable String googleProductId) {
        ArrayList<PurchaseOrderAsset> orders = load(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, purchaseOrderProjection(), "purchase_orders.google_product_id=?", new String[]{String.valueOf(googleProductId)}, PurchaseOrderAsset::new);
        return orders.isEmpty() ? null : orders.get(0);
    }

    /**
     * @return the stored certification of that id, or null when none is stored.
     */
    @Nullable
    public static CertificationAsset loadCertification(@NonNull ContentResolver contentResolver, int certificationId) {
        ArrayList<CertificationAsset> certifications = load(contentResolver, DatabaseContract.Certifications.CONTENT_URI, null, "id=?", new String[]{String.valueOf(certificationId)}, CertificationAsset::new);
        return certifications.isEmpty() ? null : certifications.get(0);
    }

    /**
     * @return the id of the active user's enrolment in the certification, 0 when not enrolled.
     */
    public static int loadUserCertificationId(@NonNull ContentResolver contentResolver, int certificationId) {
        ArrayList<Integer> ids = load(contentResolver, DatabaseContract.UserCertifications.CONTENT_URI, new String[]{"user_certifications.id"}, "user_certifications.certification_id=?", new String[]{String.valueOf(certificationId)}, cursor -> cursor.getInt(0));
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /**
     * @return the apps the app record cross sells, as stored by the last sync.
     */
    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSells(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.CrossSells.CONTENT_URI, null, null, null, CrossSellAsset::new);
    }

    /**
     * @return the active user's certification of that id, with its certification and progress, or
     * null when none is stored.
     */
    @Nullable
    public static UserCertificationAsset loadUserCertification(@NonNull Context context, int userCertificationId) {
        ArrayList<UserCertificationAsset> userCertifications = loadUserCertifications(context, "user_certifications.id=?", new String[]{String.valueOf(userCertificationId)}, true);
        return userCertifications.isEmpty() ? null : userCertifications.get(0);
    }

    /**
     * @param withProgress   also read the delivered questions with the user's answers (available
     *                       questions, answered count, credits, next delivery).
     * @param includeExpired also enrolments whose end has passed.
     * @return the active user's certifications, each with its certification.
     */
    @NonNull
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, boolean withProgress, boolean includeExpired) {
        return includeExpired ? loadUserCertifications(context, null, null, withProgress)
                : loadUserCertifications(context, "(IFNULL(user_certifications.expires_at, 0)=0 OR user_certifications.expires_at>?)", new String[]{String.valueOf(System.currentTimeMillis())}, withProgress);
    }

    @NonNull
    private static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs, boolean withProgress) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {"user_certifications.id", "user_certifications.user_id", "user_certifications.certification_id", "user_certifications.expires_at", "user_certifications.user_certification_state"};
        ArrayList<UserCertificationAsset> userCertifications = load(contentResolver, DatabaseContract.UserCertifications.CONTENT_URI, projection, selection, selectionArgs, UserCertificationAsset::new, "user_certifications.id ASC");
        long now = System.currentTimeMillis();
        for (UserCertificationAsset userCertification : userCertifications) {
            CertificationAsset certification = loadCertification(contentResolver, userCertification.getCertificationId());
            userCertification.setCertificationAsset(certification);
            if (withProgress && certification != null) {
                Uri uri = DatabaseContract.CertificationFlashcards.buildCertificationFlashcardsCategoryUri(String.valueOf(userCertification.getId()), String.valueOf(certification.getCategoryId()));
                // A question answered more than once has a row per answer: the right one counts.
                LinkedHashMap<Integer, CertificationFlashcardAsset> questions = new LinkedHashMap<>();
                for (CertificationFlashcardAsset question : load(contentResolver, uri, CertificationFlashcardAsset.PROJECTION_JOIN_FLASHCARD_STATE, null, null, CertificationFlashcardAsset::new, "ase_flashcards.delivery_date ASC")) {
                    CertificationFlashcardAsset kept = questions.get(question.getId());
                    if (kept == null || kept.getCorrect() == null || (!kept.getCorrect() && Boolean.TRUE.equals(question.getCorrect()))) {
                        questions.put(question.getId(), question);
                    }
                }
                userCertification.setProgress(new ArrayList<>(questions.values()), now);
            }
        }
        return userCertifications;
    }

    /**
     * @return the certifications of the content.
     */
    @NonNull
    public static ArrayList<CertificationAsset> loadCertifications(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.Certifications.CONTENT_URI, null, null, null, CertificationAsset::new, "id ASC");
    }

    /**
     * @return the classification the user belongs to (by its name), or null when none is stored.
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @NonNull UserAsset user) {
        if (TextUtils.isEmpty(user.getClassification())) {
            return null;
        }
        ArrayList<ClassificationAsset> classifications = load(context.getContentResolver(), DatabaseContract.Classifications.CONTENT_URI, null, "name=?", new String[]{user.getClassification()}, ClassificationAsset::new);
        return classifications.isEmpty() ? null : classifications.get(0);
    }

    /**
     * The active user's orders: {@link #loadPurchaseOrdersOwned(ContentResolver, UserAsset, String,
     * boolean, boolean, boolean, boolean, boolean)} for the active user.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String type, boolean includeTrial, boolean includeExpired, boolean excludeFree, boolean classificationOnly, boolean latestReceiptOnly) {
        return loadPurchaseOrdersOwned(contentResolver, null, type, includeTrial, includeExpired, excludeFree, classificationOnly, latestReceiptOnly);
    }

    /**
     * @param includeFree  also free orders.
     * @param includeOwned also orders the user holds an active receipt for (a trial included).
     * @return the orders of the type offered to the active user's classification.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull String type, boolean includeFree, boolean includeOwned) {
        HashSet<Integer> owned = new HashSet<>();
        if (!includeOwned) {
            for (PurchaseOrderAsset order : loadPurchaseOrdersOwned(contentResolver, type, true, false, false, false, false)) {
                owned.add(order.getId());
            }
        }
        ArrayList<PurchaseOrderAsset> orders = new ArrayList<>();
        for (PurchaseOrderAsset order : loadAllPurchaseOrders(contentResolver, type)) {
            if ((includeFree || !order.isFree()) && !owned.contains(order.getId())) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * @return the orders of the type that the upgrade screen offers the active user: those offered
     * to the user's classification that are not free and that the user does not hold, except on a
     * trial (a trial's order can be bought).
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @NonNull String type) {
        HashSet<Integer> owned = new HashSet<>();
        for (PurchaseOrderAsset order : loadPurchaseOrdersOwned(contentResolver, type, false, false, false, false, false)) {
            owned.add(order.getId());
        }
        ArrayList<PurchaseOrderAsset> orders = new ArrayList<>();
        for (PurchaseOrderAsset order : loadAllPurchaseOrders(contentResolver, type, false, true)) {
            if (!owned.contains(order.getId())) {
                orders.add(order);
            }
        }
        return orders;
    }
}
