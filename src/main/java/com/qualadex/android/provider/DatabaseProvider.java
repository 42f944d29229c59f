/*
 * Serves the app's SQLite data to content resolvers by mapping every request URI, through
 * DatabaseProviderUriMatcher, to a DatabaseUriEnum constant that picks the SQL to run. Reads go
 * through buildExpandedSelection, which adds joins and per-user, publish, visibility,
 * purchase-window and classification filters; query instead writes five cases as raw SQL. Updates
 * and deletes use buildSimpleSelection, which mostly names one plain table per URI. Inserts first
 * write to the constant's table, then branch on the enum ordinal to store user-owned rows and
 * build the URI to return. All calls share one DatabaseHelper field, which a database reset
 * replaces.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * Content provider for interacting with the application database.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Source of the database for every operation. Each method asks this field for a database on
     * every call instead of keeping one, because deleteDatabase closes the helper and stores a new
     * one here; a database kept from before a reset would belong to the closed helper.
     */
    private DatabaseHelper mOpenHelper;
    /**
     * Built once in onCreate. query, insert, getType, update and delete use it to turn a URI into
     * a DatabaseUriEnum constant, and buildExpandedSelection uses it to turn a numeric code back
     * into a constant.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Gets a database SELECT statement builder for given Uri and Uri code.
     *
     * @param uri  The URI which was originally passed to this provider instance.
     * @param code The detailed type of uri
     * @return The builder for creating SELECT statement for given URI.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int code) {
        // A fresh builder for each call. Every branch below sets a table expression and adds where
        // clauses whose ? placeholders take the arguments listed beside them, in the order given.
        // query then adds the caller's own selection on top of what this method returns.
        SelectionBuilder builder = new SelectionBuilder();
        // The code comes from the constant that query has already matched, so matchCode normally
        // hands back that same constant. A null result means the code has no constant, and the URI
        // is rejected before the switch is reached.
        final DatabaseUriEnum uriEnum = mUriMatcher.matchCode(code);
        if (uriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        switch (uriEnum) {
            // Category progress rows of the current user, joined to their category and to any user
            // quiz made on the same category. A row passes when the category is published, when
            // the user is a previewer, or when a joined user quiz has deleted equal to 0. An
            // unpublished category can therefore still show through a live quiz built on it.
            case CATEGORY_STATES: {
                String userId = getCurrentUserId(uri);
                // mapToTable ties the column name number to category_states. The joined categories
                // table also has a number column, which the stats query in query orders by, so a
                // bare number would otherwise be ambiguous across the join.
                return builder.table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                        .mapToTable("number", "category_states")
                        .where("category_states.user_id=?", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?", userId, "0");
            }
            // Flashcard states of the current user, joined to their image and to their flashcard
            // row. mapTo links the name images_url to the url column of the images table.
            case FLASHCARD_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id")
                        .where("user_id=?", userId)
                        .mapTo("images", "url", "images_url");
            }
            // Finds the current user's state for one flashcard in one category, with both ids
            // taken from the URI. The reset test keeps a row only when it was never reset or was
            // created after its last reset. For example, last_reset_at 500 with mobile_created_at
            // 700 passes, but 700 with 500 does not.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId)
                        .mapTo("images", "url", "images_url");
            }
            // Purchase orders whose classification matches the current user's. Both sides go
            // through IFNULL to '', so an order with no classification matches a user with none,
            // and an empty string matches a NULL. If the user row is missing, the subquery yields
            // NULL and '' IS NULL is false, so the order is hidden. IS still gives a plain true or
            // false in that case, where = would give NULL.
            case PURCHASE_ORDERS: {
                String userId = getCurrentUserId(uri);
                return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        // Only show purchase orders matching the user's classification
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
            }
            // A single purchase order by the id in the URI, with its type joined. The type's name
            // and id are mapped to purchase_order_type_name and purchase_order_type_id. Unlike the
            // list case above, there is no user or classification filter here.
            case PURCHASE_ORDER_ID: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Purchase orders linked to one navigation item through the
            // purchase_orders_navigation_items link table. The LEFT joins keep a link row even
            // when its order or order type is missing, with those columns left NULL.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Receipts of the current user that are active now, joined to their orders and order
            // types. A receipt is active when starts_at <= now and expires_at is 0 or later than
            // now. With now at 1000, a receipt starting at 900 with expires_at 0 passes. One
            // expiring at 950 does not, and neither does one starting at 1100.
            case PURCHASE_ORDERS_OWNED: {
                String userId = getCurrentUserId(uri);
                // The clock is read once, so starts_at and expires_at are compared against the
                // same instant. It is passed as a string bind argument like every other value in
                // these clauses.
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Uses the same active-receipt window as the owned list, plus the user's
            // classification match and trial_mode equal to 0, so receipts in trial mode drop out.
            // No column mappings are set here, unlike the owned list above, so the default
            // projection that query supplies must resolve on its own.
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        // Only show purchase orders matching the user's classification
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.trial_mode=?", "0")
                        .where("purchase_receipts.user_id=?", userId);
            }
            // All receipts of the current user, joined to their orders, with no time window at
            // all. Expired receipts and those that have not started yet are both kept.
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                String userId = getCurrentUserId(uri);
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Orders for one navigation item that the current user holds an active receipt for.
            // The receipt tests sit in WHERE rather than in the receipt join. Orders with no
            // matching receipt therefore have NULL receipt columns, fail those tests, and are
            // removed even though the join is LEFT.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                String now = String.valueOf(System.currentTimeMillis());
                String userId = getCurrentUserId(uri);
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Plain tables
            case FLASHCARDS:
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case SYNC_HISTORY:
            case SYNC_USER_HISTORY:
            case CASES:
            case MNEMONICS:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case WEB_PAGES:
            case EXAM_STRATEGIES:
            case STUDY_STRATEGIES:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case MNEMONIC_SUBTOPICS:
            case EXHIBITS:
            case THEMES:
            case CERTIFICATIONS:
            case CERTIFICATION_FLASHCARDS:
            case MONOGRAPHS:
            case MONOGRAPH_DRUG_NAMES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case DASHBOARD_WIDGETS_DECKS:
            case CATEGORY_TYPES_NAVIGATION_DESTINATION:
                // Every constant grouped above reads the single table named by the enum's table
                // field, with no join or filter. The caller's selection in query is then the only
                // restriction on the rows returned.
                return builder.table(uriEnum.table);
            // Images of one flashcard, read from the flashcards_images link table with the image
            // rows joined. The flashcard id from the URI is matched against the link table. The
            // mnemonic and attachment cases below follow the same link-then-target shape.
            case FLASHCARDS_ID_IMAGES: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("flashcards_images.flashcard_id=?", flashcardId);
            }
            // Mnemonics of one flashcard. mnemonic_id is mapped to the mnemonics side of the join,
            // since the link table also carries that column.
            case FLASHCARDS_ID_MNEMONICS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where("flashcards_mnemonics.flashcard_id=?", flashcardId);
            }
            // Attachments of one flashcard through flashcards_attachments. A link row whose
            // attachment is missing still returns, with the attachment columns NULL.
            case FLASHCARDS_ID_ATTACHMENTS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                        .mapToTable("attachment_id", "attachments")
                        .where("flashcards_attachments.flashcard_id=?", flashcardId);
            }
            // Categories the current user may see: published ones, or all of them when the user's
            // previewer flag is 1. A missing user row makes the previewer subquery NULL, and NULL
            // IS 1 is false, so only published categories remain.
            case CATEGORIES: {
                String userId = getCurrentUserId(uri);
                return builder.table("categories")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Mnemonics of one category through the categories_mnemonics link table. There is no
            // publish test here, unlike the category list above.
            case CATEGORIES_ID_MNEMONICS: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where("categories_mnemonics.category_id=?", categoryId);
            }
            // Web pages of one category through categories_web_pages, using the same
            // link-then-target pattern as the mnemonic case above.
            case CATEGORIES_ID_WEB_PAGES: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id")
                        .mapToTable("web_page_id", "web_pages")
                        .where("categories_web_pages.category_id=?", categoryId);
            }
            // Sync history is global and keyed only by asset URI. The per-user variant below also
            // requires the current user's id.
            case SYNC_HISTORY_ASSET_URI: {
                String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            // The asset URI and the user filter must both match, so each user keeps separate sync
            // records for the same asset.
            case SYNC_USER_HISTORY_ASSET_URI: {
                String userId = getCurrentUserId(uri);
                String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            // Images of one case through cases_images. image_id is mapped to the images side, as
            // in the flashcard image case.
            case CASES_ID_IMAGES: {
                String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("cases_images.case_id=?", caseId);
            }
            // Images of one mnemonic through mnemonics_images, using the same pattern as the case
            // and flashcard image links.
            case MNEMONICS_ID_IMAGES: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("mnemonics_images.mnemonic_id=?", mnemonicId);
            }
            // Product variables of the type whose key is in the URI. The LEFT join yields a row
            // for a type with no variables, with product_vars columns NULL. The IS NOT NULL test
            // removes those rows, so an unused type returns nothing.
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                String key = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
                return builder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .where("product_vars.id IS NOT NULL")
                        .where("product_var_types.key=?", key);
            }
            // The app row, joined to its theme and its purchase order type. No filter is added, so
            // the caller's selection decides which rows come back.
            case APP: {
                return builder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            }
            // Link rows of one purchase order, read from the link table alone with the order id
            // from the URI. The next four cases follow the same shape for navigation items,
            // attachments, features and learning modules. Only the navigation item case also joins
            // the target table.
            case PURCHASE_ORDER_ID_CATEGORIES: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_categories")
                        .where("purchase_orders_categories.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("purchase_orders_navigation_items.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_ATTACHMENTS: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_attachments")
                        .where("purchase_orders_attachments.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_FEATURES: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_features")
                        .where("purchase_orders_features.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_LEARNING_MODULES: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_learning_modules")
                        .where("purchase_orders_learning_modules.purchase_order_id=?", purchaseOrderId);
            }
            // Reads a user row by the id in the URI path, not by getCurrentUserId.
            case USER_ID: {
                String userId = DatabaseContract.User.getUserId(uri);
                return builder.table("user")
                        .where("id=?", userId);
            }
            // From here through the questions-answered count case, each per-user table is limited
            // to the current user's rows by user_id. A request made for another user through an
            // override id in the URI reads that user's rows instead.
            case PURCHASE_RECEIPTS: {
                String userId = getCurrentUserId(uri);
                return builder.table("purchase_receipts")
                        .where("user_id=?", userId);
            }
            case USER_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", userId);
            }
            case BOOKMARKS: {
                String userId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case HIGHLIGHTS: {
                String userId = getCurrentUserId(uri);
                return builder.table("highlights")
                        .where("user_id=?", userId);
            }
            case NOTES: {
                String userId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", userId);
            }
            case TOPIC_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("questions_answered_count_states")
                        .where("user_id=?", userId);
            }
            // Answer rows of flashcard states are not tied to a user in this case, so the whole
            // table is read.
            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }
            // Navigation icons, groups and items below are each looked up by the id column taken
            // from the URI.
            case NAVIGATION_ICONS_ID: {
                String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS_ID: {
                String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", attachmentId);
            }
            // The user_id column is written with the user_quizzes prefix, the same way as in the
            // other quiz cases.
            case USER_QUIZZES: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }
            // Quiz-to-flashcard link rows for every quiz, read with no filter.
            case USER_QUIZZES_FLASHCARDS:
                return builder.table("user_quizzes_flashcards");
            case THEMES_ID: {
                String themeId = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", themeId);
            }
            // Certifications the current user holds, each joined to its certification row.
            case USER_CERTIFICATIONS: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                        .where("user_id=?", userId);
            }
            // Questionnaire state is keyed by the hlt user id taken from the URI, not by
            // getCurrentUserId, together with the questionnaire id.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            // Profile entries of the current user. Each entry's key is joined to the configuration
            // row whose user_profile_column_name equals it, and that row to its classification. An
            // entry with no matching configuration still returns, with NULL configuration columns.
            case USER_PROFILE_STATE: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_id=?", userId);
            }
            // One profile entry by its local _id, with the same joins as above but no user filter.
            case USER_PROFILE_STATE_ID: {
                String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("_id=?", userProfileStateEntryId);
            }
            // Cards joined to the attachment used as their featured image. Decks, next, are joined
            // to theirs as an icon.
            case CARDS: {
                return builder.table("cards LEFT OUTER JOIN attachments ON cards.featured_image_id=attachments.id");
            }
            case DECKS: {
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
            }
            // Mnemonics reached from category types through categories and the
            // categories_mnemonics link. Starting from category_types yields rows for types or
            // categories with no mnemonics; the IS NOT NULL test drops those, and the publish test
            // then applies to each category found.
            case CATEGORIES_MNEMONICS: {
                String userId = getCurrentUserId(uri);
                return builder.table("category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .where("mnemonics.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Category-to-web-page link rows joined to their category, with no filter.
            case CATEGORIES_WEB_PAGES: {
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id");
            }
            // One flashcard by id, reached through its product association. The flashcard join
            // also requires the association's category_id IS 0, so only an association not tied to
            // a category can match. The visibility test then lets it through when it is visible or
            // when the user is a previewer.
            case FLASHCARDS_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Reads a flashcard by the id carried in a user-quiz flashcard URI, with no visibility
            // or publish filter.
            case USER_QUIZZES_FLASHCARDS_ID: {
                String userQuizzesFlashcardId = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards")
                        .where("flashcards.id=?", userQuizzesFlashcardId);
            }
            // Many cases from here read a single row by the id taken from the URI. They add no
            // user filter, so the same row is returned whichever user is current.
            case CATEGORIES_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", categoryId);
            }
            case CATEGORY_TYPES_ID: {
                String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", categoryTypeId);
            }
            case ANSWERS_ID: {
                String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", answerId);
            }
            case CASES_ID: {
                String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases")
                        .where("id=?", caseId);
            }
            case IMAGES_ID: {
                String imageId = DatabaseContract.Images.getImageId(uri);
                return builder.table("images")
                        .where("id=?", imageId);
            }
            // MathML images are keyed by name rather than by id.
            case MATHML_IMAGES_NAME: {
                String name = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", name);
            }
            case MNEMONICS_ID: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics")
                        .where("id=?", mnemonicId);
            }
            // Categories that contain one mnemonic, the reverse of the category-to-mnemonics case
            // above. category_id is mapped to the categories side.
            case MNEMONICS_ID_CATEGORIES: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where("categories_mnemonics.mnemonic_id=?", mnemonicId);
            }
            // Product variable types by numeric id. The key-based case above is the other way to
            // reach them.
            case PRODUCT_VAR_TYPES_ID: {
                String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", productVarTypeId);
            }
            case PRODUCT_VARS_ID: {
                String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", productVarId);
            }
            case WEB_PAGES_ID: {
                String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages")
                        .where("id=?", webPageId);
            }
            // Categories that contain one web page, the reverse of the category-to-web-pages case.
            case WEB_PAGES_ID_CATEGORIES: {
                String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where("categories_web_pages.web_page_id=?", webPageId);
            }
            case EXAM_STRATEGIES_ID: {
                String examStrategyId = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies")
                        .where("id=?", examStrategyId);
            }
            case STUDY_STRATEGIES_ID: {
                String studyStrategyId = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies")
                        .where("id=?", studyStrategyId);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeId);
            }
            // Receipts, states, bookmarks, highlights, notes and profile entries are addressed by
            // the local _id key. Content tables such as categories use id.
            case PURCHASE_RECEIPT_ID: {
                String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            // A single state row by _id, with the current user as a second condition, so a row
            // owned by another user yields an empty result.
            case FLASHCARD_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId)
                        .where("user_id=?", userId);
            }
            // Answer rows of one flashcard state, matched on flashcard_state_id.
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateId);
            }
            // Category state by _id for the current user. The category-id form below matches on
            // category_id instead.
            case CATEGORY_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId)
                        .where("user_id=?", userId);
            }
            // The current user's state for one category, found by category id rather than by _id.
            case CATEGORY_STATE_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
                        .where("category_id=?", categoryId)
                        .where("user_id=?", userId);
            }
            // User state by _id, also limited to the current user.
            case USER_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", userStateId)
                        .where("user_id=?", userId);
            }
            case HOTSPOTS_ID: {
                String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots")
                        .where("id=?", hotspotId);
            }
            case MNEMONIC_SUBTOPICS_ID: {
                String mnemonicSubtopicId = DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri);
                return builder.table("mnemonic_subtopics")
                        .where("id=?", mnemonicSubtopicId);
            }
            // Exhibit rows for one item, skipping rows whose exhibit or item is flagged deleted.
            // The constant 0 is passed as a bound string, as the other flag tests in this method
            // do.
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits")
                        .where("exhibit_item_id=?", exhibitItemId)
                        .where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }
            // The same deleted-flag tests as above, but matched on exhibit_id, so every live item
            // of one exhibit is returned.
            case EXHIBITS_EXHIBIT_ID: {
                String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits")
                        .where("exhibit_id=?", exhibitId)
                        .where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }
            // Every user's quizzes, with no user filter. USER_QUIZZES above is the per-user form.
            case USER_QUIZZES_ALL:
                return builder.table("user_quizzes");
            case USER_QUIZZES_ID: {
                String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes")
                        .where("user_quizzes._id=?", userQuizId);
            }
            case CERTIFICATIONS_ID: {
                String certificationId = DatabaseContract.Certifications.getCertificationId(uri);
                return builder.table("certifications")
                        .where("id=?", certificationId);
            }
            // A user certification by its id, joined to its certification. The id is qualified
            // because certifications also has an id column.
            case USER_CERTIFICATIONS_ID: {
                String userCertificationId = DatabaseContract.UserCertifications.getUserCertificationId(uri);
                return builder.table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                        .where("user_certifications.id=?", userCertificationId);
            }
            case BOOKMARK_ID: {
                String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks")
                        .where("_id=?", bookmarkId);
            }
            // The reset constants read all of the current user's rows in one table. On the read
            // path they match the plain list cases; buildSimpleSelection gives them the same user
            // filter for deletes and updates.
            case BOOKMARKS_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case HIGHLIGHT_ID: {
                String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights")
                        .where("_id=?", highlightId);
            }
            case NOTE_ID: {
                String noteId = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes")
                        .where("_id=?", noteId);
            }
            case NOTES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", userId);
            }
            case TOPIC_STATE_ID: {
                String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states")
                        .where("_id=?", topicStateId);
            }
            case TOPIC_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states")
                        .where("_id=?", assetAssociationStateId);
            }
            case MONOGRAPHS_ID: {
                String monographId = DatabaseContract.Monographs.getMonographId(uri);
                return builder.table("monographs")
                        .where("id=?", monographId);
            }
            case ANNOTATIONS_ID: {
                String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations")
                        .where("id=?", annotationId);
            }
            // A topic by id, with the current user's viewed, not-deleted state attached. The user
            // id is bound inside the join condition, so a topic with no such state still returns,
            // with state columns NULL.
            case TOPICS_ID: {
                String userId = getCurrentUserId(uri);
                String id = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("id=?", id);
            }
            // Like the two-key questionnaire case, but questionnaire_id is matched with LIKE. A %
            // or _ in that value therefore acts as a wildcard, and SQLite's LIKE ignores ASCII
            // letter case.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id LIKE ?", questionnaireId)
                        .where("question_id=?", questionId);
            }
            // Groupings, classifications, profile configurations, learning modules and module
            // sections below are plain lookups by id.
            case GROUPINGS_ID: {
                String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings")
                        .where("id=?", groupingId);
            }
            case CLASSIFICATIONS_ID: {
                String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications")
                        .where("id=?", classificationId);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration")
                        .where("id=?", userProfileConfigurationId);
            }
            case LEARNING_MODULE_ID: {
                String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules")
                        .where("id=?", learningModuleId);
            }
            case MODULE_SECTION_ID: {
                String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections")
                        .where("id=?", moduleSectionId);
            }
            // A card by id. The column is qualified to match the read of the cards table joined
            // with attachments above.
            case CARDS_ID: {
                String cardId = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards")
                        .where("cards.id=?", cardId);
            }
            // A deck by id, with its icon attachment. decks.id is qualified because the joined
            // attachments table also has an id column.
            case DECKS_ID: {
                String deckId = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id=?", deckId);
            }
            // A widget-to-deck link row by its own id.
            case DASHBOARD_WIDGETS_DECKS_ID: {
                String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("dashboard_widgets_decks.id=?", dashboardWidgetsDeckId);
            }
            // Category ids of each purchase order the current user holds an active receipt for.
            // Receipts with no linked category produce a NULL category_id and are dropped. The
            // owned-id cases below use the same receipt window with other link tables.
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                        .where("purchase_orders_categories.category_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Navigation item ids unlocked by the user's active receipts. A receipt with no
            // navigation links gives NULL and is dropped.
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Attachment ids unlocked by active receipts, with the same window and the same NULL
            // dropping.
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                        .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Feature values of active receipts. The feature column itself is returned, not an id.
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                        .where("purchase_orders_features.feature IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Monograph ids reach the user in two hops: from each receipt to its order's
            // categories, then from those categories to monographs_categories. A monograph in
            // several owned categories appears once per category.
            case PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN monographs_categories ON purchase_orders_categories.category_id=monographs_categories.category_id")
                        .where("monographs_categories.monograph_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Topic ids come from product associations of type Topic on the owned categories. An
            // association counts only when it is visible or the user is a previewer. The flashcard
            // case below does the same with V3Flashcard.
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PURCHASE_ORDERS_OWNED_FLASHCARD_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Mnemonic ids through owned categories and categories_mnemonics. There is no
            // visibility test here.
            case PURCHASE_ORDERS_OWNED_MNEMONIC_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories_mnemonics ON purchase_orders_categories.category_id=categories_mnemonics.category_id")
                        .where("categories_mnemonics.mnemonic_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Learning module ids linked directly to owned purchase orders.
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                        .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            // Every flashcard link row for one mnemonic, read from the link table alone.
            case FLASHCARDS_MNEMONIC_ID: {
                String mnemonicId = DatabaseContract.Flashcards.getFlashcardsMnemonicId(uri);
                return builder.table("flashcards_mnemonics")
                        .where("flashcards_mnemonics.mnemonic_id=?", mnemonicId);
            }
            // Flashcards in a category whose current-user state has the status id from the URI.
            // The table expression binds userId three times, for the flashcard_states,
            // category_states and bookmarks join conditions in that order. The trailing subquery
            // attaches at most one asset association per flashcard: the first one found that links
            // it to a visible Standard grouping.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // flashcard_states.flashcard_status_id is tested in WHERE, so a flashcard the user
                // has no state for fails that test and is left out. The unanswered case below adds
                // an IS NULL branch to keep such cards.
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // Category id "0" selects flashcards of all categories
                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            // Flashcards the current user has bookmarked in the category. The bookmark join
            // already requires this user, a Flashcard bookmarkable, the category as context and
            // deleted 0. bookmarks._id IS NOT NULL therefore keeps only bookmarked cards.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("bookmarks._id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            // Flashcards whose state has a correct column equal to the value from the URI,
            // compared as a bound string. Cards with no state row fail the test.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStateCorrect = DatabaseContract.Categories.getFlashcardStateCorrect(uri);
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.correct=?", flashcardStateCorrect)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            // Keeps cards with no state row for this user and category, and cards whose state has
            // the given status id. A flashcard never opened has a NULL flashcard_id after the LEFT
            // join, so it passes the first branch.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            // Each category is joined to its children, which gives one row per child. Grouping by
            // categories.id folds them back to one row per category. A category with three
            // children returns once, and one with no children returns once with NULL child
            // columns.
            case CATEGORIES_SUBCATEGORIES: {
                String userId = getCurrentUserId(uri);
                return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("categories.id");
            }
            // Answers of one flashcard, read from the answers table by flashcard_id.
            case FLASHCARDS_ID_ANSWERS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("answers")
                        .where("answers.flashcard_id=?", flashcardId);
            }
            // Subtopics of one mnemonic, matched on mnemonic_id.
            case MNEMONIC_ID: {
                String mnemonicId = DatabaseContract.MnemonicSubtopics.getMnemonicId(uri);
                return builder.table("mnemonic_subtopics")
                        .where("mnemonic_id=?", mnemonicId);
            }
            // Non-deleted quizzes of the current user, each joined to the category state rows of
            // its quiz category.
            case USER_QUIZZES_CATEGORY_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                        .where("user_quizzes.user_id=?", userId)
                        .where("deleted=?", "0");
            }
            // Quizzes of the current user whose synced flag is 0. The next case picks those whose
            // deleted flag is 1.
            case USER_QUIZZES_UNSYNCED: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("synced=?", "0");
            }
            case USER_QUIZZES_DELETED: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("deleted=?", "1");
            }
            // Flashcards of one user quiz. The joins run from the quiz to its link rows to the
            // flashcards, then to the current user's state for each flashcard within the quiz's
            // category. flashcard_id is mapped to the flashcards side because the link and state
            // tables also have that column.
            case USER_QUIZZES_ID_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String userQuizzesId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?", userId)
                        .mapToTable("flashcard_id", "flashcards")
                        .where("user_quizzes_flashcards.user_quiz_id=?", userQuizzesId);
            }
            // Mnemonic search. The search text is pasted into LIKE patterns rather than bound as
            // an argument, so sanitizeQuery doubles its apostrophes first. The docid list from
            // mnemonics_fts becomes an IN subquery on mnemonics.id.
            case MNEMONICS_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.MnemonicsFts.getSearchText(uri));

                // SQLiteQueryBuilder here only renders the inner SELECT as text. It is never run
                // on its own; the text is embedded in the outer where clause.
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("mnemonics_fts");
                // Example: the text heart gives a subquery selecting docid from mnemonics_fts
                // where title or raw_content contains heart anywhere. The % on both sides allows
                // any prefix and suffix.
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + searchText + "%' OR raw_content LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                // Mnemonics are reached from categories so that the published-or-previewer rule
                // applies to them. A mnemonic linked to several categories appears once per
                // category.
                return builder.table("categories LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("id", "mnemonics")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("mnemonics.id IN (" + sql + ")");
            }
            // Flashcard search reuses the full flashcard join, so each hit carries its category,
            // state, bookmark and grouping columns. The full-text subquery matches on question and
            // rationale.
            case FLASHCARDS_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.FlashcardsFts.getSearchText(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("flashcards_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "question LIKE '%" + searchText + "%' OR rationale LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("flashcards.id IN (" + sql + ")");
            }
            // Attachment search keeps only attachments tied to a category through product
            // associations of type Attachment, subject to both the publish and visibility tests.
            case ATTACHMENT_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.AttachmentsFts.getSearchText(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("attachments_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "name LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'")
                        .where("attachments.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("attachments.id IN (" + sql + ")");
            }
            // Topic search joins each topic to its root topic. Product associations are taken for
            // the root, so a child topic's visibility follows the association of its root.
            case TOPICS_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.TopicsFts.getSearchText(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("topics_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + searchText + "%' OR content LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("topics LEFT OUTER JOIN topics AS topics_root ON topics.root_id=topics_root.id LEFT OUTER JOIN product_associations ON topics.root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("topics.id IN (" + sql + ")");
            }
            // Category search with the same child join and grouping as the subcategory case, so
            // each matching category appears once.
            case CATEGORIES_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.CategoriesFts.getSearchText(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("categories_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "name LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("categories.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("categories.id IN (" + sql + ")")
                        .groupBy("categories.id");
            }
            // Monograph search over generic and trade names. Monographs are joined to their
            // categories so the publish test applies.
            case MONOGRAPH_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.MonographsFts.getSearchText(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("monographs_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "generic_name LIKE '%" + searchText + "%' OR trade_names LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("monographs LEFT OUTER JOIN monographs_categories ON monographs.id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                        .where("monographs.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("monographs.id IN (" + sql + ")");
            }
            // When the search text equals the string null, no id filter is added and every drug
            // name passes the remaining tests. Otherwise the id filter is added to the builder
            // before its table is set. Grouping by monograph_drug_names.id collapses the rows
            // produced when one monograph belongs to several categories.
            case MONOGRAPH_DRUG_NAME_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.MonographDrugNamesFts.getSearchText(uri));

                // Without search text all drug names are selected
                if (!searchText.equals("null")) {
                    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                    queryBuilder.setTables("monograph_drug_names_fts");
                    String sql = queryBuilder.buildQuery(
                            new String[]{"docid"},
                            "name LIKE '%" + searchText + "%'",
                            null,
                            null,
                            null,
                            null
                    );
                    builder.where("monograph_drug_names.id IN (" + sql + ")");
                }

                return builder.table("monograph_drug_names LEFT OUTER JOIN monographs_categories ON monograph_drug_names.monograph_id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                        .where("monograph_drug_names.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("monograph_drug_names.id");
            }
            // Certifications the current user has no user_certifications row for. The NOT IN
            // subquery lists the certification ids this user already has.
            case CERTIFICATIONS_AVAILABLE: {
                String userId = getCurrentUserId(uri);
                return builder.table("certifications")
                        .where("id NOT IN (SELECT certification_id FROM user_certifications WHERE user_id=?)", userId);
            }
            // Flashcards of one user certification from ase_flashcards, with the current user's
            // state in the given category attached. The table expression binds categoryId and then
            // userId, matching the order of its two placeholders.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID: {
                String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                String categoryId = DatabaseContract.CertificationFlashcards.getCategoryId(uri);
                String userId = getCurrentUserId(uri);
                return builder.table("ase_flashcards LEFT OUTER JOIN flashcards ON ase_flashcards.id=flashcards.id LEFT OUTER JOIN flashcard_states ON ase_flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=? AND flashcard_states.user_id=?", categoryId, userId)
                        .where("user_certification_id=?", userCertificationId);
            }
            // Monograph bookmarks filtered by a search over generic and trade names. The bookmark
            // conditions, including the user and deleted 0, sit in the join. monographs.id IS NOT
            // NULL removes bookmark rows that the join did not match.
            case BOOKMARKS_BOOKMARKABLE_TYPE_MONOGRAPH: {
                String userId = getCurrentUserId(uri);
                String query = sanitizeQuery(DatabaseContract.Bookmarks.getBookmarkableTypeSearchQuery(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("monographs_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "generic_name LIKE '%" + query + "%' OR trade_names LIKE '%" + query + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("bookmarks LEFT OUTER JOIN monographs ON bookmarks.bookmarkable_id=monographs.id AND bookmarks.bookmarkable_type='Monograph' AND bookmarks.user_id=? AND bookmarks.deleted=0", userId)
                        .where("monographs.id IS NOT NULL")
                        .where("monographs.id IN (" + sql + ")");
            }
            // Topic bookmarks searched by title or content. userId is bound twice in the table
            // expression: first for the bookmark owner, then for the viewed topic state.
            case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String query = sanitizeQuery(DatabaseContract.Bookmarks.getBookmarkableTypeSearchQuery(uri));

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("topics_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + query + "%' OR content LIKE '%" + query + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId, userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("topics.id IN (" + sql + ")");
            }
            // Root topics only, those with parent_id IS 0, reached through product associations
            // and carrying the user's viewed state. The two cases after this narrow the same join
            // to one category type or to one category.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments with a product association, visible or previewed. The next two cases add
            // a category type or category filter and the publish test.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'")
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'")
                        .where("attachments.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment'")
                        .where("attachments.id IS NOT NULL")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Every flashcard with a product association in a published or previewed category. The
            // next four cases narrow the same join by category type, by category, by flashcard, or
            // by both flashcard and category.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_TYPES_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("categories.id=?", categoryId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Categories a given flashcard belongs to. The flashcard is fixed, and categories.id
            // IS NOT NULL drops associations that have no matching category.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id=?", flashcardId)
                        .where("categories.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Exactly one flashcard in exactly one category, with its state, bookmark and grouping
            // columns, when both pass the visibility and publish tests.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("categories.id=?", categoryId)
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Learning modules with a product association. The next case narrows them to one
            // category type.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE: {
                String userId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                        .where("learning_modules.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Groupings linked through product associations of type Grouping to categories of the
            // given type, with the category type row joined in.
            case PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                        .where("groupings.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // The category-free association of one topic, since the join demands category_id IS 0.
            // A topic without such an association leaves visibility NULL, so it passes only when
            // the user is a previewer. The attachment and flashcard cases below work the same way.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);
                return builder.table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
                String userId = getCurrentUserId(uri);
                String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);
                return builder.table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("attachments.id=?", attachmentId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                return builder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Attachments linked to a flashcard in its question context. The context test uses
            // COLLATE NOCASE, so Question and QUESTION also match. The attachment's own
            // category-free product association decides its visibility.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Same as the question case above, but for the rationale context.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics linked to a flashcard's question, with visibility decided by the topic's
            // category-free association.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Flashcards linked from a flashcard. Here the source card is side a, filtered through
            // asset_a_id, and the joined flashcards row is side b, the linked card.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Assets attached to a topic as its primary action. An association with no context
            // also counts. Unlike the content cases, there is no visibility filter.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                        .where("topics.id=?", topicId);
            }
            // Assets in a topic's asset tray, matched by context without regard to case and
            // without a visibility test.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                        .where("topics.id=?", topicId);
            }
            // Attachments placed in a topic's content, visible or previewed.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Flashcards placed in a topic's content. The flashcard's own category-free
            // association decides visibility.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics linked from a topic's content. The source topic is side a, matched on
            // asset_a_id, and the joined topic is side b.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", topicId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Exhibit groupings linked to a flashcard's question. grouping_type is compared with
            // the bound string Exhibit.
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                String userId = getCurrentUserId(uri);
                String exhibitFlashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", exhibitFlashcardId)
                        .where("groupings.id IS NOT NULL")
                        .where("groupings.grouping_type=?", "Exhibit")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Topics inside one grouping. Visibility comes from the grouping's association, not
            // from each topic's.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id=?", groupingId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Associations of one module section, with the current user's state rows attached. The
            // type and context conditions sit in the state join, so they only decide whether a
            // state is attached, not which associations are listed.
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                String userId = getCurrentUserId(uri);
                String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?", userId)
                        .where("asset_associations.asset_a_id=?", moduleSectionId)
                        .where("asset_associations.id IS NOT NULL");
            }
            // Same shape for a grouping. Associations are listed by asset_a_id, and the Grouping
            // type test only gates the state join.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?", userId)
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            // Widgets of every mobile dashboard that matches the user's classification. Hidden
            // widgets appear only for previewers.
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Widgets of one dashboard by id, for the mobile platform. This case has no
            // classification test.
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.id=?", appDashboardId)
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            // Decks of one dashboard widget, each with its icon attachment. Link rows whose deck
            // is missing are dropped.
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id IS NOT NULL")
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Used by delete and update, so most cases name one plain table: join-based read cases
        // such as PURCHASE_ORDER_ID target purchase_orders alone here, and link cases target the
        // link table itself.
        final SelectionBuilder builder = new SelectionBuilder();
        // matchUri gives the constant directly. Its table field drives the plain cases below.
        final DatabaseUriEnum matchingUriEnum = mUriMatcher.matchUri(uri);

        switch (matchingUriEnum) {
            case PURCHASE_ORDERS: {
                return builder.table(matchingUriEnum.table);
            }
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders")
                        .where("id=?", purchaseOrderId);
            }
            case FLASHCARDS: {
                return builder.table(matchingUriEnum.table);
            }
            // A delete through this URI removes the link rows of one flashcard, not the images
            // they point to.
            case FLASHCARDS_ID_IMAGES: {
                final String flashcardIdPath = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images")
                        .where("flashcard_id=?", flashcardIdPath);
            }
            case FLASHCARDS_IMAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case FLASHCARDS_ID_MNEMONICS: {
                final String flashcardIdPath = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics")
                        .where("flashcard_id=?", flashcardIdPath);
            }
            case FLASHCARDS_MNEMONICS: {
                return builder.table(matchingUriEnum.table);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardIdPath = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments")
                        .where("flashcard_id=?", flashcardIdPath);
            }
            case FLASHCARDS_ATTACHMENTS: {
                return builder.table(matchingUriEnum.table);
            }
            case CATEGORIES: {
                return builder.table(matchingUriEnum.table);
            }
            case CATEGORIES_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", categoryId);
            }
            // Writes here touch the categories_mnemonics link rows of one category, not the
            // mnemonics.
            case CATEGORIES_ID_MNEMONICS: {
                final String categoryIdPath = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics")
                        .where("category_id=?", categoryIdPath);
            }
            case CATEGORIES_MNEMONICS: {
                return builder.table(matchingUriEnum.table);
            }
            case CATEGORIES_ID_WEB_PAGES: {
                final String categoryIdPath = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages")
                        .where("category_id=?", categoryIdPath);
            }
            case CATEGORIES_WEB_PAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case CATEGORY_TYPES: {
                return builder.table(matchingUriEnum.table);
            }
            case CATEGORY_TYPES_ID: {
                final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", categoryTypeId);
            }
            case ANSWERS: {
                return builder.table(matchingUriEnum.table);
            }
            case ANSWERS_ID: {
                final String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", answerId);
            }
            case IMAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case IMAGES_ID: {
                final String imageId = DatabaseContract.Images.getImageId(uri);
                return builder.table("images")
                        .where("id=?", imageId);
            }
            case MATHML_IMAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case MATHML_IMAGES_NAME: {
                final String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", mathmlImageName);
            }
            case CASES: {
                return builder.table(matchingUriEnum.table);
            }
            case CASES_ID: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases")
                        .where("id=?", caseId);
            }
            case CASES_ID_IMAGES: {
                final String caseIdPath = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images")
                        .where("case_id=?", caseIdPath);
            }
            case CASES_IMAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            // The user filter is kept on writes too, so an update of sync user history reaches
            // only the current user's rows for that asset.
            case SYNC_USER_HISTORY_ASSET_URI: {
                final String currentUserId = getCurrentUserId(uri);
                final String assetUri      = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", currentUserId);
            }
            case USER: {
                return builder.table(matchingUriEnum.table);
            }
            case USER_ID: {
                final String userId = DatabaseContract.User.getUserId(uri);
                return builder.table("user")
                        .where("id=?", userId);
            }
            // This case has no user filter, so a delete through PURCHASE_RECEIPTS covers every
            // user's receipts unless the caller's selection narrows it. The other per-user list
            // cases below behave the same way.
            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }
            case PURCHASE_RECEIPT_ID: {
                final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            case USER_STATES: {
                return builder.table("user_states");
            }
            case BOOKMARKS: {
                return builder.table("bookmarks");
            }
            case BOOKMARK_ID: {
                final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks")
                        .where("_id=?", bookmarkId);
            }
            // The reset cases limit deletes and updates to the current user's rows, clearing one
            // user's bookmarks, notes or states without touching other users.
            case BOOKMARKS_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", currentUserId);
            }
            case HIGHLIGHTS: {
                return builder.table("highlights");
            }
            case HIGHLIGHT_ID: {
                final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights")
                        .where("_id=?", highlightId);
            }
            case NOTES: {
                return builder.table("notes");
            }
            case NOTE_ID: {
                final String noteId = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes")
                        .where("_id=?", noteId);
            }
            case NOTES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", currentUserId);
            }
            case WEB_PAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case WEB_PAGES_ID: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages")
                        .where("id=?", webPageId);
            }
            // Writes through a web page's categories URI touch link rows matched by web_page_id.
            case WEB_PAGES_ID_CATEGORIES: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages")
                        .where("web_page_id=?", webPageId);
            }
            case EXAM_STRATEGIES: {
                return builder.table(matchingUriEnum.table);
            }
            case EXAM_STRATEGIES_ID: {
                final String examStrategyId = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies")
                        .where("id=?", examStrategyId);
            }
            case STUDY_STRATEGIES: {
                return builder.table(matchingUriEnum.table);
            }
            case STUDY_STRATEGIES_ID: {
                final String studyStrategyId = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies")
                        .where("id=?", studyStrategyId);
            }
            case TOPIC_STATES: {
                return builder.table("topic_states");
            }
            case TOPIC_STATE_ID: {
                final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states")
                        .where("_id=?", topicStateId);
            }
            case TOPIC_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", currentUserId);
            }
            case APP: {
                return builder.table(matchingUriEnum.table);
            }
            case ASSET_ASSOCIATION_STATES: {
                return builder.table("asset_association_states");
            }
            case ASSET_ASSOCIATION_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", currentUserId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states")
                        .where("_id=?", assetAssociationStateId);
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                return builder.table("questions_answered_count_states");
            }
            case PRODUCT_VAR_TYPES: {
                return builder.table(matchingUriEnum.table);
            }
            case PRODUCT_VAR_TYPES_ID: {
                final String productVarTypeIdPath = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", productVarTypeIdPath);
            }
            case PRODUCT_VARS: {
                return builder.table(matchingUriEnum.table);
            }
            case PRODUCT_VARS_ID: {
                final String productVarIdPath = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", productVarIdPath);
            }
            case CATEGORY_STATES: {
                return builder.table("category_states");
            }
            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }
            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateId);
            }
            case PURCHASE_ORDER_TYPES: {
                return builder.table(matchingUriEnum.table);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                final String purchaseOrderTypeIdPath = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeIdPath);
            }
            case CATEGORY_STATUSES: {
                return builder.table(matchingUriEnum.table);
            }
            case FLASHCARD_STATUSES: {
                return builder.table(matchingUriEnum.table);
            }
            // Unlike the read path, FLASHCARD_STATE_ID adds no user filter here. The _id alone
            // picks the row.
            case FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId);
            }
            // Keeps the reset test on writes as well, so an update through this URI reaches only
            // states that were never reset or were created after their last reset.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?"
                              , flashcardId
                              , categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", currentUserId);
            }
            case FLASHCARD_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);

                return builder.table("flashcard_states")
                        .where("user_id=?", currentUserId);
            }
            case CATEGORY_STATE_ID: {
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId);
            }
            // Matches category states by category_id for every user, since this write case has no
            // user filter.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
                        .where("category_id=?", categoryStateCategoryId);
            }
            case CATEGORY_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", currentUserId);
            }
            case NAVIGATION_ICONS: {
                return builder.table(matchingUriEnum.table);
            }
            case NAVIGATION_ICONS_ID: {
                final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS: {
                return builder.table(matchingUriEnum.table);
            }
            case NAVIGATION_GROUPS_ID: {
                final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS: {
                return builder.table(matchingUriEnum.table);
            }
            case NAVIGATION_ITEMS_ID: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS: {
                return builder.table(matchingUriEnum.table);
            }
            case ATTACHMENTS_ID: {
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", attachmentId);
            }
            case USER_STATE_ID: {
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", userStateId);
            }
            case USER_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", currentUserId);
            }
            case CROSS_SELLS: {
                return builder.table(matchingUriEnum.table);
            }
            case HOTSPOTS: {
                return builder.table(matchingUriEnum.table);
            }
            case HOTSPOTS_ID: {
                final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots")
                        .where("id=?", hotspotId);
            }
            case MNEMONIC_SUBTOPICS: {
                return builder.table(matchingUriEnum.table);
            }
            case MNEMONIC_SUBTOPICS_ID: {
                final String mnemonicSubtopicId = DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri);
                return builder.table("mnemonic_subtopics")
                        .where("id=?", mnemonicSubtopicId);
            }
            case EXHIBITS: {
                return builder.table(matchingUriEnum.table);
            }
            // Exhibit writes skip rows flagged deleted, the same as the read path.
            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits")
                              .where("exhibit_id=?", exhibitId)
                              .where("exhibit_deleted=?", "0")
                              .where("exhibit_item_deleted=?", "0");
            }
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                final String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits")
                              .where("exhibit_item_id=?", exhibitItemId)
                              .where("exhibit_deleted=?", "0")
                              .where("exhibit_item_deleted=?", "0");
            }
            case THEMES: {
                return builder.table(matchingUriEnum.table);
            }
            case THEMES_ID: {
                final String themeId = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", themeId);
            }
            case USER_CERTIFICATIONS: {
                return builder.table("user_certifications");
            }
            case USER_CERTIFICATIONS_ID: {
                final String userCertificationId = DatabaseContract.UserCertifications.getUserCertificationId(uri);
                return builder.table("user_certifications")
                        .where("id=?", userCertificationId);
            }
            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }
            case USER_QUIZZES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_quizzes.user_id=?", currentUserId);
            }
            // _id is left unqualified here because only user_quizzes appears in the table
            // expression.
            case USER_QUIZZES_ID: {
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes")
                              .where("_id=?", userQuizId);
            }
            case USER_QUIZZES_FLASHCARDS: {
                return builder.table("user_quizzes_flashcards");
            }
            case CERTIFICATIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case CERTIFICATIONS_ID: {
                final String certificationId = DatabaseContract.Certifications.getCertificationId(uri);
                return builder.table("certifications")
                              .where("id=?", certificationId);
            }
            case CERTIFICATION_FLASHCARDS: {
                return builder.table(matchingUriEnum.table);
            }
            // An ase_flashcards row is addressed by both its user certification id and its own id.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID: {
                final String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                final String certificationFlashcardId = DatabaseContract.CertificationFlashcards.getCertificationFlashcardId(uri);
                return builder.table("ase_flashcards")
                              .where("user_certification_id=?", userCertificationId)
                              .where("id=?", certificationFlashcardId);
            }
            case MONOGRAPHS: {
                return builder.table(matchingUriEnum.table);
            }
            case MONOGRAPHS_ID: {
                final String monographId = DatabaseContract.Monographs.getMonographId(uri);
                return builder.table("monographs")
                        .where("id=?", monographId);
            }
            case MONOGRAPH_DRUG_NAMES: {
                return builder.table(matchingUriEnum.table);
            }
            // Drug names are addressed by name, not by id.
            case MONOGRAPH_DRUG_NAMES_ID: {
                final String monographDrugName = DatabaseContract.MonographDrugNames.getMonographDrugName(uri);
                return builder.table("monograph_drug_names")
                        .where("name=?", monographDrugName);
            }
            case MONOGRAPHS_CATEGORIES: {
                return builder.table(matchingUriEnum.table);
            }
            case ANNOTATIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case ANNOTATIONS_ID: {
                final String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations")
                        .where("id=?", annotationId);
            }
            case TOPICS: {
                return builder.table(matchingUriEnum.table);
            }
            case TOPICS_ID: {
                final String topicId = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics")
                        .where("id=?", topicId);
            }
            case ASSET_ASSOCIATIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case PRODUCT_ASSOCIATIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case APP_DASHBOARDS: {
                return builder.table(matchingUriEnum.table);
            }
            case APP_DASHBOARDS_ID: {
                final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards")
                        .where("id=?", appDashboardId);
            }
            case DASHBOARD_WIDGETS: {
                return builder.table(matchingUriEnum.table);
            }
            case DASHBOARD_WIDGETS_ID: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets")
                        .where("id=?", dashboardWidgetId);
            }
            case DASHBOARD_WIDGETS_DECKS: {
                return builder.table(matchingUriEnum.table);
            }
            case APP_DASHBOARDS_DASHBOARD_WIDGETS: {
                return builder.table(matchingUriEnum.table);
            }
            case USER_PROFILE_STATE: {
                final String userId = getCurrentUserId(uri);
                return builder.table("user_profile_states")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states")
                        .where("_id=?", userProfileStateEntryId);
            }
            case QUESTIONNAIRE_STATES: {
                return builder.table(matchingUriEnum.table);
            }
            // Matches questionnaire_id exactly here, while the read path uses LIKE for the same
            // constant.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId        = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId  = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId       = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                                    .where("hlt_user_id=?", hltUserId)
                                    .where("questionnaire_id=?", questionnaireId)
                                    .where("question_id=?", questionId);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId        = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId  = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state")
                                    .where("hlt_user_id=?", hltUserId)
                                    .where("questionnaire_id=?", questionnaireId);
            }
            case GROUPINGS: {
                return builder.table(matchingUriEnum.table);
            }
            case GROUPINGS_ID: {
                final String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings")
                        .where("id=?", groupingId);
            }
            case CLASSIFICATIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case CLASSIFICATIONS_ID: {
                final String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications")
                        .where("id=?", classificationId);
            }
            case USER_PROFILE_CONFIGURATIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                final String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration")
                        .where("id=?", userProfileConfigurationId);
            }
            case LEARNING_MODULES: {
                return builder.table(matchingUriEnum.table);
            }
            case LEARNING_MODULE_ID: {
                final String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules")
                        .where("id=?", learningModuleId);
            }
            case PURCHASE_ORDERS_LEARNING_MODULES: {
                return builder.table(matchingUriEnum.table);
            }
            case MODULE_SECTIONS: {
                return builder.table(matchingUriEnum.table);
            }
            case MODULE_SECTION_ID: {
                final String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections")
                        .where("id=?", moduleSectionId);
            }
            case CARDS: {
                return builder.table(matchingUriEnum.table);
            }
            case CARDS_ID: {
                final String cardId = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards")
                        .where("id=?", cardId);
            }
            case DECKS: {
                return builder.table(matchingUriEnum.table);
            }
            case DECKS_ID: {
                final String deckId = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks")
                        .where("id=?", deckId);
            }
            case DASHBOARD_WIDGETS_DECKS_ID: {
                final String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("id=?", dashboardWidgetsDeckId);
            }
            // This case keeps the read path's product-association join and its visibility test,
            // with both ids taken from the URI and the current user.
            case FLASHCARDS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId   = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Flashcard is visible if its product association is visible or the user is a previewer
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                              .where("flashcards.id=?", flashcardId)
                              .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", currentUserId);
            }
            case USER_QUIZZES_FLASHCARDS_ID: {
                final String userQuizzesFlashcardId = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards")
                              .where("flashcards.id=?", userQuizzesFlashcardId);
            }
            case MNEMONICS: {
                return builder.table(matchingUriEnum.table);
            }
            case MNEMONICS_ID: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics")
                        .where("id=?", mnemonicId);
            }
            case MNEMONICS_ID_IMAGES: {
                final String mnemonicIdPath = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images")
                        .where("mnemonic_id=?", mnemonicIdPath);
            }
            case MNEMONICS_IMAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case MNEMONICS_ID_CATEGORIES: {
                final String mnemonicIdPath = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics")
                        .where("mnemonic_id=?", mnemonicIdPath);
            }
            case PURCHASE_ORDERS_CATEGORIES: {
                return builder.table(matchingUriEnum.table);
            }
            case PURCHASE_ORDERS_NAVIGATION_ITEMS: {
                return builder.table(matchingUriEnum.table);
            }
            case PURCHASE_ORDERS_ATTACHMENTS: {
                return builder.table(matchingUriEnum.table);
            }
            case PURCHASE_ORDERS_FEATURES: {
                return builder.table(matchingUriEnum.table);
            }
            // Any constant not listed, including every read-only join case, is rejected for update
            // and delete.
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }
        }
    }

    /**
     * Verifies that {@link #getContext()} is not null before performing getContext().getContentResolver().notifyChange().
     * Nothing is notified for URIs called from the sync adapter.
     *
     * @param uri    Only passed to notifyChange() call.
     */
    private void notifyChange(Uri uri) {
        // Skip client notifications when requested.
        if (DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            // A sync-adapter call returns here, so observers get no per-row notifications from
            // that call.
            return;
        }

        // Verify the context is valid before notifying content change.
        Context context = getContext();
        // getContext() can return null, so the resolver is reached only when a context exists.
        if (context != null) {
            // A null observer argument means no observer is excluded, so every registered observer
            // of the URI is notified.
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Helper method to escape apostrophes in the provided string by doubling them.
     *
     * @param str String to check for apostrophes.
     * @return Sanitized string, or null if null was passed.
     */
    private String sanitizeQuery(@Nullable String str) {
        // Example: O'Neil becomes O''Neil, which inside the '%...%' literal reads back as one
        // apostrophe instead of ending the string. Percent and underscore are left unchanged, so
        // they still act as LIKE wildcards in a search.
        if (str != null) {
            return str.replace("'", "''");
        } else {
            return null;
        }
    }

    /**
     * Gets the current user ID from the supplied content URI or alternatively the value returned
     * by {@link UserHelper#getActiveUser(Context)}.
     */
    private String getCurrentUserId(Uri uri) {
        // An override user id carried in the URI takes priority. Otherwise the active user is read
        // through the context, and String.valueOf turns it into the text bound to every user_id
        // placeholder.
        final String userId = DatabaseContractHelper.getOverrideUserId(uri);
        return (userId != null) ? userId : String.valueOf(UserHelper.getActiveUser(getContext()));
    }

    /**
     * Deletes the database file and recreates the helper but doesn't immediately open it.
     */
    private void deleteDatabase() {
        // Writes the reset to the verbose log.
        Debug.v("Deleting and recreating database.");
        // Closing first releases the helper's open connection before its file is removed.
        mOpenHelper.close();
        DatabaseHelper.deleteDatabase(getContext());
        // The new helper goes into the shared field, so later calls, including
        // getWritableDatabase, get a database on the new file.
        mOpenHelper = new DatabaseHelper(getContext());
    }

    @Override
    public boolean onCreate() {
        // Runs before any other provider call. Returning true reports that the provider started.
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The operations below run through this provider's own methods, which take their database
        // from the same helper.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            final int operationCount = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[operationCount];
            for (int i = 0; i < operationCount; i++) {
                // Passing the results gathered so far lets an operation use back-references to
                // values from earlier operations, such as the URI returned by an insert at index
                // 0.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only when every operation has returned. An exception from any one skips this
            // line, and endTransaction in finally then rolls back all of them.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Check if the base URI was passed in (indicating a database reset request).
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            // The base URI is a reset request: the whole database file is removed and recreated,
            // and 1 is returned whatever the row count was.
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }

        // Execute the normal selection builder to build and then delete the SQL statement.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The caller's selection and arguments are added to the simple builder's own clauses
        // before the delete runs.
        final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri);
        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // The MIME type is the contentType field of the matched constant.
        return mUriMatcher.matchUri(uri).contentType;
    }

    /**
     * Utility method for exposing the writable database outside of the class.
     */
    public SQLiteDatabase getWritableDatabase() {
        // Each call asks the current helper, so after a reset it returns the new database.
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The switches below depend on the constant's ordinal number. Adding, removing or
        // reordering DatabaseUriEnum constants changes which branch handles which URI.
        final DatabaseUriEnum databaseUriEnum = mUriMatcher.matchUri(uri);

        // First check if the URI directly corresponds to a table and insert rows as simply as possible.
        final String table = databaseUriEnum.table;
        // A constant with a table has its values written there at once with CONFLICT_REPLACE. That
        // removes any row clashing on a unique key and inserts the new one.
        if (table != null) {
            // Replace any conflicting row.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }

        // Two switches on the ordinal follow. The first handles a few special cases. The second
        // builds result URIs from the inserted values and also writes several per-user tables
        // itself.
        final int uriIndex = databaseUriEnum.ordinal();
        switch (uriIndex) {
            case 213: {
                // user_id is set to the current user's id before the write, replacing any user_id
                // the caller passed.
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                // The URI is built from the row id that insertWithOnConflict returns, which is -1
                // when the insert fails.
                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case 207: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            case 50: {
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            }
            case 80: {
                // Builds the navigation item's purchase-order URI from the id in the values.
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
            }
            default: {
                break;
            }
        }

        switch (uriIndex) {
            case 0: {
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
            }
            case 4: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 5: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case 6: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
            }
            case 8: {
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
            }
            case 18: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case 19: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("web_page_id"));
            }
            case 40: {
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
            }
            case 21: {
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
            }
            case 23: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("id"));
            }
            case 73: {
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
            }
            // Two constants share one result URI, built from the row's id.
            case 26:
            case 25: {
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
            }
            case 86:
            case 85: {
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
            }
            case 27: {
                return DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
            }
            case 28: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 30: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("id"));
            }
            case 32: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 34: {
                // Product variable types are addressed by key, so the URI is built from the key
                // value.
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
            }
            case 37: {
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
            }
            case 35: {
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
            }
            case 39: {
                return DatabaseContract.App.CONTENT_URI;
            }
            case 43: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("id"));
            }
            case 46: {
                return DatabaseContract.ExamStrategies.buildExamStrategyUri(values.getAsString("id"));
            }
            case 48: {
                return DatabaseContract.StudyStrategies.buildStudyStrategyUri(values.getAsString("id"));
            }
            case 63: {
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
            }
            case 64: {
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
            }
            case 65: {
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
            }
            case 66: {
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
            }
            case 67: {
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
            }
            case 69: {
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
            }
            case 71: {
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            }
            case 72: {
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            }
            case 75:
            case 76:
                // Two constants return the fixed user content URI.
                return DatabaseContract.User.CONTENT_URI;
            // Each per-user case from here writes the same way: the current user's id is added,
            // the row is replaced on conflict, observers are notified, and the URI carries the new
            // row id.
            case 220: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case 217: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case 225: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case 230: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case 232: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case 236: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case 239: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case 242: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case 243: {
                // Increments the answered count for the URI's date and the current user.
                String userId = getCurrentUserId(uri);
                // The date comes from the URI, not from the values, which this case does not use.
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                // The new count is the stored count for this date and user plus one, or 0 plus one
                // when no row exists. With a stored 4 the row becomes 5; with no row it becomes 1.
                // The four arguments fill the placeholders in order: date and user for the values,
                // then date and user for the subquery.
                db.execSQL("INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1)",
                        new String[]{date, userId, date, userId});
                notifyChange(uri);
                // The caller's URI is returned unchanged.
                return uri;
            }
            case 211: {
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(values.getAsString("flashcard_state_id")));
            }
            case 77: {
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            }
            case 78: {
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
            }
            case 83: {
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            }
            case 84: {
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
            }
            case 79: {
                return DatabaseContract.NavigationItems.CONTENT_URI;
            }
            case 82: {
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
            }
            case 87: {
                return DatabaseContract.Attachments.CONTENT_URI;
            }
            case 89: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
            }
            case 90: {
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
            }
            case 92: {
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
            }
            case 96: {
                return DatabaseContract.MnemonicSubtopics.buildMnemonicSubtopicUri(values.getAsString("id"));
            }
            case 95: {
                return DatabaseContract.Exhibits.buildExhibitItemUri(values.getAsString("exhibit_item_id"));
            }
            case 99: {
                values.put("user_id", getCurrentUserId(uri));
                // CONFLICT_IGNORE keeps an existing quiz row on conflict, unlike the replace used
                // elsewhere. The returned URI uses the _id from the values, not the insert result,
                // so it is only meaningful when the values carry _id.
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
            }
            case 160: {
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
            }
            case 106: {
                return DatabaseContract.Themes.CONTENT_URI;
            }
            case 107: {
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
            }
            case 108: {
                return DatabaseContract.Certifications.buildCertificationUri(values.getAsString("id"));
            }
            case 111: {
                return DatabaseContract.UserCertifications.buildUserCertificationUri(values.getAsString("id"));
            }
            case 222: {
                // The result URI needs both the user certification id and the row id from the
                // values.
                return DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(values.getAsString("user_certification_id"), values.getAsString("id"));
            }
            case 113: {
                return DatabaseContract.Monographs.buildMonographUri(values.getAsString("id"));
            }
            case 115: {
                return DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(values.getAsString("name"));
            }
            case 161: {
                return DatabaseContract.MonographsCategories.buildMonographUri(values.getAsString("monograph_id"));
            }
            case 118: {
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
            }
            case 121: {
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
            }
            case 181: {
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
            }
            case 182: {
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
            }
            case 122: {
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
            }
            case 126: {
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
            }
            case 183: {
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
            }
            case 129: {
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            }
            case 132: {
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
            }
            case 244:
            case 245: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // uri is replaced by the entry URI before notifying, so observers of that entry,
                // not of the caller's URI, are told about the change.
                uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(uri);
                return uri;
            }
            case 134: {
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
            }
            case 136: {
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
            }
            case 137: {
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
            }
            case 139: {
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
            }
            case 143: {
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
            }
            case 141: {
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
            }
            case 145: {
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
            }

            // Not implemented or can't be handled here.
            default: {
                break;
            }
        }

        // Any ordinal that no case above handles ends here.
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }

    // ==========================================================
    // Methods - ContentProvider Overrides
    // ==========================================================

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Queries take the readable database. The five cases in this switch build raw SQL; every
        // other constant goes through buildExpandedSelection.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        final DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        switch (matchedUri) {
            // Tree: Category stats
            case CATEGORIES_STATS_CATEGORY_ID: {
                // The stats tree: every descendant of the parent category from the URI, each with
                // the current user's category state.
                String parentCategoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                String userId = getCurrentUserId(uri);

                // The recursive CTE starts from the direct children of the parent and keeps adding
                // children of rows already found. With 1 and 2 under parent 0 and 3 under 1, it
                // yields 1, 2, then 3. UNION ALL does no duplicate check, so it relies on the
                // parent links having no cycle.
                String selectRecursive = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.parent_category_id IS ?"
                        + " UNION ALL "
                        + "SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id )";

                // Left joins keep a category that has no state for the user, with its three state
                // columns NULL. The user id is in the join condition rather than in WHERE for that
                // reason.
                String selectBase = "SELECT categories.id, categories.parent_category_id, categories.name,"
                        + " categories.number, categories.category_type_id,"
                        + " category_states.category_status_id AS category_state_status_id,"
                        + " category_states.number AS category_state_number,"
                        + " category_states.longest_streak AS category_state_longest_streak"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN category_states ON categories.id=category_states.category_id"
                        + " AND category_states.user_id=?";

                // The caller's selection is appended with AND after the publish test, and the rows
                // are ordered by category number, ascending.
                String rawQueryString = new StringBuilder()
                        .append(selectRecursive + " " + selectBase
                                + " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID)
                        .append(!TextUtils.isEmpty(selection) ? " AND " + selection : "")
                        .append(" ORDER BY ")
                        .append(Qualified.CATEGORIES_NUMBER)
                        .append(" ASC")
                        .toString();

                // Arguments follow the placeholders in text order: the parent id for the CTE seed,
                // the user id for the state join, the user id for the previewer test, then the
                // caller's selectionArgs. ArrayUtils.addAll keeps the first three when
                // selectionArgs is null.
                return db.rawQuery(rawQueryString,
                        ArrayUtils.addAll(new String[]{parentCategoryId, userId, userId}, selectionArgs));
            }

            case CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                String userId = getCurrentUserId(uri);

                // Seeds the CTE with the top-level categories, those with parent_category_id 0, of
                // the category type from the URI, then adds all their descendants.
                String selectRecursive = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.category_type_id IS ? AND categories.parent_category_id IS 0"
                        + " UNION ALL "
                        + "SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id )";

                // Returns one row per category and product association, so a category with several
                // visible associations appears several times. Only category_id is selected.
                String selectBase = "SELECT categories.id AS category_id"
                        + " FROM categoriesCTE"
                        + " LEFT OUTER JOIN categories ON categoriesCTE.id=categories.id"
                        + " LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id";

                String conditionRecursiveBase =
                        SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID +
                                " AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID;

                // The id bound to category_type_id comes first, then the user id for the publish
                // test, then the user id again for the visibility test.
                String[] recursiveSelectionArgs = new String[]{categoryId, userId, userId};

                return db.rawQuery(selectRecursive + " " + selectBase + " WHERE " + conditionRecursiveBase,
                        recursiveSelectionArgs);
            }

            case CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                String userId = getCurrentUserId(uri);

                // Seeds with the category itself rather than its children, so the given category's
                // flashcards are included along with those of its descendants.
                String categoryRecursivePath = "WITH RECURSIVE categoriesCTE(id) AS ("
                        + " SELECT categories.id FROM categories WHERE categories.id IS ?"
                        + " UNION ALL "
                        + "SELECT categories.id FROM categories, categoriesCTE WHERE categories.parent_category_id=categoriesCTE.id )";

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

                // flashcards.id IS NOT NULL drops associations of other asset types, which the
                // flashcard join leaves with NULL flashcard columns.
                String rawQueryString = categoryRecursivePath + " " + selectBase
                        + " WHERE " + conditionRecursiveBase
                        + " AND flashcards.id IS NOT NULL";

                return db.rawQuery(rawQueryString, new String[]{categoryId, userId, userId});
            }

            // Tree: Quizzes
            case CATEGORIES_QUIZZES_CATEGORY_TYPE_ID: {

                // Selects leaf categories of one type: a category is kept when no category names
                // it as parent and its own parent is not NULL. The publish test is applied on top.
                String quizzesParentCategoryId = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);

                String quizzesSelectionSort = "SELECT *"
                        + " FROM categories WHERE id"
                        + " NOT IN (SELECT parent_category_id FROM categories WHERE parent_category_id IS NOT NULL)"
                        + " AND id NOT IN (SELECT id FROM categories WHERE parent_category_id IS NULL)"
                        + " AND category_type_id = ?"
                        + " AND " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;
                // Arguments: the category type value first, then the current user id for the
                // publish test.
                String[] quizzesSelectionArgs = new String[]{quizzesParentCategoryId, getCurrentUserId(uri)};
                return db.rawQuery(quizzesSelectionSort, quizzesSelectionArgs);
            }

            // Tree: Topics
            case TOPICS_LAST_VIEWED_TOPIC_ROOT_ID: {
                // Flattens the topic tree below the root and returns the most recently viewed topic.

                String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);

                // The seed row is the root topic itself, so the root can also be returned when it
                // was the last one viewed.
                String rootTopicExpression = "SELECT topics.id, topics.parent_id, topics.path, topics.topic_type" +
                        " FROM topics WHERE topics.id IS ?";

                String recursiveTopicsExpression = "WITH RECURSIVE topicsCTE(id, parent_id, path, topic_type) AS ("
                        + " " + rootTopicExpression
                        + " UNION ALL "
                        + "SELECT topics.id, topics.parent_id, topics.path, topics.topic_type FROM topics, topicsCTE WHERE topics.parent_id=topicsCTE.id )";

                // Each topic gets its viewed, not-deleted state for the current user, and DESC
                // order with LIMIT 1 keeps the newest. SQLite sorts NULL below every value, so a
                // topic with no viewed state comes back only when no topic in the tree has one.
                String principalRawQuery = "SELECT topics.id, topics.path, topics.topic_type, " +
                        "topic_states.mobile_created_at" +
                        " FROM topicsCTE AS topics" +
                        " LEFT OUTER JOIN topic_states" +
                        " ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed'" +
                        " AND topic_states.deleted=0" +
                        " ORDER BY topic_states.mobile_created_at DESC LIMIT 1";

                String topicCursorRawQueryString = recursiveTopicsExpression + " " + principalRawQuery;

                String user_id = getCurrentUserId(uri);

                // The order matches the placeholders: the root id in the seed, then the user id in
                // the join.
                String[] selectionRecursiveArgs = new String[]{
                        rootTopicId,
                        user_id
                };

                return db.rawQuery(topicCursorRawQueryString,
                        selectionRecursiveArgs);
            }

            default: {
                // Other cases are handled with the expanded SelectionBuilder.
                final SelectionBuilder builder = buildExpandedSelection(uri, matchedUri.code);
                // Whether to use SELECT DISTINCT is read from a flag on the URI.
                boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);

                // Default projections when the caller does not give one.
                switch (matchedUri) {
                    // Each default projection applies only when the caller passes null. Callers
                    // that name their own columns get exactly those.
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
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The caller's selection and arguments are added after the case's own clauses, so
                // both sets must hold for a row to return.
                Cursor cursor = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder,
                        null);
                Context context = getContext();
                if (context != null) {
                    // Registers the URI, so the cursor is told of later notifyChange calls for it.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
                return cursor;
            }
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Updates use the simple selection, so they touch the plain table behind the URI, narrowed
        // further by the caller's selection.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // Observers are notified even when no row changed, as with a count of 0.
        notifyChange(uri);
        return retVal;
    }

    /**
     * Reusable WHERE fragments for hand-written SQL. Those with a ? bind the current user id
     * there; query uses the category publish test and the product association visibility test.
     */
    private interface SelectExtendedModelQuery {
        /**
         * The same reset test that the flashcard state cases write inline.
         */
        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL OR last_reset_at < mobile_created_at)";
        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";
        /**
         * IFNULL on both sides makes a missing classification and an empty one compare equal, as
         * in the inline classification test in buildExpandedSelection.
         */
        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user" +
                ".classification, '') FROM user WHERE user.id=?))";
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(app_dashboards.user_classification, '') IS " +
                "(SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))";
        /**
         * A widget passes when it is not hidden or when the user is a previewer.
         */
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE " +
                "user.id=?) IS 1)";
    }

    /**
     * Table-qualified column names for SQL built by hand, where a bare name would be ambiguous
     * across joined tables. query uses CATEGORIES_NUMBER to order the stats tree.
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
