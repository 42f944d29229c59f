/*
 * Reads and writes the app's content and the user's study states through a content provider,
 * turning each query's rows into model objects. Almost every method builds a provider URI (often
 * narrowed to one user by forUser), a projection, a SQL selection with '?' arguments and a sort
 * order, then passes them to the private load helper. That helper runs the query and applies a
 * per-row reader, usually a model constructor. Ownership is layered on afterwards: id sets from
 * PurchaseOrderHelper or from callers mark assets purchased or not. Writes go through provider
 * inserts, and states that own link rows (a flashcard state's picked answers, a user quiz's
 * flashcards) have those links deleted and rewritten after the state row. Edits set synced to
 * false so a later sync finds them; nothing is cached between calls, so every result is read
 * fresh.
 */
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

import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Loads and saves assets and states through the database provider.
 */
public final class AssetHelper {

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private AssetHelper() {
    }

    /**
     * Reads a yes/no product variable, the value of the first variable of the type with the given
     * key.
     *
     * @return whether the value is "true" (in any case), or the default when there is none.
     */
    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        // A null text default lets a missing variable be told apart from a stored one, so only a
        // missing variable falls back to defaultValue. Any stored text other than "true" in some
        // case, such as "yes" or "1", parses as false.
        String value = loadProductVar(context, key, (String) null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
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
        // The key travels in the provider URI rather than in a selection. Rows are ordered by
        // product_vars.id, so when several variables share the key, the one with the lowest id
        // wins.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[]{"product_vars.value"}, null, null, "product_vars.id ASC");
        // A null cursor from the provider leaves the default in place, as does a query with no
        // rows.
        if (cursor != null) {
            // A stored SQL NULL counts as missing, so the default is kept rather than returning
            // null.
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
        // Negative ids are handled like 0: they return null without querying the provider.
        if (userId <= 0) {
            return null;
        }
        // The user URI already selects by id, so the first row read, if any, is the result.
        List<UserAsset> users = load(context.getContentResolver(), DatabaseContract.User.buildUserUri(String.valueOf(userId)), null, null, null, UserAsset::new);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Stores the user, replacing the stored copy.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v(user);
        // A single insert with the user's full content values; nothing is deleted first and no row
        // is read back.
        context.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, user.getContentValues());
    }

    /**
     * @param user whose streak (the active user when null).
     * @return the longest streak of right answers in the user's states, 0 when none is stored.
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset user) {
        // forUser puts an override user id into the URI; without a user the plain URI is queried,
        // which the method doc ties to the active user.
        Uri uri = user != null ? forUser(DatabaseContract.UserStates.CONTENT_URI, user) : DatabaseContract.UserStates.CONTENT_URI;
        // The aggregate MAX(longest_streak) is passed as the one projected column, so the provider
        // returns a single value row that loadInts reads with getInt.
        int[] longestStreak = loadInts(context.getContentResolver(), uri, "MAX(longest_streak)", null, null, null);
        // The length check covers a null cursor or an empty result, which both give 0.
        return longestStreak.length > 0 ? longestStreak[0] : 0;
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
        // Flashcard states take their own path because saveFlashcardState also rewrites the
        // picked-answer link rows and writes a new row's id back into the state; the generic path
        // below does neither.
        if (state instanceof FlashcardState) {
            // With the answers picked.
            saveFlashcardState(context, (FlashcardState) state);
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = state.getContentValues();
        // _id is added only for a stored state, so a state with id 0 reaches insert without _id
        // and gets a new row.
        if (state.getId() != 0) {
            values.put("_id", state.getId());
        }
        // The target table comes from the state itself through getDatabaseUri, so every
        // non-flashcard state type shares this one write path.
        contentResolver.insert(state.getDatabaseUri(), values);
        // Quiz links are replaced wholesale: every link row of the quiz id is deleted, then one
        // row is inserted per flashcard id in list order. withFlashcardIds reads them back ordered
        // by rowid, so the insertion order here is the order callers see later.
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
        // The entry is written under the given user through forUser, not under whichever user is
        // active.
        context.getContentResolver().insert(forUser(DatabaseContract.UserProfileStateEntries.CONTENT_URI, user), entry.getContentValues());
    }

    /**
     * Receipts of the given user; with unsyncedOnly false the unsynced helper gives a null
     * selection, so every receipt of that user is returned.
     */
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
        // Example: unsyncedOnly and withImageOnly both true give "flashcard_states.synced=0 AND
        // flashcard_states.image_id>0"; with unsyncedOnly false, and() yields just the image
        // condition.
        String selection = unsynced("flashcard_states", unsyncedOnly);
        if (withImageOnly) {
            selection = and(selection, "flashcard_states.image_id>0");
        }
        // The projection is FlashcardState.PROJECTION plus the synced column, so the synced flag
        // is among the columns the reader gets.
        ArrayList<FlashcardState> states = load(contentResolver, forUser(DatabaseContract.FlashcardStates.CONTENT_URI, user), flashcardStateProjection(), selection, null, FlashcardState::new);
        // Each state costs one more query to fill its picked answers; they are not joined into the
        // main query.
        for (FlashcardState state : states) {
            loadAnswerIds(contentResolver, state);
        }
        return states;
    }

    /**
     * @return the states of the user that have a drawing kept on the device and that a reset of
     * the states made up to that time (milliseconds; 0 for all) removes.
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStatesWithLocalImagesToReset(@NonNull ContentResolver contentResolver, @Nullable String user, long mobileCreatedAt) {
        // A null user queries without an override. Otherwise the raw string is used as the
        // override id, unlike forUser, which formats a UserAsset's numeric id.
        Uri uri = user == null ? DatabaseContract.FlashcardStates.CONTENT_URI : DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, user);
        // The parentheses keep the OR together when the time condition is appended with AND below.
        String selection = "(flashcard_states.image_to_upload=1 OR flashcard_states.image_id>0)";
        String[] selectionArgs = null;
        // A time of 0 or less adds no time condition, so every state with a drawing is returned; a
        // time of 1700 adds "mobile_created_at<=?" bound to "1700".
        if (mobileCreatedAt > 0) {
            selection += " AND flashcard_states.mobile_created_at<=?";
            selectionArgs = new String[]{String.valueOf(mobileCreatedAt)};
        }
        // Unlike loadFlashcardStates, these states get no picked answers loaded.
        return load(contentResolver, uri, flashcardStateProjection(), selection, selectionArgs, FlashcardState::new);
    }

    @NonNull
    private static String[] flashcardStateProjection() {
        // Arrays.copyOf returns a new, longer array, so the synced column is placed in its last
        // slot without changing the shared FlashcardState.PROJECTION.
        String[] projection = Arrays.copyOf(FlashcardState.PROJECTION, FlashcardState.PROJECTION.length + 1);
        projection[projection.length - 1] = "flashcard_states.synced";
        return projection;
    }

    /**
     * The explicit projection reads every category_states column the reader needs, including
     * synced, with table-qualified names.
     */
    @NonNull
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        String[] projection = {"category_states._id", "category_states.category_id", "category_states.category_status_id", "category_states.number",
                "category_states.longest_streak", "category_states.mobile_created_at", "category_states.synced"};
        return load(contentResolver, forUser(DatabaseContract.CategoryStates.CONTENT_URI, user), projection, unsynced("category_states", unsyncedOnly), null, CategoryState::new);
    }

    @NonNull
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean unsyncedOnly) {
        // Same pattern as the other state loaders: the user override in the URI, and a synced=0
        // condition only when unsyncedOnly is set.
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
        // Only the id, key, value and synced columns of user_profile_states are read.
        String[] projection = {"user_profile_states._id", "user_profile_states.key", "user_profile_states.value", "user_profile_states.synced"};
        return load(context.getContentResolver(), forUser(DatabaseContract.UserProfileStateEntries.CONTENT_URI, user), projection, unsynced("user_profile_states", unsyncedOnly), null, UserProfileStateEntry::new);
    }

    /**
     * @return the user's quizzes the server does not have yet, with their flashcard ids.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver contentResolver, @NonNull UserAsset user) {
        // The unsynced filter lives in the URI, so no selection is passed. The quizzes then get
        // their flashcard ids through withFlashcardIds, one query per quiz.
        return withFlashcardIds(contentResolver, load(contentResolver, forUser(DatabaseContract.UserQuiz.buildUserQuizzesUnsyncedUri(), user), null, null, null, UserQuizAsset::new));
    }

    /**
     * @return the user's quizzes deleted on the device.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver, @NonNull UserAsset user) {
        // Deleted quizzes come back without their flashcard ids, unlike the unsynced ones.
        return load(contentResolver, forUser(DatabaseContract.UserQuiz.buildUserQuizzesDeletedUri(), user), null, null, null, UserQuizAsset::new);
    }

    /**
     * @param withFlashcards also load each quiz's flashcards.
     * @return the active user's quizzes that are not deleted (joined with their category's state).
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean withFlashcards) {
        ContentResolver contentResolver = context.getContentResolver();
        // The URI joins each quiz with its category's state, but the projection keeps only
        // user_quizzes.* columns, so the reader sees quiz columns alone.
        ArrayList<UserQuizAsset> quizzes = withFlashcardIds(contentResolver,
                load(contentResolver, DatabaseContract.UserQuiz.buildUserQuizzesCategoryStatesUri(), new String[]{"user_quizzes.*"}, null, null, UserQuizAsset::new));
        if (withFlashcards) {
            for (UserQuizAsset quiz : quizzes) {
                // Each quiz then gets its flashcards through the link URI. The "flashcards.id IS
                // NOT NULL" condition drops rows with no flashcard id, so a link to a flashcard
                // that is not stored yields no asset.
                quiz.setFlashcardAssets(load(contentResolver, DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(String.valueOf(quiz.getId())),
                        new String[]{"flashcards.id", "flashcards.case_id", "flashcards.question_type", "flashcards.question", "flashcards.rationale"}, "flashcards.id IS NOT NULL", null, FlashcardAsset::new));
            }
        }
        return quizzes;
    }

    @NonNull
    private static ArrayList<UserQuizAsset> withFlashcardIds(@NonNull ContentResolver contentResolver, @NonNull ArrayList<UserQuizAsset> quizzes) {
        for (UserQuizAsset quiz : quizzes) {
            // Ordered by rowid, so the ids come back in the order saveState inserted them.
            quiz.setFlashcardIds(loadInts(contentResolver, DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, "flashcard_id", "user_quiz_id=?", new String[]{String.valueOf(quiz.getId())}, "rowid ASC"));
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
        // Expired receipts are included or left out by choosing between two provider URIs, not
        // through the selection.
        Uri uri = includeExpired ? DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED_INCLUDE_EXPIRED : DatabaseContract.PurchaseOrders.CONTENT_URI_OWNED;
        if (user != null) {
            uri = forUser(uri, user);
        }
        // Trial receipts are left out unless includeTrial is set; a null selection means no
        // condition at all.
        String selection = includeTrial ? null : "purchase_receipts.trial_mode=0";
        // Arguments are gathered in a list so that only conditions with a '?' add one. Here only
        // the type does, so the array ends up empty or holding exactly the type name.
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (type != null) {
            selection = and(selection, "purchase_order_types.name=?");
            selectionArgs.add(type);
        }
        if (excludeFree) {
            selection = and(selection, "purchase_orders.free=0");
        }
        if (classificationOnly) {
            // Compares the order's classification with that of the receipt's user. IFNULL maps
            // null to an empty text on both sides, so an order with no classification matches a
            // user with none, and IS serves as the equality test.
            selection = and(selection, "IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=purchase_receipts.user_id)");
        }
        ArrayList<PurchaseOrderAsset> orders = load(contentResolver, uri, purchaseOrderReceiptProjection(), selection, selectionArgs.toArray(new String[0]), PurchaseOrderAsset::new);
        // A row is one order with one receipt, so an order held through several receipts appears
        // several times. The LinkedHashMap keyed by order id keeps each order's first position and
        // replaces the kept row only with one whose receipt expires later. Example: order 5 with
        // receipts expiring at 100, 300 and 200 keeps the 300 row; ties keep the earlier row.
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
        // Three columns are appended to the receipt-join projection: the upgrade image, the type
        // name aliased as purchase_order_type_name, and the receipt's order id. copyOf leaves
        // PROJECTION_JOIN_RECEIPT itself unchanged.
        String[] projection = Arrays.copyOf(PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT.length + 3);
        projection[projection.length - 3] = "purchase_orders.upgrade_image_url";
        projection[projection.length - 2] = "purchase_order_types.name AS purchase_order_type_name";
        projection[projection.length - 1] = "purchase_receipts.purchase_order_id";
        return projection;
    }

    @NonNull
    private static String[] purchaseOrderProjection() {
        // Same extra columns as purchaseOrderReceiptProjection, minus the receipt's order id, for
        // the order queries that do not go through the owned URIs.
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
     * @return the orders of the type offered to the active user's classification; none for no type
     * (the app's type before the app record is synced).
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String type) {
        // Returning early avoids running the query with no value for its '?'.
        if (type == null) {
            return new ArrayList<>();
        }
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
        // Owned ids come from loadPurchaseOrdersOwned with includeTrial true and includeExpired
        // false, so a trial counts as owned and an expired receipt does not. No classification or
        // latest-receipt filter is applied, since only the ids are used.
        HashSet<Integer> owned = new HashSet<>();
        if (!includeOwned) {
            for (PurchaseOrderAsset order : loadPurchaseOrdersOwned(contentResolver, null, type, true, false, false, false, false)) {
                owned.add(order.getId());
            }
        }
        ArrayList<PurchaseOrderAsset> available = new ArrayList<>();
        for (PurchaseOrderAsset order : loadAllPurchaseOrders(contentResolver, type)) {
            // An order is kept when it is not the current one, is paid or free orders are wanted,
            // and is not owned. Example: current 2, owned {3}, includeFree false, and orders 1
            // (free), 2, 3 and 4 leave only 4.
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
        // The app table is filtered by app.id, so at most the first matching row is returned.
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
        // Names are matched exactly. With duplicate names the first row wins, in the provider's
        // order, since no sort is given.
        List<NavigationGroupAsset> groups = load(contentResolver, DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[]{name}, NavigationGroupAsset::new);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * @param excludedIds items to leave out, or null.
     * @return the items of the navigation group, in their order.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull ContentResolver contentResolver, int navigationGroupId, @Nullable List<Integer> excludedIds) {
        // sort_order ASC gives the group's order. The exclusion is applied afterwards in memory,
        // one contains check on the excluded list per item.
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
        // placeholders builds one '?' per destination, and the varargs array serves directly as
        // the argument array, so their counts always match.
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
        // Returning early on an empty rank map or empty type set also keeps both IN lists below
        // from being empty.
        if (order == null || order.size() == 0 || categoryTypeIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The arguments are the rank keys first, then the type ids, matching the order of the two
        // IN lists. Example: ranks {12:0, 7:1} and types {3} give ["7","12","3"], since
        // SparseIntArray keeps its keys ascending.
        String[] args = concat(keys(order), strings(categoryTypeIds));
        ArrayList<CategoryInfo> categories = load(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI, null,
                "id IN (" + placeholders(order.size()) + ") AND category_type_id IN (" + placeholders(categoryTypeIds.size()) + ")", args, CategoryInfo::new);
        // Rows come back in the provider's order and are sorted by each id's rank. Every row's id
        // is among the keys because of the IN filter, so a rank is always found. Example: ranks
        // {12:0, 7:1} put category 12 before 7.
        categories.sort(Comparator.comparingInt(category -> order.get(category.getId())));
        // Every category is marked owned or not owned, so no earlier mark survives.
        markPurchased(categories, purchasedCategoryIds);
        return categories;
    }

    /**
     * @return the topics of the ids, by rank, with whether the user owns them.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver contentResolver, @Nullable SparseIntArray order, @NonNull HashSet<Integer> purchasedTopicIds) {
        return loadWithOrder(contentResolver, DatabaseContract.Topics.CONTENT_URI, order, purchasedTopicIds, TopicAsset::new);
    }

    /**
     * @return the monographs of the ids, by rank, with whether the user owns them.
     */
    @NonNull
    public static ArrayList<MonographAsset> loadMonographsWithOrder(@NonNull ContentResolver contentResolver, @Nullable SparseIntArray order, @NonNull HashSet<Integer> purchasedMonographIds) {
        return loadWithOrder(contentResolver, DatabaseContract.Monographs.CONTENT_URI, order, purchasedMonographIds, MonographAsset::new);
    }

    /**
     * @return the assets of the ids, by rank, with whether the user owns them.
     */
    @NonNull
    private static <T extends BaseAsset> ArrayList<T> loadWithOrder(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable SparseIntArray order, @NonNull HashSet<Integer> purchasedIds, @NonNull Function<Cursor, T> reader) {
        // Same steps as loadCategoriesWithOrder without the type filter: the rank keys are the
        // only arguments, and the rank sort and ownership marking follow.
        if (order == null || order.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<T> assets = load(contentResolver, uri, null, "id IN (" + placeholders(order.size()) + ")", keys(order), reader);
        assets.sort(Comparator.comparingInt(asset -> order.get(asset.getId())));
        markPurchased(assets, purchasedIds);
        return assets;
    }

    /**
     * @param leavesOnly only the subcategories that have none of their own.
     * @return the category's subcategories at every depth (those the active user can see), each
     * level in the order of their numbers.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo category, boolean leavesOnly) {
        // Depth-first traversal: each level is queried by parent id in number order, and a child's
        // whole subtree is added before its next sibling. With leavesOnly, a child with
        // descendants is left out but its descendants are still added. Example: A has B (with
        // child B1) and C; all gives B, B1, C, while leavesOnly gives B1, C.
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
        // One query per class, and the items are returned in the list's order.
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
        // The lookup key is the class's simple name, so TopicAsset is looked up as "TopicAsset".
        String assetUri = assetClass.getSimpleName();
        List<SyncHistoryItem> items = load(contentResolver, DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetUri), null, null, null, SyncHistoryItem::new);
        // With no stored row, the item is built from the name alone.
        return items.isEmpty() ? new SyncHistoryItem(assetUri) : items.get(0);
    }

    // ---------------------------------------------------------------------------------------------
    // Query helpers
    // ---------------------------------------------------------------------------------------------

    @NonNull
    private static <T> ArrayList<T> load(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @NonNull Function<Cursor, T> reader) {
        // A null sort order leaves row order to the provider.
        return load(contentResolver, uri, projection, selection, selectionArgs, reader, null);
    }

    /**
     * @return a row read by the reader for each row of the query.
     */
    @NonNull
    private static <T> ArrayList<T> load(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @NonNull Function<Cursor, T> reader, @Nullable String sortOrder) {
        // A null cursor gives an empty list, so callers handle "no provider result" the same way
        // as "no rows".
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // moveToNext from the position before the first row visits each row once. The reader
            // must read only the current row and must not move the cursor.
            while (cursor.moveToNext()) {
                rows.add(reader.apply(cursor));
            }
            cursor.close();
        }
        return rows;
    }

    /**
     * @return the number in the one column of each row of the query.
     */
    @NonNull
    private static int[] loadInts(@NonNull ContentResolver contentResolver, @NonNull Uri uri, @NonNull String column, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Column 0 of each row is read with getInt into boxed values, then copied into a primitive
        // array of the same length.
        List<Integer> values = load(contentResolver, uri, new String[]{column}, selection, selectionArgs, cursor -> cursor.getInt(0), sortOrder);
        int[] ints = new int[values.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = values.get(i);
        }
        return ints;
    }

    /**
     * Marks the assets the user owns.
     */
    private static void markPurchased(@NonNull List<? extends BaseAsset> assets, @NonNull Collection<Integer> purchasedIds) {
        for (BaseAsset asset : assets) {
            // Each asset is set to true or false, so a flag from an earlier marking is always
            // overwritten.
            asset.setPurchased(purchasedIds.contains(asset.getId()));
        }
    }

    @NonNull
    private static Uri forUser(@NonNull Uri uri, @NonNull UserAsset user) {
        // The user's numeric id becomes the URI's override user parameter.
        return DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
    }

    @Nullable
    private static String unsynced(@NonNull String table, boolean unsyncedOnly) {
        // The column is qualified with the table name: unsynced("notes", true) gives
        // "notes.synced=0", and false gives null, meaning no condition.
        return unsyncedOnly ? table + ".synced=0" : null;
    }

    @NonNull
    private static String and(@Nullable String selection, @NonNull String condition) {
        // Chains conditions with AND, treating null as none: and(null, "a=1") gives "a=1", and
        // and("a=1", "b=2") gives "a=1 AND b=2". No parentheses are added, so a condition
        // containing OR must bring its own.
        return selection == null ? condition : selection + " AND " + condition;
    }

    @NonNull
    private static String placeholders(int count) {
        // placeholders(3) gives "?,?,?".
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    @NonNull
    private static String[] keys(@NonNull SparseIntArray array) {
        // Keys come out in index order, which SparseIntArray keeps ascending.
        String[] keys = new String[array.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = String.valueOf(array.keyAt(i));
        }
        return keys;
    }

    @NonNull
    private static String[] strings(@NonNull Collection<Integer> values) {
        // Converts in the collection's iteration order. For a HashSet that order is not fixed,
        // which does not matter while the strings fill one IN list.
        ArrayList<String> strings = new ArrayList<>();
        for (Integer value : values) {
            strings.add(String.valueOf(value));
        }
        return strings.toArray(new String[0]);
    }

    @NonNull
    private static String[] concat(@NonNull String[] first, @NonNull String[] second) {
        // copyOf pads the first array to the combined length, and arraycopy fills the tail: [a,b]
        // and [c] give [a,b,c].
        String[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
    // ---------------------------------------------------------------------------------------------
    // Navigation: home and navigation
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads a number product variable.
     *
     * @return the value, or the default when there is none or it is not a number.
     */
    public static int loadProductVar(@NonNull Context context, @NonNull String key, int defaultValue) {
        String value = loadProductVar(context, key, (String) null);
        try {
            // Spaces around the value are trimmed before parsing, so " 42 " reads as 42. "4.2" or
            // "abc" throws NumberFormatException, which is logged, and the default is returned.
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
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", which come back as
            // values rather than as the default.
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
        // The id is bound exactly as the caller passes it, unlike loadNavigationGroup, which
        // formats an int.
        List<NavigationItemAsset> items = load(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "id=?", new String[]{id}, NavigationItemAsset::new);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * @return the items that open the destination for the resource (e.g. every "topic" item of a
     * topic), in their order.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, @NonNull String navigationDestination, int resourceId) {
        // Both the destination and the resource id are bound: ("topic", 9) finds every item that
        // opens topic 9, in sort_order.
        return load(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_destination=? AND resource_id=?",
                new String[]{navigationDestination, String.valueOf(resourceId)}, NavigationItemAsset::new, "sort_order ASC");
    }

    /**
     * @return the items a purchase order unlocks.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        // The order's own URI joins its unlocked items; the navigation_items.* projection keeps
        // the reader to item columns.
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
        // The items are read first, then PurchaseOrderHelper's purchased navigation item ids mark
        // each one true or false.
        ArrayList<NavigationItemAsset> items = loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupId, excludedIds);
        HashSet<Integer> purchasedIds = PurchaseOrderHelper.getPurchaseNavigationItemData(context).purchasedNavigationItemIds;
        markPurchased(items, purchasedIds);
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
        // A null destination becomes an empty text because switch on a null String throws; the
        // empty text falls to the default case.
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
                // Every category destination counts the categories whose type is the item's
                // resource id, checked against the purchased category ids.
                ids.addAll(loadIds(contentResolver, DatabaseContract.Categories.CONTENT_URI, "category_type_id=?", String.valueOf(item.getResourceId())));
                purchasedIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                break;
            case "navigation_group":
                // A nested group counts its own items by id. They come back already marked, but
                // only their ids are used here; the purchased set is read again on the next line.
                for (NavigationItemAsset groupItem : loadNavigationItemsByGroupIdWithOwnership(context, item.getResourceId(), null)) {
                    ids.add(groupItem.getId());
                }
                purchasedIds = PurchaseOrderHelper.getPurchaseNavigationItemData(context).purchasedNavigationItemIds;
                break;
            case "topics":
                // With a null selection, loadIds passes no arguments, so every stored topic is
                // counted.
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
                // Any other destination, including an empty one, counts the item itself and
                // returns before the counting loop and the log below.
                item.setTotalAssetsCount(1);
                item.setPurchasedAssetsCount(item.isPurchased() ? 1 : 0);
                return;
        }
        // Counts the ids found in both sets: ids {1,2,3} and purchased {2,3,9} give a total of 3
        // and a purchased count of 2. Because ids are kept in a HashSet, a repeated id counts
        // once.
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
        // Arguments are passed only with a selection; a null selection drops them, so callers can
        // leave the varargs empty.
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
        return loadTopic(context.getContentResolver(), id);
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

    // ---------------------------------------------------------------------------------------------
    // Search, learning modules, case studies and exhibits
    // ---------------------------------------------------------------------------------------------

    /**
     * @return the URI of a table's text search: table/search/query.
     */
    @NonNull
    private static Uri searchUri(@NonNull Uri tableUri, @NonNull String query) {
        // The query is appended as one path segment, and Uri.Builder encodes it, so spaces or
        // slashes stay inside that segment: "heart rate" becomes search/heart%20rate.
        return tableUri.buildUpon().appendPath("search").appendPath(query).build();
    }

    /**
     * @return the condition that a column is one of the ids (their arguments: {@link #inArgs}),
     * or null when there are none.
     */
    @Nullable
    private static String in(@NonNull String column, @Nullable Collection<Integer> ids) {
        // A null or empty id set gives no condition at all, not an always-false one, so callers'
        // "none" means any.
        return ids == null || ids.isEmpty() ? null : column + " IN (" + placeholders(ids.size()) + ")";
    }

    /**
     * @return the arguments of {@link #in}, or null when there are none.
     */
    @Nullable
    private static String[] inArgs(@Nullable Collection<Integer> ids) {
        // Kept in step with in: both return null for the same input, so a null selection is never
        // paired with arguments, and the arguments follow the same iteration order as the
        // placeholders.
        return ids == null || ids.isEmpty() ? null : strings(ids);
    }

    /**
     * The columns of a topic in a list: the topic, its root's title, the user's status of it and
     * the category it is listed in.
     */
    private static final String[] PROJECTION_TOPIC_LIST = {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"), "topics.parent_id", "topics.root_id", "topics.path",
            "topics.topic_type", "topics.title", "topic_states.status AS status", "product_associations.category_id AS category_id"};

    /**
     * Marks the topics the user owns: a subtopic goes with its root.
     */
    @NonNull
    private static <T extends TopicAsset> ArrayList<T> withTopicsPurchased(@NonNull ArrayList<T> topics, @NonNull HashSet<Integer> purchasedTopicIds) {
        for (TopicAsset topic : topics) {
            // Ownership is keyed by the root id when the topic has one (non-zero) and by its own
            // id otherwise. Example: subtopic 40 with root 7 is owned when 7 is in the set, and
            // root topic 7 is owned when 7 is.
            topic.setPurchased(purchasedTopicIds.contains(topic.getRootId() != 0 ? topic.getRootId() : topic.getId()));
        }
        return topics;
    }

    /**
     * @param categoryTypeIds the category types the topics must be listed under, or null for any.
     * @param categoryId      the category they must be listed in, or 0 for any.
     * @return the topics (those the active user can see) whose title or content holds the query,
     * by title, with their root's title and whether the user owns them.
     */
    @NonNull
    public static ArrayList<TopicAsset> searchTopics(@NonNull ContentResolver contentResolver, @NonNull String query, @Nullable HashSet<Integer> categoryTypeIds,
                                                     int categoryId, @NonNull HashSet<Integer> purchasedTopicIds) {
        // The list projection is copied with one extra slot for the root title, so the shared
        // field is not changed; the reader gets the title under the alias root_title.
        String[] projection = Arrays.copyOf(PROJECTION_TOPIC_LIST, PROJECTION_TOPIC_LIST.length + 1);
        projection[projection.length - 1] = "topics_root.title AS root_title";
        // The type filter comes first, then the category. args is null when there are no types, so
        // an empty array is used before concat. Example: types {4} and category 11 give
        // "categories.category_type_id IN (?) AND product_associations.category_id=?" with
        // ["4","11"].
        String selection = in("categories.category_type_id", categoryTypeIds);
        String[] args = inArgs(categoryTypeIds);
        if (categoryId != 0) {
            selection = and(selection, "product_associations.category_id=?");
            args = concat(args != null ? args : new String[0], new String[]{String.valueOf(categoryId)});
        }
        // Sorted by title ignoring case; ownership then follows the root rule of
        // withTopicsPurchased.
        return withTopicsPurchased(load(contentResolver, searchUri(DatabaseContract.Topics.CONTENT_URI, query), projection, selection, args,
                TopicAsset::new, "topics.title COLLATE NOCASE ASC"), purchasedTopicIds);
    }

    /**
     * @return the root topics listed in the category, by title, owned when the category is.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context, int categoryId, @NonNull PurchaseOrderHelper.Data dataCategories) {
        // The category id is a path segment after "categories", not a bound argument, so no
        // selection is passed.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS.buildUpon().appendPath("categories").appendPath(String.valueOf(categoryId)).build();
        // Unlike withTopicsPurchased, ownership here follows the category each row is listed in,
        // read into the topic as category_id.
        return withTopicsOfCategoriesPurchased(load(context.getContentResolver(), uri, PROJECTION_TOPIC_LIST, null, null, TopicAsset::new,
                "topics.title COLLATE NOCASE ASC"), dataCategories);
    }

    /**
     * @return the root topics listed under the category type, by title, owned when their category
     * is.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId, @NonNull PurchaseOrderHelper.Data dataCategories) {
        // Same URI shape as loadTopicsForCategoryId, but with the "category_types" segment and the
        // type id.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS.buildUpon().appendPath("category_types").appendPath(String.valueOf(categoryTypeId)).build();
        return withTopicsOfCategoriesPurchased(load(context.getContentResolver(), uri, PROJECTION_TOPIC_LIST, null, null, TopicAsset::new,
                "topics.title COLLATE NOCASE ASC"), dataCategories);
    }

    @NonNull
    private static ArrayList<TopicAsset> withTopicsOfCategoriesPurchased(@NonNull ArrayList<TopicAsset> topics, @NonNull PurchaseOrderHelper.Data dataCategories) {
        for (TopicAsset topic : topics) {
            // A topic counts as owned exactly when its listed category is in the purchased
            // category set.
            topic.setPurchased(dataCategories.purchasedCategoryIds.contains(topic.getCategoryId()));
        }
        return topics;
    }

    /**
     * @param categoryTypeIds the category types the flashcards must be listed under, or null or
     *                        empty for any.
     * @return the flashcards (those the active user can see) whose question or rationale holds the
     * query, with the category they are listed in and whether the user owns them.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull ContentResolver contentResolver, @Nullable HashSet<Integer> categoryTypeIds,
                                                             @NonNull String query, @NonNull HashSet<Integer> purchasedFlashcardIds) {
        // categories.id is read as category_id, so each flashcard carries the category it was
        // found under.
        String[] projection = {DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"), "flashcards.case_id", "flashcards.question_type",
                "flashcards.question", "flashcards.rationale", "categories.id AS category_id"};
        // A null or empty type set gives neither condition nor arguments, so every category type
        // matches. Results are sorted by question text, ignoring case.
        ArrayList<FlashcardAsset> flashcards = load(contentResolver, searchUri(DatabaseContract.Flashcards.CONTENT_URI, query), projection,
                in("categories.category_type_id", categoryTypeIds), inArgs(categoryTypeIds), FlashcardAsset::new, "flashcards.question COLLATE NOCASE ASC");
        // Ownership follows the flashcard's own id, not its category.
        markPurchased(flashcards, purchasedFlashcardIds);
        return flashcards;
    }

    /**
     * @return the mnemonics (of categories the active user can see, of the category types when
     * given) whose title or content holds the query, with their category and ownership.
     */
    @NonNull
    public static ArrayList<MnemonicAsset> searchMnemonics(@NonNull ContentResolver contentResolver, @Nullable HashSet<Integer> categoryTypeIds,
                                                           @NonNull String query, @NonNull HashSet<Integer> purchasedMnemonicIds) {
        String[] projection = {DatabaseContractHelper.formatQueryDistinctParameter("mnemonics.id"), "mnemonics.title", "mnemonics.raw_content",
                "categories.id AS category_id"};
        // Same shape as searchFlashcards, for mnemonics: optional type filter, title sort ignoring
        // case, and ownership by mnemonic id.
        ArrayList<MnemonicAsset> mnemonics = load(contentResolver, searchUri(DatabaseContract.Mnemonics.CONTENT_URI, query), projection,
                in("categories.category_type_id", categoryTypeIds), inArgs(categoryTypeIds), MnemonicAsset::new, "mnemonics.title COLLATE NOCASE ASC");
        markPurchased(mnemonics, purchasedMnemonicIds);
        return mnemonics;
    }

    /**
     * @return the attachments (of the category types when given) whose name holds the query, with
     * their ownership.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull ContentResolver contentResolver, @Nullable HashSet<Integer> categoryTypeIds,
                                                               @NonNull String query, @NonNull HashSet<Integer> purchasedAttachmentIds) {
        // Uses AttachmentAsset.PROJECTION unchanged, sorted by name ignoring case, with ownership
        // by attachment id.
        ArrayList<AttachmentAsset> attachments = load(contentResolver, searchUri(DatabaseContract.Attachments.CONTENT_URI, query), AttachmentAsset.PROJECTION,
                in("categories.category_type_id", categoryTypeIds), inArgs(categoryTypeIds), AttachmentAsset::new, "attachments.name COLLATE NOCASE ASC");
        markPurchased(attachments, purchasedAttachmentIds);
        return attachments;
    }

    /**
     * Monograph list columns shared by searchMonographs and loadBookmarkedTypesMonograph; the id
     * column goes through formatQueryDistinctParameter, like the other list projections here.
     */
    private static final String[] PROJECTION_MONOGRAPH = {DatabaseContractHelper.formatQueryDistinctParameter("monographs.id"),
            "monographs.generic_name", "monographs.trade_names", "monographs.lrc_rating"};

    /**
     * @return the monographs whose generic or trade names hold the query, by name, with ownership.
     */
    @NonNull
    public static ArrayList<MonographAsset> searchMonographs(@NonNull ContentResolver contentResolver, @NonNull String query,
                                                             @NonNull HashSet<Integer> purchasedMonographIds) {
        // No selection is passed: the search text in the URI is the only filter.
        ArrayList<MonographAsset> monographs = load(contentResolver, searchUri(DatabaseContract.Monographs.CONTENT_URI, query), PROJECTION_MONOGRAPH,
                null, null, MonographAsset::new, "monographs.generic_name COLLATE NOCASE ASC");
        markPurchased(monographs, purchasedMonographIds);
        return monographs;
    }

    /**
     * @param query      the text the names must hold, or null or empty for all.
     * @param categoryId the category of the monographs, or 0 for any.
     * @return the drug names of the monographs, alphabetically, owned with their monograph.
     */
    @NonNull
    public static ArrayList<MonographDrugName> searchMonographsDrugNames(@NonNull ContentResolver contentResolver, @Nullable String query, int categoryId,
                                                                         @NonNull HashSet<Integer> purchasedMonographIds) {
        // The provider reads the text "null" as no search text.
        Uri uri = searchUri(DatabaseContract.MonographDrugNames.CONTENT_URI, TextUtils.isEmpty(query) ? "null" : query);
        // Only the monograph id and the drug name are read for each row.
        String[] projection = {"monograph_drug_names.monograph_id", "monograph_drug_names.name"};
        // The condition and its argument both depend on a non-zero category, so they stay in step:
        // 6 gives "monographs_categories.category_id=?" with ["6"].
        String selection = categoryId != 0 ? "monographs_categories.category_id=?" : null;
        String[] args = categoryId != 0 ? new String[]{String.valueOf(categoryId)} : null;
        ArrayList<MonographDrugName> names = load(contentResolver, uri, projection, selection, args, MonographDrugName::new,
                "monograph_drug_names.name COLLATE NOCASE ASC");
        // Each drug name's getId is checked against the purchased monograph ids.
        markPurchased(names, purchasedMonographIds);
        return names;
    }

    /**
     * @return the bookmarked monographs whose names hold the query (all when it is empty).
     */
    @NonNull
    public static ArrayList<MonographAsset> loadBookmarkedTypesMonograph(@NonNull Context context, @Nullable String query, @NonNull HashSet<Integer> purchasedMonographIds) {
        // An empty query matches everything: "%" is LIKE's any text.
        Uri uri = DatabaseContract.Bookmarks.CONTENT_URI.buildUpon().appendPath("monographs").appendPath(TextUtils.isEmpty(query) ? "%" : query).build();
        ArrayList<MonographAsset> monographs = load(context.getContentResolver(), uri, PROJECTION_MONOGRAPH, null, null, MonographAsset::new,
                "monographs.generic_name COLLATE NOCASE ASC");
        // Marks each monograph by its id, as in searchMonographs.
        markPurchased(monographs, purchasedMonographIds);
        return monographs;
    }

    /**
     * @return the bookmarked topics whose title or content holds the query (all when it is empty).
     */
    @NonNull
    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String query, @NonNull HashSet<Integer> purchasedTopicIds) {
        // An empty query matches everything: "%" is LIKE's any text.
        Uri uri = DatabaseContract.Bookmarks.CONTENT_URI.buildUpon().appendPath("topics").appendPath(TextUtils.isEmpty(query) ? "%" : query).build();
        // Topic ownership follows the root rule, as in searchTopics.
        return withTopicsPurchased(load(context.getContentResolver(), uri, PROJECTION_TOPIC_LIST, null, null, TopicAsset::new,
                "topics.title COLLATE NOCASE ASC"), purchasedTopicIds);
    }

    /**
     * @param categoryTypeIds      the category types; none gives no categories.
     * @param parentCategoryId     the parent the categories must have, or null for any.
     * @param query                the text the names must hold, or null or empty for all.
     * @param leavesOnly           only categories without subcategories.
     * @param markSubcategories    whether to tell which have subcategories ({@link CategoryInfo#hasSubCategories}).
     * @return the categories (those the active user can see) in the order of their numbers, with
     * whether the user owns them.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver contentResolver, @NonNull HashSet<Integer> categoryTypeIds,
                                                         @Nullable String parentCategoryId, @Nullable String query,
                                                         @Nullable HashSet<Integer> purchasedCategoryIds, boolean leavesOnly, boolean markSubcategories) {
        // Returning early on an empty type set means the IN list below always has arguments and
        // args is never null when concat runs.
        if (categoryTypeIds.isEmpty()) {
            return new ArrayList<>();
        }
        // A null or empty query reads the plain categories table; otherwise the search URI filters
        // by name.
        Uri uri = TextUtils.isEmpty(query) ? DatabaseContract.Categories.CONTENT_URI : searchUri(DatabaseContract.Categories.CONTENT_URI, query);
        String[] projection = {"categories.id", "categories.name", "categories.number", "categories.parent_category_id", "categories.category_type_id",
                "categories.large_image_url", "categories.small_image_url", "categories.published"};
        String selection = in("categories.category_type_id", categoryTypeIds);
        String[] args = inArgs(categoryTypeIds);
        // parentCategoryId is bound exactly as given; null means any parent, not only top-level
        // categories.
        if (parentCategoryId != null) {
            selection = and(selection, "categories.parent_category_id=?");
            args = concat(args, new String[]{parentCategoryId});
        }
        ArrayList<CategoryInfo> categories = load(contentResolver, uri, projection, selection, args, CategoryInfo::new, "categories.number ASC");
        ArrayList<CategoryInfo> result = new ArrayList<>();
        for (CategoryInfo category : categories) {
            // Only when leaf filtering or marking is asked for, each category costs one more query
            // for a child row. The reader returns a constant because only whether any row exists
            // matters. Without either flag, hasSubcategories stays false.
            boolean hasSubcategories = (leavesOnly || markSubcategories) && !load(contentResolver, DatabaseContract.Categories.CONTENT_URI,
                    new String[]{"categories.id"}, "categories.parent_category_id=?", new String[]{String.valueOf(category.getId())}, cursor -> 0).isEmpty();
            // Categories with children are dropped here, and unlike
            // loadCategorySubcategoriesRecursive, their children are not visited.
            if (leavesOnly && hasSubcategories) {
                continue;
            }
            // The flag is set even when it is false, so every returned category carries a definite
            // value.
            category.hasSubCategories = hasSubcategories;
            // No owned set (e.g. a home section that counts ownership itself) marks none.
            category.setPurchased(purchasedCategoryIds != null && purchasedCategoryIds.contains(category.getId()));
            result.add(category);
        }
        return result;
    }

    @NonNull
    public static ArrayList<ExamStrategyAsset> loadExamStrategies(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.ExamStrategies.CONTENT_URI, null, null, null, ExamStrategyAsset::new);
    }

    @NonNull
    public static ArrayList<StudyStrategyAsset> loadStudyStrategies(@NonNull ContentResolver contentResolver) {
        return load(contentResolver, DatabaseContract.StudyStrategies.CONTENT_URI, null, null, null, StudyStrategyAsset::new);
    }

    /**
     * Learning module list columns read by loadLearningModuleAssets; the id goes through
     * formatQueryDistinctParameter like the other list projections.
     */
    private static final String[] PROJECTION_LEARNING_MODULE = {DatabaseContractHelper.formatQueryDistinctParameter("learning_modules.id"),
            "learning_modules.title", "learning_modules.description", "learning_modules.additional_information_html",
            "learning_modules.completion_page_html", "learning_modules.featured_image_id"};

    /**
     * @param categoryTypeId the category type the modules are listed under, or 0 for any.
     * @param categoryIds    the categories they are listed in, or null or empty for any.
     * @return the learning modules (those the active user can see), in their listed order.
     */
    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver contentResolver, int categoryTypeId, @Nullable int[] categoryIds) {
        // The product associations URI with a "learning_modules" segment; the rows are ordered by
        // the association's sort_order below.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI.buildUpon().appendPath("learning_modules").build();
        String selection = null;
        String[] args = null;
        // A zero type id adds no type condition.
        if (categoryTypeId != 0) {
            selection = "categories.category_type_id=?";
            args = new String[]{String.valueOf(categoryTypeId)};
        }
        // The int ids are boxed so that in and strings build the IN list and its arguments in the
        // same order. Example: type 2 and ids [5,8] give "categories.category_type_id=? AND
        // product_associations.category_id IN (?,?)" with ["2","5","8"].
        if (categoryIds != null && categoryIds.length > 0) {
            List<Integer> ids = new ArrayList<>();
            for (int categoryId : categoryIds) {
                ids.add(categoryId);
            }
            selection = and(selection, in("product_associations.category_id", ids));
            args = concat(args != null ? args : new String[0], strings(ids));
        }
        return load(contentResolver, uri, PROJECTION_LEARNING_MODULE, selection, args, LearningModuleAsset::new, "product_associations.sort_order ASC");
    }

    /**
     * @return the learning module with its featured image and whether the user has completed it
     * (every item of every section has the user's state), or null when there is none.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModule(@NonNull Context context, int learningModuleId) {
        ContentResolver contentResolver = context.getContentResolver();
        // The full module row is read through its id URI.
        List<LearningModuleAsset> modules = load(contentResolver, DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(learningModuleId)),
                null, null, null, LearningModuleAsset::new);
        if (modules.isEmpty()) {
            return null;
        }
        LearningModuleAsset module = modules.get(0);
        // The featured image is read as an attachment by the module's featured image id; no row
        // gives a null image.
        List<AttachmentAsset> images = load(contentResolver, DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(module.getFeaturedImageId())),
                null, null, null, AttachmentAsset::new);
        module.setFeaturedImage(images.isEmpty() ? null : images.get(0));
        // completed starts true and is ANDed with every association row's flag, so a single
        // unmatched association makes it false. A module with no sections, or with sections that
        // have no associations, stays true.
        boolean completed = true;
        for (ModuleSectionAsset section : loadModuleSections(contentResolver, learningModuleId)) {
            Uri uri = DatabaseContract.AssetAssociations.CONTENT_URI.buildUpon().appendPath("module_section").appendPath(String.valueOf(section.getId()))
                    .appendPath("asset_associations").build();
            // Only associations whose A side is of type ModuleSection are checked. A row counts as
            // done when the joined asset_association_states id is not null.
            for (Boolean done : load(contentResolver, uri, new String[]{"asset_association_states.asset_association_id"}, "asset_associations.asset_a_type=?",
                    new String[]{"ModuleSection"}, cursor -> !cursor.isNull(0))) {
                completed &= done;
            }
        }
        module.setCompleted(completed);
        return module;
    }

    /**
     * @return the sections of the learning module, in their order.
     */
    @NonNull
    public static ArrayList<ModuleSectionAsset> loadModuleSections(@NonNull ContentResolver contentResolver, int learningModuleId) {
        // Filtered by the module id and ordered by sort_order.
        return load(contentResolver, DatabaseContract.ModuleSections.CONTENT_URI, null, "learning_module_id=?", new String[]{String.valueOf(learningModuleId)},
                ModuleSectionAsset::new, "sort_order ASC");
    }

    /**
     * @return the interactive case studies (groupings) listed under the category type (those the
     * active user can see), each with its category and owned when that category is.
     */
    @NonNull
    public static ArrayList<GroupingAsset> loadInteractiveCaseStudies(@NonNull Context context, int categoryTypeId) {
        // The type id is a path segment, and the rows come in product association order.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI.buildUpon().appendPath("interactive_case_studies").appendPath("category_types")
                .appendPath(String.valueOf(categoryTypeId)).build();
        ArrayList<GroupingAsset> groupings = load(context.getContentResolver(), uri, GroupingAsset.PROJECTION_CATEGORIES, null, null, GroupingAsset::new,
                "product_associations.sort_order ASC");
        // The purchased category ids are read once, then each grouping is marked by its own
        // category.
        HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
        for (GroupingAsset grouping : groupings) {
            grouping.setPurchased(purchasedCategoryIds.contains(grouping.getCategoryId()));
        }
        return groupings;
    }

    /**
     * @return the topics of a grouping (a case study's or an exhibit's pages), in their order.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadGroupingTopics(@NonNull ContentResolver contentResolver, int groupingId) {
        Uri uri = DatabaseContract.AssetAssociations.CONTENT_URI.buildUpon().appendPath("grouping").appendPath(String.valueOf(groupingId))
                .appendPath("topics").build();
        // Unlike PROJECTION_TOPIC_LIST, this reads topics.content and carries no state or category
        // columns.
        String[] projection = {"topics.id", "topics.parent_id", "topics.root_id", "topics.path", "topics.topic_type", "topics.title", "topics.content"};
        return load(contentResolver, uri, projection, null, null, TopicAsset::new, "asset_associations.sort_order ASC");
    }

    /**
     * @return the topic, or null when there is none.
     */
    @Nullable
    public static TopicAsset loadTopic(@NonNull ContentResolver contentResolver, int topicId) {
        // Selected by id on the topics URI; the first row, if any, is the result.
        List<TopicAsset> topics = load(contentResolver, DatabaseContract.Topics.CONTENT_URI, null, "id=?", new String[]{String.valueOf(topicId)}, TopicAsset::new);
        return topics.isEmpty() ? null : topics.get(0);
    }

    /**
     * @param type the purchase order type, or null for every type.
     * @return of the orders of the type offered to the user's classification, owned or not, the
     * one that unlocks the most navigation items (the first of equals), or null when there is none.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, @Nullable String type) {
        // The orders are read under the given user's override, filtered by type name only when a
        // type is given.
        Uri uri = forUser(DatabaseContract.PurchaseOrders.CONTENT_URI, user);
        ArrayList<PurchaseOrderAsset> orders = type == null ? load(contentResolver, uri, purchaseOrderProjection(), null, null, PurchaseOrderAsset::new)
                : load(contentResolver, uri, purchaseOrderProjection(), "purchase_order_types.name=?", new String[]{type}, PurchaseOrderAsset::new);
        // Each order's navigation items are counted with one query per order, keeping the first
        // order with the strictly greatest count. highestCount starts at -1, so an order with 0
        // items is still kept when it is the only one. Example: counts 3, 5 and 5 keep the second
        // order.
        PurchaseOrderAsset highest = null;
        int highestCount = -1;
        for (PurchaseOrderAsset order : orders) {
            int count = loadNavigationItems(contentResolver, order.getId()).size();
            if (count > highestCount) {
                highest = order;
                highestCount = count;
            }
        }
        return highest;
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
        // Only the id column is read; when several enrolments exist, the first row wins in the
        // provider's order.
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
        // The private loader is called with progress on, so the certification's questions are read
        // too.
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
        // The expiry check uses the current time in milliseconds. An enrolment with no expires_at,
        // or with 0, never expires; otherwise it must end after now.
        return includeExpired ? loadUserCertifications(context, null, null, withProgress)
                : loadUserCertifications(context, "(IFNULL(user_certifications.expires_at, 0)=0 OR user_certifications.expires_at>?)", new String[]{String.valueOf(System.currentTimeMillis())}, withProgress);
    }

    /**
     * @return the active user's certifications that match the selection and whose certification is
     * stored (an enrolment can come with the user's states before the content sync brings its
     * certification).
     */
    @NonNull
    private static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs, boolean withProgress) {
        // The stored-certification condition is always added, ANDed after any condition from the
        // caller.
        selection = and(selection, "certifications.id IS NOT NULL");
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {"user_certifications.id", "user_certifications.user_id", "user_certifications.certification_id", "user_certifications.expires_at", "user_certifications.user_certification_state"};
        ArrayList<UserCertificationAsset> userCertifications = load(contentResolver, DatabaseContract.UserCertifications.CONTENT_URI, projection, selection, selectionArgs, UserCertificationAsset::new, "user_certifications.id ASC");
        // now is read once, so every enrolment's progress is measured against the same instant.
        long now = System.currentTimeMillis();
        for (UserCertificationAsset userCertification : userCertifications) {
            // Each enrolment costs one certification query, and progress is skipped when no
            // certification is stored.
            CertificationAsset certification = loadCertification(contentResolver, userCertification.getCertificationId());
            userCertification.setCertificationAsset(certification);
            if (withProgress && certification != null) {
                // The URI names both the enrolment and the certification's category.
                Uri uri = DatabaseContract.CertificationFlashcards.buildCertificationFlashcardsCategoryUri(String.valueOf(userCertification.getId()), String.valueOf(certification.getCategoryId()));
                // A question answered more than once has a row per answer: the right one counts.
                LinkedHashMap<Integer, CertificationFlashcardAsset> questions = new LinkedHashMap<>();
                for (CertificationFlashcardAsset question : load(contentResolver, uri, CertificationFlashcardAsset.PROJECTION_JOIN_FLASHCARD_STATE, null, null, CertificationFlashcardAsset::new, "ase_flashcards.delivery_date ASC")) {
                    // Rows arrive by delivery date. The map keeps each question's first position
                    // and replaces the kept row when that row is unanswered (null), or when it is
                    // wrong and the new row is right. Example: rows for question 9 with correct
                    // false, true, false keep the true row; a right answer is never replaced.
                    CertificationFlashcardAsset kept = questions.get(question.getId());
                    if (kept == null || kept.getCorrect() == null || (!kept.getCorrect() && Boolean.TRUE.equals(question.getCorrect()))) {
                        questions.put(question.getId(), question);
                    }
                }
                // The deduplicated questions, in delivery order, go to setProgress together with
                // now.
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
        // An empty or null classification returns null without a query.
        if (TextUtils.isEmpty(user.getClassification())) {
            return null;
        }
        // The classification is matched by name, and the first row wins.
        ArrayList<ClassificationAsset> classifications = load(context.getContentResolver(), DatabaseContract.Classifications.CONTENT_URI, null, "name=?", new String[]{user.getClassification()}, ClassificationAsset::new);
        return classifications.isEmpty() ? null : classifications.get(0);
    }

    /**
     * The active user's orders: {@link #loadPurchaseOrdersOwned(ContentResolver, UserAsset, String,
     * boolean, boolean, boolean, boolean, boolean)} for the active user.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String type, boolean includeTrial, boolean includeExpired, boolean excludeFree, boolean classificationOnly, boolean latestReceiptOnly) {
        // A null user makes the full method skip forUser.
        return loadPurchaseOrdersOwned(contentResolver, null, type, includeTrial, includeExpired, excludeFree, classificationOnly, latestReceiptOnly);
    }

    /**
     * @param includeFree  also free orders.
     * @param includeOwned also orders the user holds an active receipt for (a trial included).
     * @return the orders of the type offered to the active user's classification.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull String type, boolean includeFree, boolean includeOwned) {
        // The same filter as loadPurchaseOrdersAvailable without a current order to leave out: the
        // owned set counts trials but not expired receipts.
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
        // Owned here leaves out trials (includeTrial is false), so an order the user is only
        // trying stays offered; expired receipts do not count either.
        HashSet<Integer> owned = new HashSet<>();
        for (PurchaseOrderAsset order : loadPurchaseOrdersOwned(contentResolver, type, false, false, false, false, false)) {
            owned.add(order.getId());
        }
        ArrayList<PurchaseOrderAsset> orders = new ArrayList<>();
        // includeFree false and includeOwned true give every paid order of the type, and the owned
        // set above is then removed. Example: paid orders 1, 2 and 3, with 2 held by a paid
        // receipt and 3 on trial, give 1 and 3.
        for (PurchaseOrderAsset order : loadAllPurchaseOrders(contentResolver, type, false, true)) {
            if (!owned.contains(order.getId())) {
                orders.add(order);
            }
        }
        return orders;
    }

    // ---------------------------------------------------------------------------------------------
    // Studying: flashcards, their answers and the user's states of them and of categories
    // ---------------------------------------------------------------------------------------------

    /**
     * The flashcard columns of a query of flashcards joined with their categories (product
     * associations), with the category the flashcard is studied in.
     */
    private static final String[] FLASHCARD_PROJECTION = {
            "flashcards.id AS id", "flashcards.case_id AS case_id", "flashcards.question_type AS question_type",
            "flashcards.question AS question", "flashcards.rationale AS rationale",
            "flashcards.blank_text_columns AS blank_text_columns",
            "flashcards.seconds_per_question_delta AS seconds_per_question_delta", "categories.id AS category_id"};

    /**
     * @param randomizeAnswers shuffle the answers (a category may ask for it); an ordered response
     *                         keeps the user's order.
     * @param withMedia        also load the attachments, images and mnemonics.
     * @param withAssociations also load the assets associated with the question.
     * @return the flashcard as studied in the category (0 for none) with its answers, the user's
     * state of it (the answers the user picked marked selected) and its case; null when there is
     * no such flashcard.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId, boolean randomizeAnswers, boolean withMedia, boolean withAssociations) {
        Debug.v("flashcardId: %d, categoryId: %d", flashcardId, categoryId);
        ContentResolver contentResolver = context.getContentResolver();
        // Every flashcard column is read by id; this URI takes no category, which is applied to
        // the object on the next lines.
        ArrayList<FlashcardAsset> flashcards = load(contentResolver, DatabaseContract.Flashcards.CONTENT_URI,
                new String[]{"flashcards.*"}, "flashcards.id=?", new String[]{String.valueOf(flashcardId)}, FlashcardAsset::new);
        if (flashcards.isEmpty()) {
            return null;
        }
        FlashcardAsset flashcard = flashcards.get(0);
        // The category is set before the state is read because states are kept per flashcard and
        // category. The state must come before loadAnswers, which uses it to order and mark the
        // answers.
        flashcard.setCategoryId(categoryId);
        flashcard.setFlashcardState(loadFlashcardState(contentResolver, flashcardId, categoryId));
        loadAnswers(contentResolver, flashcard, randomizeAnswers);
        // A case id of 0 means the flashcard has no case.
        if (flashcard.getCaseId() != 0) {
            flashcard.setCase(loadCase(contentResolver, String.valueOf(flashcard.getCaseId())));
        }
        if (withMedia) {
            String id = String.valueOf(flashcardId);
            // Attachments and mnemonics come through the flashcard's sub-URIs; the "id IS NOT
            // NULL" conditions drop rows with no linked item.
            flashcard.setAttachments(load(contentResolver, DatabaseContract.Flashcards.buildFlashcardUri(id).buildUpon().appendPath("attachments").build(),
                    new String[]{"attachments.*"}, "attachments.id IS NOT NULL", null, AttachmentAsset::new));
            flashcard.setImages(loadImages(contentResolver, flashcardId));
            flashcard.setMnemonics(load(contentResolver, DatabaseContract.Flashcards.buildFlashcardUri(id).buildUpon().appendPath("mnemonics").build(),
                    new String[]{"mnemonics.*"}, "mnemonics.id IS NOT NULL", null, MnemonicAsset::new));
        }
        if (withAssociations) {
            // The associations start from a copy of flashcard.getAttachments(), so the attachments
            // loaded under withMedia feed them. Those without button text are removed from the
            // copy, leaving the flashcard's own list intact.
            ArrayList<AssetAssociable> associables = new ArrayList<>(flashcard.getAttachments());
            associables.removeIf(attachment -> attachment.getAssetAssociationButtonText() == null);
            flashcard.setAssetAssociables(associables);
            loadExhibitTopics(contentResolver, flashcard);
        }
        return flashcard;
    }

    /**
     * @param withAnswers also load each flashcard's answers.
     * @return the flashcards of the category in their order, each with the user's state of it.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean withAnswers) {
        // The category id is a path segment. Rows are sorted by association order, with flashcard
        // id breaking ties.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS.buildUpon()
                .appendPath("categories").appendPath(String.valueOf(categoryId)).build();
        // Each flashcard then gets its state, and optionally its answers, through extra queries in
        // withStates.
        return withStates(context.getContentResolver(), load(context.getContentResolver(), uri, FLASHCARD_PROJECTION, null, null,
                FlashcardAsset::new, "product_associations.sort_order ASC, flashcards.id ASC"), withAnswers);
    }

    /**
     * @param categorySelection a condition on categories.id (e.g. "categories.id IN(3,7)").
     * @param categoryId        the category, or 0 for all (the selection narrows them).
     * @param orUnanswered      also the flashcards the user has no state of.
     * @return the flashcards of the categories whose state has the status.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context, @Nullable String categorySelection, int categoryId, int flashcardStatusId, boolean orUnanswered) {
        // orUnanswered picks the "unanswered" segment instead of "status", both followed by the
        // status id. categorySelection is passed with no arguments, so it must hold its values
        // inline, as in the parameter's example.
        Uri uri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId)).buildUpon().appendPath("flashcards")
                .appendPath(orUnanswered ? "unanswered" : "status").appendPath(String.valueOf(flashcardStatusId)).build();
        return withStates(context.getContentResolver(), load(context.getContentResolver(), uri, FLASHCARD_PROJECTION, categorySelection, null, FlashcardAsset::new, "categories.number ASC, product_associations.sort_order ASC"), true);
    }

    /**
     * @return the flashcards of the categories the user last answered right (or wrong).
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStateCorrect(@NonNull Context context, @Nullable String categorySelection, int categoryId, boolean correct) {
        // correct becomes the path segment "1" or "0".
        Uri uri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId)).buildUpon().appendPath("flashcards")
                .appendPath("correct").appendPath(correct ? "1" : "0").build();
        return withStates(context.getContentResolver(), load(context.getContentResolver(), uri, FLASHCARD_PROJECTION, categorySelection, null, FlashcardAsset::new, "categories.number ASC, product_associations.sort_order ASC"), true);
    }

    /**
     * @return the flashcards of the categories the user saved (bookmarked).
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver contentResolver, @Nullable String categorySelection, int categoryId) {
        // The same query shape with the "saved" segment and no status.
        Uri uri = DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId)).buildUpon().appendPath("flashcards").appendPath("saved").build();
        return withStates(contentResolver, load(contentResolver, uri, FLASHCARD_PROJECTION, categorySelection, null, FlashcardAsset::new, "categories.number ASC, product_associations.sort_order ASC"), true);
    }

    @NonNull
    private static ArrayList<FlashcardAsset> withStates(@NonNull ContentResolver contentResolver, @NonNull ArrayList<FlashcardAsset> flashcards, boolean withAnswers) {
        // Each state is looked up under the flashcard's own category id, which
        // FLASHCARD_PROJECTION reads as category_id. Answers are loaded without shuffling.
        for (FlashcardAsset flashcard : flashcards) {
            flashcard.setFlashcardState(loadFlashcardState(contentResolver, flashcard.getId(), flashcard.getCategoryId()));
            if (withAnswers) {
                loadAnswers(contentResolver, flashcard, false);
            }
        }
        return flashcards;
    }

    /**
     * Loads the flashcard's answers: the user's order for an ordered response answered before,
     * and the answers the user picked marked selected.
     */
    private static void loadAnswers(@NonNull ContentResolver contentResolver, @NonNull FlashcardAsset flashcard, boolean randomize) {
        // Answers are first read in id order.
        ArrayList<AnswerAsset> answers = load(contentResolver, DatabaseContract.Answers.CONTENT_URI, null, "flashcard_id=?",
                new String[]{String.valueOf(flashcard.getId())}, AnswerAsset::new, "id ASC");
        FlashcardState state = flashcard.getFlashcardState();
        // For an ordered response with stored raw answer data, answers are sorted by their index
        // in the user's order. Answers not in it get Integer.MAX_VALUE and keep their id order at
        // the end, since List.sort is stable. Example: order [30,10] over answers 10, 20, 30 gives
        // 30, 10, 20.
        if ("Ordered Response".equals(flashcard.getQuestionType()) && state != null && state.getRawAnswerData() != null) {
            ArrayList<Integer> order = state.getRawAnswerDataAsOrderedResponseEntry().getAnswerIds();
            answers.sort(Comparator.comparingInt(answer -> order.contains(answer.getId()) ? order.indexOf(answer.getId()) : Integer.MAX_VALUE));
        } else if (randomize) {
            Collections.shuffle(answers);
        }
        // The picked ids go into a set. With a state, every answer is set to selected true or
        // false; with no state, the selected flags are left untouched.
        if (state != null) {
            HashSet<Integer> selected = new HashSet<>();
            for (int answerId : state.getAnswerIds()) {
                selected.add(answerId);
            }
            for (AnswerAsset answer : answers) {
                answer.setSelected(selected.contains(answer.getId()));
            }
        }
        flashcard.setAnswers(answers);
    }

    /**
     * @return the active user's state of the flashcard in the category (with the answers picked),
     * or null when there is none (or it was reset).
     */
    @Nullable
    public static FlashcardState loadFlashcardState(@NonNull ContentResolver contentResolver, int flashcardId, int categoryId) {
        // The URI names both flashcard and category. Rows come newest first by mobile_created_at,
        // so the latest state wins.
        Uri uri = DatabaseContract.FlashcardStates.CONTENT_URI.buildUpon().appendPath("flashcard").appendPath(String.valueOf(flashcardId))
                .appendPath("category").appendPath(String.valueOf(categoryId)).build();
        ArrayList<FlashcardState> states = load(contentResolver, uri, null, null, null, FlashcardState::new, "mobile_created_at DESC");
        if (states.isEmpty()) {
            return null;
        }
        FlashcardState state = states.get(0);
        // The picked answers take one more query, keyed by the state's local id.
        loadAnswerIds(contentResolver, state);
        return state;
    }

    /**
     * Reads the answers picked in the flashcard state into it.
     */
    private static void loadAnswerIds(@NonNull ContentResolver contentResolver, @NonNull FlashcardState state) {
        // The state's id is carried in the URI; with no selection or sort, the ids come in the
        // provider's order.
        state.setAnswerIds(loadInts(contentResolver, DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(state.getId())), "answer_id", null, null, null));
    }

    /**
     * Records the user's answer (or the time spent) in the flashcard's state, making the state
     * when there is none: null status and correctness leave the stored ones. The state is stored
     * as not synced, with the answers picked, so the next sync uploads it.
     */
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, @Nullable Integer flashcardStatusId, @Nullable Boolean correct,
                                            @Nullable int[] selectedAnswerIds, @Nullable String rawAnswerData, @Nullable String imageUrl, int timeInSeconds) {
        Debug.v("flashcard: %d, status: %s, correct: %s", flashcard.getId(), flashcardStatusId, correct);
        FlashcardState state = flashcard.getFlashcardState();
        // A missing state is made and attached to the card, so later calls on the same card reuse
        // it.
        if (state == null) {
            state = newFlashcardState(context, flashcard, System.currentTimeMillis());
            flashcard.setFlashcardState(state);
        }
        if (state.getMobileCreatedAt() == 0) {
            // A state not started before (made at time 0) starts when it is first answered.
            state.setMobileCreatedAt(System.currentTimeMillis());
        }
        // Null status, correctness or answers leave the state's values. Raw data, image and time
        // below are always set, so passing null clears them.
        if (flashcardStatusId != null) {
            state.setFlashcardStatusId(flashcardStatusId);
        }
        if (correct != null) {
            state.setCorrect(correct);
        }
        if (selectedAnswerIds != null) {
            state.setAnswerIds(selectedAnswerIds);
        }
        state.setRawAnswerData(rawAnswerData);
        state.setImageUrl(imageUrl);
        state.setTimeInSeconds(timeInSeconds);
        // synced is set to false before saving, so the saved row is marked for the next upload.
        state.setSynced(false);
        saveFlashcardState(context, state);
    }

    /**
     * Resets the flashcard's state (making one when there is none) to unanswered, now.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean clearAnswers, boolean save) {
        resetFlashcardState(context, flashcard, clearAnswers, save, System.currentTimeMillis());
    }

    /**
     * Resets the flashcard's state (making one when there is none) to unanswered: no answer, no
     * time, and the given time as when it was made, which also starts a timed question.
     *
     * @param clearAnswers also unselect (and unhide) the flashcard's answers.
     * @param save         store the state (as not synced); otherwise it is only kept on the card.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean clearAnswers, boolean save, long time) {
        Debug.v("flashcard: %d, save: %b", flashcard.getId(), save);
        FlashcardState state = flashcard.getFlashcardState();
        if (state == null) {
            state = newFlashcardState(context, flashcard, time);
            flashcard.setFlashcardState(state);
        }
        // Every answer field is cleared. correct becomes null rather than false, so an unanswered
        // state differs from a wrong one. The empty id array makes saveFlashcardState delete the
        // state's answer links.
        state.setMobileCreatedAt(time);
        state.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
        state.setCorrect(null);
        state.setRawAnswerData(null);
        state.setAnswerIds(new int[0]);
        state.setTimeInSeconds(0);
        state.setSynced(false);
        if (clearAnswers) {
            for (AnswerAsset answer : flashcard.getAnswers()) {
                answer.setSelected(false);
                answer.setHidden(false);
            }
        }
        // Without save, only the in-memory state changes; the stored row keeps the old answer
        // until a later save.
        if (save) {
            saveFlashcardState(context, state);
        }
    }

    @NonNull
    private static FlashcardState newFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, long time) {
        // A new state has id 0, so its first save inserts a row and takes the new id.
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
        state.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
        state.setMobileCreatedAt(time);
        return state;
    }

    /**
     * Stores the state (a new one gets its local id) with the answers picked.
     */
    private static void saveFlashcardState(@NonNull Context context, @NonNull FlashcardState state) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = state.getContentValues();
        // _id is sent only for a stored state. After the insert, a new state's id is parsed from
        // the last segment of the returned URI, while an existing id is kept.
        if (state.getId() != 0) {
            values.put("_id", state.getId());
        }
        Uri uri = contentResolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, values);
        if (uri != null && state.getId() == 0) {
            state.setId(Integer.parseInt(uri.getLastPathSegment()));
        }
        // The link rows are replaced: all rows of the state are deleted, then one is inserted per
        // picked answer. This runs after the id is known, so a new state's links use its new id.
        String stateId = String.valueOf(state.getId());
        contentResolver.delete(DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, "flashcard_state_id=?", new String[]{stateId});
        for (int answerId : state.getAnswerIds()) {
            ContentValues link = new ContentValues();
            link.put("flashcard_state_id", stateId);
            link.put("answer_id", answerId);
            contentResolver.insert(DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, link);
        }
    }

    /**
     * @return the active user's state of the category (a quiz), or null when there is none.
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, int categoryId) {
        String[] projection = {"_id", "category_id", "category_status_id", "number", "longest_streak", "mobile_created_at", "synced"};
        // Rows come newest first by mobile_created_at, so the latest state of the category wins.
        ArrayList<CategoryState> states = load(contentResolver, DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId)),
                projection, null, null, CategoryState::new, "mobile_created_at DESC");
        return states.isEmpty() ? null : states.get(0);
    }

    /**
     * @param save store the state; otherwise it is only made.
     * @return a not started state of the category.
     */
    @NonNull
    public static CategoryState createCategoryState(@NonNull Context context, int categoryId, boolean save) {
        // A new state has id 0, status not started and the current time; number and streak are not
        // set here.
        CategoryState state = new CategoryState();
        state.setCategoryId(categoryId);
        state.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        state.setMobileCreatedAt(System.currentTimeMillis());
        if (save) {
            saveCategoryState(context, state);
        }
        return state;
    }

    /**
     * Resets the category's state to not started, at its first question, now.
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryState state, boolean save) {
        // Number 0 is the first question. The streak is cleared, and synced false marks the state
        // for upload.
        state.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        state.setNumber(0);
        state.setLongestStreak(0);
        state.setMobileCreatedAt(System.currentTimeMillis());
        state.setSynced(false);
        if (save) {
            saveCategoryState(context, state);
        }
    }

    /**
     * Sets the category's status (and, when given, the index of the next question and the longest
     * run of right answers) and stores the state as not synced.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState state, int categoryStatusId, @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("category: %d, status: %d, number: %s", state.getCategoryId(), categoryStatusId, number);
        state.setCategoryStatusId(categoryStatusId);
        // A null number or streak leaves the stored value: (status, null, 4) changes only the
        // status and the streak.
        if (number != null) {
            state.setNumber(number);
        }
        if (longestStreak != null) {
            state.setLongestStreak(longestStreak);
        }
        state.setSynced(false);
        saveCategoryState(context, state);
    }

    /**
     * The same insert-then-take-id steps as saveFlashcardState, with no link rows.
     */
    private static void saveCategoryState(@NonNull Context context, @NonNull CategoryState state) {
        ContentValues values = state.getContentValues();
        if (state.getId() != 0) {
            values.put("_id", state.getId());
        }
        Uri uri = context.getContentResolver().insert(DatabaseContract.CategoryStates.CONTENT_URI, values);
        if (uri != null && state.getId() == 0) {
            state.setId(Integer.parseInt(uri.getLastPathSegment()));
        }
    }

    /**
     * @param userQuizId the quiz's local id.
     * @param withAnswers also load its flashcards' answers.
     * @return the active user's quiz with its flashcards (each with the user's state of it in the
     * quiz's category), or null.
     */
    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int userQuizId, boolean withAnswers) {
        // Loads all of the active user's quizzes with their flashcards, then picks one by id in
        // memory. Each flashcard is given the quiz's category before withStates, so its state is
        // looked up under that category.
        for (UserQuizAsset quiz : loadUserQuizzesWithStates(context, true)) {
            if (quiz.getId() == userQuizId) {
                for (FlashcardAsset flashcard : quiz.getFlashcardAssets()) {
                    flashcard.setCategoryId(quiz.getCategoryId());
                }
                withStates(context.getContentResolver(), quiz.getFlashcardAssets(), withAnswers);
                return quiz;
            }
        }
        return null;
    }

    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId, boolean withCategoryType, boolean withCategoryState) {
        // The category is read through its id URI; its type and state are loaded only on request.
        ArrayList<CategoryAsset> categories = load(contentResolver, DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId)), null, null, null, CategoryAsset::new);
        if (categories.isEmpty()) {
            return null;
        }
        CategoryAsset category = categories.get(0);
        if (withCategoryType) {
            category.setCategoryType(loadCategoryType(contentResolver, category.getCategoryTypeId()));
        }
        if (withCategoryState) {
            category.setCategoryState(loadCategoryState(contentResolver, categoryId));
        }
        return category;
    }

    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        ArrayList<CategoryTypeAsset> types = load(contentResolver, DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryTypeId)), null, null, null, CategoryTypeAsset::new);
        return types.isEmpty() ? null : types.get(0);
    }

    /**
     * @return the category's subcategories at every depth (those the active user can see).
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        // The id is wrapped in a CategoryInfo built from a bare CategoryAsset so the recursive
        // loader, which reads only the id, can start from it. The result is then copied into a new
        // list.
        return new ArrayList<>(loadCategorySubcategoriesRecursive(contentResolver, new CategoryInfo(categoryWithId(categoryId)), false));
    }

    @NonNull
    private static CategoryAsset categoryWithId(int categoryId) {
        CategoryAsset category = new CategoryAsset();
        category.setId(categoryId);
        return category;
    }

    /**
     * @return the quizzes of the category type: its categories that have no subcategories, in
     * their order.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver contentResolver, @NonNull CategoryTypeAsset categoryType) {
        // Sorted in memory by number, since no sort order is passed to the provider.
        ArrayList<CategoryAsset> quizzes = load(contentResolver, DatabaseContract.Categories.CONTENT_URI.buildUpon().appendPath("quizzes")
                .appendPath(String.valueOf(categoryType.getId())).build(), null, null, null, CategoryAsset::new);
        quizzes.sort(Comparator.comparingInt(CategoryAsset::getNumber));
        return quizzes;
    }

    /**
     * @return the hotspot (image area) of a hotspot flashcard, or null.
     */
    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver, int flashcardId) {
        // The flashcard's first hotspot row, or null when there is none.
        ArrayList<HotspotAsset> hotspots = load(contentResolver, DatabaseContract.Hotspots.CONTENT_URI, null, "flashcard_id=?", new String[]{String.valueOf(flashcardId)}, HotspotAsset::new);
        return hotspots.isEmpty() ? null : hotspots.get(0);
    }

    @Nullable
    public static ImageAsset loadImage(@NonNull ContentResolver contentResolver, int imageId) {
        ArrayList<ImageAsset> images = load(contentResolver, DatabaseContract.Images.buildImageUri(String.valueOf(imageId)), null, null, null, ImageAsset::new);
        return images.isEmpty() ? null : images.get(0);
    }

    /**
     * @return the images of the flashcard.
     */
    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver contentResolver, int flashcardId) {
        // Images come through the flashcard's sub-URI; rows with no image id are dropped.
        return load(contentResolver, DatabaseContract.Flashcards.buildFlashcardUri(String.valueOf(flashcardId)).buildUpon().appendPath("images").build(),
                new String[]{"images.*"}, "images.id IS NOT NULL", null, ImageAsset::new);
    }

    /**
     * @return the case with its images, or null.
     */
    @Nullable
    public static CaseAsset loadCase(@NonNull ContentResolver contentResolver, @NonNull String caseId) {
        // The case row comes first; its images take a second query on the case's sub-URI.
        ArrayList<CaseAsset> cases = load(contentResolver, DatabaseContract.Cases.buildCaseUri(caseId), null, null, null, CaseAsset::new);
        if (cases.isEmpty()) {
            return null;
        }
        CaseAsset caseAsset = cases.get(0);
        caseAsset.setImages(load(contentResolver, DatabaseContract.Cases.buildCaseUri(caseId).buildUpon().appendPath("images").build(),
                new String[]{"images.*"}, "images.id IS NOT NULL", null, ImageAsset::new));
        return caseAsset;
    }

    @Nullable
    public static MnemonicAsset loadMnemonic(@NonNull ContentResolver contentResolver, @NonNull String mnemonicId) {
        ArrayList<MnemonicAsset> mnemonics = load(contentResolver, DatabaseContract.Mnemonics.buildMnemonicUri(mnemonicId), null, null, null, MnemonicAsset::new);
        return mnemonics.isEmpty() ? null : mnemonics.get(0);
    }

    /**
     * @return the mnemonics of the category.
     */
    @NonNull
    public static ArrayList<MnemonicAsset> loadMnemonics(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        // Columns are aliased to plain names (id, title, raw_content, category_id) and sorted by
        // title.
        return load(contentResolver, DatabaseContract.Categories.buildCategoryUri(categoryId).buildUpon().appendPath("mnemonics").build(),
                new String[]{"mnemonics.id AS id", "mnemonics.title AS title", "mnemonics.raw_content AS raw_content", "categories_mnemonics.category_id AS category_id"},
                "mnemonics.id IS NOT NULL", null, MnemonicAsset::new, "mnemonics.title ASC");
    }

    /**
     * @return the web pages of the category (by id; a web page screen loads its content).
     */
    @NonNull
    public static ArrayList<WebPageAsset> loadWebPages(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        // Only the web page id is read, into an otherwise bare WebPageAsset.
        return load(contentResolver, DatabaseContract.Categories.buildCategoryUri(categoryId).buildUpon().appendPath("web_pages").build(),
                new String[]{"categories_web_pages.web_page_id"}, null, null, cursor -> {
                    WebPageAsset webPage = new WebPageAsset();
                    webPage.setId(cursor.getInt(0));
                    return webPage;
                });
    }

    /**
     * @return the deck with its cards in their order, or null.
     */
    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        ContentResolver contentResolver = context.getContentResolver();
        // The deck row comes first. Its cards are sorted by sort_order and carry the attachment's
        // small image URL under the alias small_image_url.
        ArrayList<DeckAsset> decks = load(contentResolver, DatabaseContract.Decks.CONTENT_URI, new String[]{"decks.*"}, "decks.id=?", new String[]{String.valueOf(deckId)}, DeckAsset::new);
        if (decks.isEmpty()) {
            return null;
        }
        DeckAsset deck = decks.get(0);
        deck.setCards(load(contentResolver, DatabaseContract.Cards.CONTENT_URI, new String[]{"cards.*", "attachments.small_image_url AS small_image_url"},
                "cards.deck_id=?", new String[]{String.valueOf(deckId)}, CardAsset::new, "cards.sort_order ASC"));
        return deck;
    }

    /**
     * @return how many cards the deck holds.
     */
    public static int getCardsCount(@NonNull Context context, int deckId) {
        // COUNT(*) returns one row holding the count; no rows at all gives 0.
        int[] count = loadInts(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI, "COUNT(*)", "cards.deck_id=?", new String[]{String.valueOf(deckId)}, null);
        return count.length > 0 ? count[0] : 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Reading: attachments, annotations, highlights
    // ---------------------------------------------------------------------------------------------

    @Nullable
    public static AnnotationAsset loadAnnotation(@NonNull ContentResolver contentResolver, int id) {
        List<AnnotationAsset> annotations = load(contentResolver, DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(id)), null, null, null, AnnotationAsset::new);
        return annotations.isEmpty() ? null : annotations.get(0);
    }

    /**
     * @param user the user whose highlights to read, or null for the active user.
     * @return the highlights (not removed) in the asset, by the content section
     * (data-highlightable-id) they are in.
     */
    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull Syncable syncable) {
        // A null user reads the highlights of the active user.
        Uri uri = user != null ? forUser(DatabaseContract.Highlights.CONTENT_URI, user) : DatabaseContract.Highlights.CONTENT_URI;
        HashMap<String, ArrayList<HighlightState>> highlights = new HashMap<>();
        // Only highlights that are not deleted are read, oldest first, so each section's list is
        // in creation order.
        for (HighlightState highlightState : load(contentResolver, uri, null, "highlightable_id=? AND highlightable_type=? AND deleted=0",
                new String[]{String.valueOf(syncable.getId()), syncable.getType()}, HighlightState::new, "mobile_created_at ASC")) {
            // Highlights with no element id are left out of the map, and each section's list is
            // created on first use.
            String elementId = highlightState.getHighlightableElementId();
            if (elementId != null) {
                highlights.computeIfAbsent(elementId, key -> new ArrayList<>()).add(highlightState);
            }
        }
        return highlights;
    }

    /**
     * Saves a highlight the user made in the asset, or marks the stored one with the same highlight
     * as removed; either way sync uploads it.
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable syncable, boolean delete) {
        Debug.v("delete: %b, highlight: %s", delete, highlightState.getHighlightText());
        // setHighlightable runs in both branches, although only the add branch saves this object.
        highlightState.setHighlightable(syncable);
        if (delete) {
            // Removal matches by asset and exact highlight text, so every live highlight of that
            // text in the asset is marked deleted and unsynced, while the rows stay in the table.
            // Example: the same phrase highlighted twice has both marked removed.
            List<HighlightState> stored = load(context.getContentResolver(), DatabaseContract.Highlights.CONTENT_URI, null,
                    "highlightable_id=? AND highlightable_type=? AND highlight_text=? AND deleted=0",
                    new String[]{String.valueOf(syncable.getId()), syncable.getType(), highlightState.getHighlightText()}, HighlightState::new);
            for (HighlightState removed : stored) {
                removed.setDeleted(true);
                removed.setSynced(false);
                saveState(context, removed);
            }
        } else {
            // A new highlight takes the current time, and with id 0 the generic saveState path
            // inserts it as a new row.
            highlightState.setMobileCreatedAt(System.currentTimeMillis());
            saveState(context, highlightState);
        }
    }

    @Nullable
    public static MonographAsset loadMonograph(@NonNull ContentResolver contentResolver, int id) {
        List<MonographAsset> monographs = load(contentResolver, DatabaseContract.Monographs.buildMonographUri(String.valueOf(id)), null, null, null, MonographAsset::new);
        return monographs.isEmpty() ? null : monographs.get(0);
    }

    @Nullable
    public static WebPageAsset loadWebPage(@NonNull ContentResolver contentResolver, int id) {
        List<WebPageAsset> webPages = load(contentResolver, DatabaseContract.WebPages.buildWebPageUri(String.valueOf(id)), null, null, null, WebPageAsset::new);
        return webPages.isEmpty() ? null : webPages.get(0);
    }

    /**
     * Marks the topic viewed by the active user (a topic state "viewed"), once.
     */
    public static void setTopicViewed(@NonNull Context context, int topicId) {
        // A live "viewed" state is looked for first, so repeated views add no row.
        List<TopicState> viewed = load(context.getContentResolver(), DatabaseContract.TopicStates.CONTENT_URI, null, "topic_id=? AND status=? AND deleted=0",
                new String[]{String.valueOf(topicId), "viewed"}, TopicState::new);
        if (viewed.isEmpty()) {
            saveState(context, new TopicState(topicId, "viewed"));
        }
    }

    /**
     * @param bookmarkContext the asset the bookmark is made in, or null.
     * @return the active user's bookmark of the asset; when there is none, a new one marked as
     * removed (not bookmarked).
     */
    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable syncable, @Nullable Syncable bookmarkContext) {
        // Matched by asset id, asset type and context id, using 0 when there is no context; newest
        // first.
        List<BookmarkState> bookmarks = load(context.getContentResolver(), DatabaseContract.Bookmarks.CONTENT_URI, null,
                "bookmarkable_id=? AND bookmarkable_type=? AND context_id=?", new String[]{String.valueOf(syncable.getId()), syncable.getType(),
                        String.valueOf(bookmarkContext != null ? bookmarkContext.getId() : 0)}, BookmarkState::new, "mobile_created_at DESC");
        if (!bookmarks.isEmpty()) {
            return bookmarks.get(0);
        }
        // The new bookmark has id 0 and is marked deleted, so callers can read "not bookmarked"
        // without a stored row.
        BookmarkState bookmarkState = new BookmarkState();
        bookmarkState.setBookmarkable(syncable);
        bookmarkState.setContext(bookmarkContext);
        bookmarkState.setDeleted(true);
        return bookmarkState;
    }

    /**
     * Bookmarks the asset for the active user, or removes the bookmark; sync uploads the change.
     *
     * @return the bookmark as saved.
     */
    @NonNull
    public static BookmarkState updateBookmarkState(@NonNull Context context, @NonNull Syncable syncable, @Nullable Syncable bookmarkContext, boolean deleted) {
        Debug.v("syncable: %s, deleted: %b", syncable, deleted);
        BookmarkState bookmarkState = loadBookmarkState(context, syncable, bookmarkContext);
        // A timestamp is set on a first save (id 0) or when a removed bookmark is bookmarked
        // again; removing a live bookmark or saving it again keeps its time.
        if (bookmarkState.getId() == 0 || (!deleted && bookmarkState.isDeleted())) {
            // A new bookmark (again) is made now.
            bookmarkState.setMobileCreatedAt(System.currentTimeMillis());
        }
        bookmarkState.setDeleted(deleted);
        bookmarkState.setSynced(false);
        // The bookmark is read back after saving because the generic saveState path does not write
        // a new row's id into the object.
        saveState(context, bookmarkState);
        return loadBookmarkState(context, syncable, bookmarkContext);
    }

    /**
     * @param noteContext the asset the note is made in, or null (notes are kept per asset).
     * @return the active user's note about the asset, or null when there is none.
     */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable syncable, @Nullable Syncable noteContext) {
        // Only notes that are not deleted are read, most recently updated first.
        List<NoteState> notes = load(context.getContentResolver(), DatabaseContract.Notes.CONTENT_URI, null, "noteable_id=? AND noteable_type=? AND deleted=0",
                new String[]{String.valueOf(syncable.getId()), syncable.getType()}, NoteState::new, "updated_at DESC");
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * @return the topics of the topic's asset tray (its "asset tray" associations), in their order,
     * with the associations' button texts.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, @NonNull Syncable syncable) {
        ArrayList<AssetAssociable> tray = new ArrayList<>();
        // Only topics have an asset tray; any other asset gets an empty list.
        if (!(syncable instanceof TopicAsset)) {
            return tray;
        }
        // The "topic/<id>/asset_tray" path is appended as one string.
        Uri uri = Uri.withAppendedPath(DatabaseContract.AssetAssociations.CONTENT_URI, "topic/" + syncable.getId() + "/asset_tray");
        String[] projection = {"asset_associations.asset_b_id", "asset_associations.asset_b_type", "asset_associations.button_text", "asset_associations.sort_order"};
        // Columns are read by index: 0 is the B id, 1 its type, 2 the button text, 3 the sort
        // order.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "asset_associations.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only B assets of type "Topic" are loaded, one query each; other types, and
                // topics that are not stored, are skipped.
                TopicAsset topic = "Topic".equals(cursor.getString(1)) ? loadTopicAsset(context, cursor.getInt(0)) : null;
                if (topic != null) {
                    topic.setAssetAssociationButtonText(cursor.getString(2));
                    topic.setAssetAssociationOrder(cursor.getInt(3));
                    topic.setAssetAssociationAssetAContext("asset tray");
                    tray.add(topic);
                }
            }
            cursor.close();
        }
        return tray;
    }

    /**
     * @return the attachments in the categories of the category type that the active user can see,
     * each once.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        // The type id is appended as a path segment, and rows come in association order.
        Uri uri = Uri.withAppendedPath(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS, "category_types/" + categoryTypeId);
        return load(contentResolver, uri, AttachmentAsset.PROJECTION, null, null, AttachmentAsset::new, "product_associations.sort_order ASC");
    }

    /**
     * @return the attachments of the media types the lists show in the categories, each once.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull ContentResolver contentResolver, @NonNull int[] categoryIds) {
        ArrayList<AttachmentAsset> attachments = new ArrayList<>();
        HashSet<Integer> ids = new HashSet<>();
        // Each category is queried in turn with MediaHelper's selection of supported media. The id
        // set drops repeats, so an attachment in two categories appears once, at the position of
        // its first category. Example: categories [1,2] with attachments [5,6] and [6,7] give 5,
        // 6, 7.
        for (int categoryId : categoryIds) {
            Uri uri = Uri.withAppendedPath(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS, "categories/" + categoryId);
            for (AttachmentAsset attachment : load(contentResolver, uri, AttachmentAsset.PROJECTION, MediaHelper.getCategoriesSupportedAttachmentsQuerySelection(), null, AttachmentAsset::new, "product_associations.sort_order ASC")) {
                if (ids.add(attachment.getId())) {
                    attachments.add(attachment);
                }
            }
        }
        return attachments;
    }

    /**
     * Gives the flashcard the topics of its question's exhibit groupings, in their order, with the
     * button text of the first exhibit association.
     */
    private static void loadExhibitTopics(@NonNull ContentResolver contentResolver, @NonNull FlashcardAsset flashcard) {
        // Each exhibit row holds the grouping id and the association's button text as strings, in
        // association order.
        Uri uri = DatabaseContract.AssetAssociations.CONTENT_URI.buildUpon().appendPath("flashcard").appendPath(String.valueOf(flashcard.getId()))
                .appendPath("exhibits").build();
        ArrayList<String[]> exhibits = load(contentResolver, uri, new String[]{"groupings.id", "asset_associations.button_text"}, null, null,
                cursor -> new String[]{cursor.getString(0), cursor.getString(1)}, "asset_associations.sort_order ASC");
        ArrayList<TopicAsset> topics = new ArrayList<>();
        for (String[] exhibit : exhibits) {
            // The topics of every exhibit are appended in exhibit order; the grouping id is turned
            // back into a number with parseInt.
            topics.addAll(loadGroupingTopics(contentResolver, Integer.parseInt(exhibit[0])));
        }
        // Only the first exhibit's button text is kept. With no exhibits, the text is null and the
        // topic list is empty.
        flashcard.setExhibitTopics(topics, exhibits.isEmpty() ? null : exhibits.get(0)[1]);
    }
}
