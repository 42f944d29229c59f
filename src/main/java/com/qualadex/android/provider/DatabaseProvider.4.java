package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The provider that queries the database.
 */
public class DatabaseProvider extends ContentProvider {

    // ==========================================================
    // Fields
    // ==========================================================

    private DatabaseHelper mOpenHelper;

    private DatabaseProviderUriMatcher mUriMatcher;

    // ==========================================================
    // Methods - ContentProvider Overrides
    // ==========================================================

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        switch (matchedUri) {
            // Tree: Category stats
            case CATEGORIES_STATS_CATEGORY_ID: {
                String parentCategoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                String userId = getCurrentUserId(uri);

                // The seed row uses "IS ?" rather than "=" so a null parent id still matches root
                // categories, where "=" would never be true against NULL. The recursive arm then
                // adds every descendant, at any depth, of that parent.
                String selectRecursive = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.parent_category_id IS ?"
                        + " UNION ALL "
                        + "SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id )";

                // The user id goes in the LEFT JOIN condition, not the WHERE clause, so categories
                // with no state row for this user still come back with null state columns instead
                // of being dropped.
                String selectBase = "SELECT categories.id, categories.parent_category_id, categories.name,"
                        + " categories.number, categories.category_type_id,"
                        + " category_states.category_status_id AS category_state_status_id,"
                        + " category_states.number AS category_state_number,"
                        + " category_states.longest_streak AS category_state_longest_streak"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN category_states ON categories.id=category_states.category_id"
                        + " AND category_states.user_id=?";

                // The caller's selection is appended after the built-in condition with AND, so it
                // can narrow the result but not widen it past the published-or-previewer filter.
                String rawQueryString = new StringBuilder()
                        .append(selectRecursive + " " + selectBase
                                + " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID)
                        .append(!TextUtils.isEmpty(selection) ? " AND " + selection : "")
                        .append(" ORDER BY ")
                        .append(Qualified.CATEGORIES_NUMBER)
                        .append(" ASC")
                        .toString();

                // Bind order follows the '?' placeholders in the text: parent id for the CTE seed,
                // user id for the category_states join, user id for the published-or-previewer
                // subquery, then the caller's selectionArgs, which must match the placeholders in
                // selection.
                return db.rawQuery(rawQueryString,
                        ArrayUtils.addAll(new String[]{parentCategoryId, userId, userId}, selectionArgs));
            }

            case CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                String userId = getCurrentUserId(uri);

                // Seeds only top-level categories of the given type, taking parent_category_id as
                // 0 for a root here. Each root and all of its descendants are then walked.
                String selectRecursive = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.category_type_id IS ? AND categories.parent_category_id IS 0"
                        + " UNION ALL "
                        + "SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id )";

                // One row comes back per matching product association, so a category id repeats
                // once for each of its associations.
                String selectBase = "SELECT categories.id AS category_id"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id";

                // The visibility condition is on product_associations, which is outer-joined. A
                // category with no association has a null visibility, so it passes only when the
                // user is a previewer.
                String conditionRecursiveBase =
                        SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID +
                                " AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID;

                // Three arguments for three placeholders: category type id in the CTE seed, then
                // one user id for each previewer subquery in the published and visibility
                // conditions.
                String[] recursiveSelectionArgs = new String[]{categoryId, userId, userId};

                return db.rawQuery(selectRecursive + " " + selectBase + " WHERE " + conditionRecursiveBase,
                        recursiveSelectionArgs);
            }

            case CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                String userId = getCurrentUserId(uri);

                // Seeds with the category itself, so its own flashcards count along with those of
                // every descendant category.
                String categoryRecursivePath = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.id IS ?"
                        + " UNION ALL "
                        + "SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id )";

                // Asset type is tested in the flashcards join, so associations to other asset
                // types give a null flashcard row and are never matched to a flashcard of the same
                // id.
                String selectBase = "SELECT flashcards.id AS id,"
                        + " categories.id AS category_id,"
                        + " flashcards.case_id AS case_id"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id"
                        + " LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id"
                        + " AND product_associations.asset_type='V3Flashcard'";

                String conditionRecursiveBase =
                        SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID +
                                " AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID;

                // The IS NOT NULL test drops the rows where no flashcard joined, which are
                // categories without flashcards and non-flashcard associations.
                String rawQueryString = categoryRecursivePath + " " + selectBase
                        + " WHERE " + conditionRecursiveBase
                        + " AND flashcards.id IS NOT NULL";

                // The category id fills the CTE seed. The two user ids fill the published and
                // visibility previewer subqueries in that order.
                return db.rawQuery(rawQueryString, new String[]{categoryId, userId, userId});
            }

            // Tree: Quizzes
            case CATEGORIES_QUIZZES_CATEGORY_TYPE_ID: {

                String quizzesParentCategoryId = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);

                // Keeps only leaf categories, those that are no one's parent, and leaves out roots
                // with a null parent. Note "NOT IN" against a subquery that could return NULL
                // would match nothing, which is why the first subquery filters out null parents.
                String quizzesSelectionSort = "SELECT *"
                        + " FROM categories WHERE id"
                        + " NOT IN (SELECT parent_category_id FROM categories WHERE parent_category_id IS NOT NULL)"
                        + " AND id NOT IN (SELECT id FROM categories WHERE parent_category_id IS NULL)"
                        + " AND category_type_id = ?"
                        + " AND " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;
                // The argument order follows the placeholders: category type id first, then the
                // user id for the previewer check.
                String[] quizzesSelectionArgs = new String[]{quizzesParentCategoryId, getCurrentUserId(uri)};
                return db.rawQuery(quizzesSelectionSort, quizzesSelectionArgs);
            }

            // Tree: Topics
            case TOPICS_LAST_VIEWED_TOPIC_ROOT_ID: {
                // Flattens the topic tree below the root and returns the most recently viewed topic.

                String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);

                // Seeds the walk with the root topic itself, so the root can be returned when it
                // is the most recently viewed.
                String rootTopicExpression = "SELECT topics.id, topics.parent_id, topics.path, topics.topic_type" +
                        " FROM topics WHERE topics.id IS ?";

                String recursiveTopicsExpression = "WITH RECURSIVE topicsCTE(id, parent_id, path, topic_type) AS ("
                        + " " + rootTopicExpression
                        + " UNION ALL "
                        + "SELECT topics.id, topics.parent_id, topics.path, topics.topic_type FROM topics, topicsCTE WHERE topics.parent_id=topicsCTE.id )";

                // Aliasing the CTE as "topics" lets the select list use the table's column names.
                // Because of the LEFT JOIN, a tree with no viewed topic still returns one row,
                // with a null mobile_created_at.
                String principalRawQuery = "SELECT topics.id, topics.path, topics.topic_type, " +
                        "topic_states.mobile_created_at" +
                        " FROM topicsCTE AS topics" +
                        " LEFT OUTER JOIN topic_states" +
                        " ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed'" +
                        " AND topic_states.deleted=0" +
                        " ORDER BY topic_states.mobile_created_at DESC LIMIT 1";

                String topicCursorRawQueryString = recursiveTopicsExpression + " " + principalRawQuery;

                String user_id = getCurrentUserId(uri);

                String[] selectionRecursiveArgs = new String[]{
                        rootTopicId,
                        user_id
                };

                // The root id goes to the CTE seed and the user id to the topic_states join.
                return db.rawQuery(topicCursorRawQueryString,
                        selectionRecursiveArgs);
            }

            default: {
                // Other cases are handled with the expanded SelectionBuilder.
                final SelectionBuilder builder = buildExpandedSelection(uri, matchedUri.code);
                boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);

                // Default projections when the caller does not give one.
                switch (matchedUri) {
                    case CATEGORY_STATES: {
                        if (projection == null) {
                            projection = CategoryState.PROJECTION;
                        }
                        break;
                    }
                    case FLASHCARD_STATES:
                    case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                        if (projection == null) {
                            projection = FlashcardState.PROJECTION;
                        }
                        break;
                    }
                    case PURCHASE_ORDERS:
                    case PURCHASE_ORDER_ID:
                    case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION;
                        }
                        break;
                    }
                    case PURCHASE_ORDERS_OWNED:
                    case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL:
                    case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED:
                    case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                        // The owned variants use the projection that includes receipt columns,
                        // which suggests their selection joins purchase_receipts.
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The caller's selection and args are added to whatever the expanded selection
                // built for this URI.
                Cursor cursor = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder,
                        null);
                Context context = getContext();
                // getContext() can be null before onCreate attaches the provider, so no observer
                // is registered in that case. Only this default branch sets a notification URI.
                // Cursors from the raw-query cases above are not told about changes.
                if (context != null) {
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
                return cursor;
            }
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates use the simple selection, not the expanded one, so they always target a single
        // table.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // Observers are notified even when no rows changed.
        notifyChange(uri);
        return retVal;
    }

    /**
     * SQL fragments shared by the queries above. Each "user.id=?" needs its own bind argument, in
     * the order the fragment appears in the final query.
     */
    private interface SelectExtendedModelQuery {
        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL OR last_reset_at < mobile_created_at)";
        /**
         * A user counts as a previewer only when previewer is exactly 1. A missing user row gives
         * NULL, which counts as not a previewer.
         */
        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
        /**
         * IFNULL maps NULL to an empty string on both sides, so a null classification on the order
         * matches a null or empty classification on the user.
         */
        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user" +
                ".classification, '') FROM user WHERE user.id=?))";
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(app_dashboards.user_classification, '') IS " +
                "(SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))";
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE " +
                "user.id=?) IS 1)";
    }

    /**
     * Table-qualified column names. Use them wherever joins would otherwise make a column name
     * ambiguous.
     */
    private interface Qualified {
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";
        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments.attachment_id";
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";
        String PURCHASE_ORDERS_FEATURES_FEATURE = "purchase_orders_features.feature";
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";
        String PURCHASE_ORDERS_LEARNING_MODULES_LEARNING_MODULE_ID = "purchase_orders_learning_modules.learning_module_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_USER_CLASSIFICATION = "purchase_orders.user_classification";
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";
        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";
        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";
        String PURCHASE_RECEIPT_USER_ID = "purchase_receipts.user_id";

        String USER_CERTIFICATIONS_ID = "user_certifications.id";

        String LEARNING_MODULES_ID = "learning_modules.id";

        String ATTACHMENTS_ID = "attachments.id";

        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        String CATEGORIES_NUMBER = "categories.number";
        String CATEGORIES_NAME = "categories.name";
        String CATEGORIES_PUBLISHED = "categories.published";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = "categories_web_pages.web_page_id";
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = "categories_web_pages.category_id";

        String CATEGORIES_MNEMONICS_MNEMONIC_ID = "categories_mnemonics.mnemonic_id";

        String CATEGORIES_MNEMONICS_CATEGORY_ID = "categories_mnemonics.category_id";

        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";

        String USER_ID = "user.id";
        String USER_CLASSIFICATION = "user.classification";

        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";

        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";
        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";
        String FLASHCARDS_CASE_ID = "flashcards.case_id";
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = "flashcards_mnemonics.flashcard_id";
        String FLASHCARDS_MNEMONICS_MNEMONIC_ID = "flashcards_mnemonics.mnemonic_id";

        String MONOGRAPH_DRUG_NAMES_ID = "monograph_drug_names.id";
        String MONOGRAPHS_CATEGORIES_MONOGRAPH_ID = "monographs_categories.monograph_id";
        String MONOGRAPHS_ID = "monographs.id";

        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        String TOPIC_STATES_DELETED = "topic_states.deleted";
        String TOPIC_STATES_STATUS = "topic_states.status";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";
        String TOPICS_ID = "topics.id";
        String TOPICS_PATH = "topics.path";
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";
        String TOPICS_TITLE = "topics.title";

        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORY_STATES_NUMBER = "category_states.number";
        String CATEGORY_STATES_USER_ID = "category_states.user_id";

        String FLASHCARDS_STATES_CORRECT = "flashcard_states.correct";
        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";

        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";

        String PRODUCT_VARS_ID = "product_vars.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";

        String BOOKMARKS_ID = "bookmarks._id";

        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_ORDER = "product_associations.sort_order";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";

        String GROUPINGS_ID = "groupings.id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";

        String APP_DASHBOARD_ID = "app_dashboards.id";
        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";

        String MNEMONIC_ID = "mnemonics.id";
        String MNEMONICS_IMAGES_MNEMONIC_ID = "mnemonics_images.mnemonic_id";
    }
}
