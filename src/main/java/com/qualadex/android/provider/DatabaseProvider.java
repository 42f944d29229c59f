package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Content provider for interacting with the application database.
 */
public class DatabaseProvider extends ContentProvider {

    private DatabaseHelper mOpenHelper;
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Gets a database SELECT statement builder for given Uri and Uri code.
     *
     * @param uri  The URI which was originally passed to this provider instance.
     * @param code The detailed type of uri
     * @return The builder for creating SELECT statement for given URI.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int code) {
        SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum uriEnum = mUriMatcher.matchCode(code);
        // A code that does not map to a known URI type is rejected before the switch.
        if (uriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        switch (uriEnum) {
            case CATEGORY_STATES: {
                String userId = getCurrentUserId(uri);
                // Because user_quizzes is a LEFT OUTER JOIN, the trailing OR lets through a state
                // row whose category is unpublished when a joined user quiz has deleted = 0. The
                // published/previewer test and the quiz test are alternatives, not both required.
                return builder.table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                        .mapToTable("number", "category_states")
                        .where("category_states.user_id=?", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?", userId, "0");
            }
            case FLASHCARD_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id")
                        .where("user_id=?", userId)
                        .mapTo("images", "url", "images_url");
            }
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
            case PURCHASE_ORDERS: {
                String userId = getCurrentUserId(uri);
                return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        // Only show purchase orders matching the user's classification
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
            }
            case PURCHASE_ORDER_ID: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDERS_OWNED: {
                String userId = getCurrentUserId(uri);
                // The current time is read once, so starts_at and expires_at are both checked
                // against the same instant in milliseconds. A receipt counts as active when it has
                // started and either never expires (expires_at of "0") or expires after now. For
                // example, with now = 1000, a receipt with starts_at 900 and expires_at 0 or 1500
                // matches, while one with expires_at 1000 does not, because the comparison is
                // strict.
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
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
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                String userId = getCurrentUserId(uri);
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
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
                // These tables are queried by the enum's table name with no extra filter.
                return builder.table(uriEnum.table);
            case FLASHCARDS_ID_IMAGES: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("flashcards_images.flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_MNEMONICS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where("flashcards_mnemonics.flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                        .mapToTable("attachment_id", "attachments")
                        .where("flashcards_attachments.flashcard_id=?", flashcardId);
            }
            case CATEGORIES: {
                String userId = getCurrentUserId(uri);
                return builder.table("categories")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATEGORIES_ID_MNEMONICS: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where("categories_mnemonics.category_id=?", categoryId);
            }
            case CATEGORIES_ID_WEB_PAGES: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id")
                        .mapToTable("web_page_id", "web_pages")
                        .where("categories_web_pages.category_id=?", categoryId);
            }
            case SYNC_HISTORY_ASSET_URI: {
                String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                String userId = getCurrentUserId(uri);
                String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case CASES_ID_IMAGES: {
                String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("cases_images.case_id=?", caseId);
            }
            case MNEMONICS_ID_IMAGES: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("mnemonics_images.mnemonic_id=?", mnemonicId);
            }
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                String key = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
                return builder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .where("product_vars.id IS NOT NULL")
                        .where("product_var_types.key=?", key);
            }
            case APP: {
                return builder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            }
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
            case USER_ID: {
                String userId = DatabaseContract.User.getUserId(uri);
                return builder.table("user")
                        .where("id=?", userId);
            }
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
            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }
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
            case USER_QUIZZES: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }
            case USER_QUIZZES_FLASHCARDS:
                return builder.table("user_quizzes_flashcards");
            case THEMES_ID: {
                String themeId = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes")
                        .where("id=?", themeId);
            }
            case USER_CERTIFICATIONS: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                        .where("user_id=?", userId);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            case USER_PROFILE_STATE: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("_id=?", userProfileStateEntryId);
            }
            case CARDS: {
                return builder.table("cards LEFT OUTER JOIN attachments ON cards.featured_image_id=attachments.id");
            }
            case DECKS: {
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
            }
            case CATEGORIES_MNEMONICS: {
                String userId = getCurrentUserId(uri);
                return builder.table("category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .where("mnemonics.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATEGORIES_WEB_PAGES: {
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id");
            }
            case FLASHCARDS_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Only the global association (category_id 0) is joined for the flashcard. Its
                // visibility flag decides access unless the user is a previewer.
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case USER_QUIZZES_FLASHCARDS_ID: {
                String userQuizzesFlashcardId = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards")
                        .where("flashcards.id=?", userQuizzesFlashcardId);
            }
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
            case MNEMONICS_ID_CATEGORIES: {
                String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where("categories_mnemonics.mnemonic_id=?", mnemonicId);
            }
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
            case PURCHASE_RECEIPT_ID: {
                String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            case FLASHCARD_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId)
                        .where("user_id=?", userId);
            }
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateId);
            }
            case CATEGORY_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId)
                        .where("user_id=?", userId);
            }
            case CATEGORY_STATE_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
                        .where("category_id=?", categoryId)
                        .where("user_id=?", userId);
            }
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
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits")
                        .where("exhibit_item_id=?", exhibitItemId)
                        .where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }
            case EXHIBITS_EXHIBIT_ID: {
                String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits")
                        .where("exhibit_id=?", exhibitId)
                        .where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }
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
            case TOPICS_ID: {
                String userId = getCurrentUserId(uri);
                String id = DatabaseContract.Topics.getTopicId(uri);
                // The userId binds the placeholder in the topic_states join, so only this user's
                // live 'viewed' states are attached.
                return builder.table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("id=?", id);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id LIKE ?", questionnaireId)
                        .where("question_id=?", questionId);
            }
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
            case CARDS_ID: {
                String cardId = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards")
                        .where("cards.id=?", cardId);
            }
            case DECKS_ID: {
                String deckId = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id=?", deckId);
            }
            case DASHBOARD_WIDGETS_DECKS_ID: {
                String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("dashboard_widgets_decks.id=?", dashboardWidgetsDeckId);
            }
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                        .where("purchase_orders_categories.category_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                        .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                        .where("purchase_orders_features.feature IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN monographs_categories ON purchase_orders_categories.category_id=monographs_categories.category_id")
                        .where("monographs_categories.monograph_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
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
            case PURCHASE_ORDERS_OWNED_MNEMONIC_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories_mnemonics ON purchase_orders_categories.category_id=categories_mnemonics.category_id")
                        .where("categories_mnemonics.mnemonic_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
                String userId = getCurrentUserId(uri);
                String now = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                        .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", now, "0", now)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case FLASHCARDS_MNEMONIC_ID: {
                String mnemonicId = DatabaseContract.Flashcards.getFlashcardsMnemonicId(uri);
                return builder.table("flashcards_mnemonics")
                        .where("flashcards_mnemonics.mnemonic_id=?", mnemonicId);
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // The three userId arguments bind, in order, to the placeholders in the
                // flashcard_states, category_states and bookmarks joins. The asset_associations
                // join uses a scalar subquery, so each flashcard picks up at most one grouping
                // association and the row count does not multiply. Only 'Standard' groupings whose
                // own global product association is visible qualify.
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
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("bookmarks._id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // As above, a category id of "0" skips the category filter and selects flashcards
                // from every category.
                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStateCorrect = DatabaseContract.Categories.getFlashcardStateCorrect(uri);
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.correct=?", flashcardStateCorrect)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // A category id of "0" selects flashcards of all categories.
                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                SelectionBuilder selectionBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);

                // A category id of "0" selects flashcards of all categories.
                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }

                return selectionBuilder;
            }
            case CATEGORIES_SUBCATEGORIES: {
                String userId = getCurrentUserId(uri);
                return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("categories.id");
            }
            case FLASHCARDS_ID_ANSWERS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("answers")
                        .where("answers.flashcard_id=?", flashcardId);
            }
            case MNEMONIC_ID: {
                String mnemonicId = DatabaseContract.MnemonicSubtopics.getMnemonicId(uri);
                return builder.table("mnemonic_subtopics")
                        .where("mnemonic_id=?", mnemonicId);
            }
            case USER_QUIZZES_CATEGORY_STATES: {
                String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                        .where("user_quizzes.user_id=?", userId)
                        .where("deleted=?", "0");
            }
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
            case USER_QUIZZES_ID_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String userQuizzesId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?", userId)
                        .mapToTable("flashcard_id", "flashcards")
                        .where("user_quizzes_flashcards.user_quiz_id=?", userQuizzesId);
            }
            case MNEMONICS_FTS: {
                String userId = getCurrentUserId(uri);
                String searchText = sanitizeQuery(DatabaseContract.MnemonicsFts.getSearchText(uri));

                // The search text is inlined into LIKE patterns rather than bound, so it passes
                // through sanitizeQuery first. The %...% pattern matches anywhere in the field.
                // The built SELECT of docids becomes an IN subquery below.
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("mnemonics_fts");
                String sql = queryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + searchText + "%' OR raw_content LIKE '%" + searchText + "%'",
                        null,
                        null,
                        null,
                        null
                );

                return builder.table("categories LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("id", "mnemonics")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("mnemonics.id IN (" + sql + ")");
            }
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

                // Visibility and published checks use the product association of the topic's root
                // (root_id), so subtopics inherit their root's access.
                return builder.table("topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("topics.id IN (" + sql + ")");
            }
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

                // A monograph linked to several categories yields one row per category. The group
                // by keeps one row per drug name.
                return builder.table("monograph_drug_names LEFT OUTER JOIN monographs_categories ON monograph_drug_names.monograph_id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                        .where("monograph_drug_names.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("monograph_drug_names.id");
            }
            case CERTIFICATIONS_AVAILABLE: {
                String userId = getCurrentUserId(uri);
                return builder.table("certifications")
                        .where("id NOT IN (SELECT certification_id FROM user_certifications WHERE user_id=?)", userId);
            }
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID: {
                String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                String categoryId = DatabaseContract.CertificationFlashcards.getCategoryId(uri);
                String userId = getCurrentUserId(uri);
                // The bind arguments are ordered categoryId then userId to match the two
                // placeholders in the flashcard_states join.
                return builder.table("ase_flashcards LEFT OUTER JOIN flashcards ON ase_flashcards.id=flashcards.id LEFT OUTER JOIN flashcard_states ON ase_flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=? AND flashcard_states.user_id=?", categoryId, userId)
                        .where("user_certification_id=?", userCertificationId);
            }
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
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )", userId, userId, userId)
                        .where("flashcards.id=?", flashcardId)
                        .where("categories.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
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
            case PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                        .where("groupings.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);
                return builder.table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0", userId)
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
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Context names are compared with COLLATE NOCASE, so 'Question' and 'question'
                // both match.
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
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
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // A topic association with a NULL context is treated the same as 'primary action'.
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", topicId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                String userId = getCurrentUserId(uri);
                String exhibitFlashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", exhibitFlashcardId)
                        .where("groupings.id IS NOT NULL")
                        .where("groupings.grouping_type=?", "Exhibit")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id=?", groupingId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                String userId = getCurrentUserId(uri);
                String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
                // The state join carries the user and type conditions, so an association without a
                // state for this user still appears, with NULL state columns.
                return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?", userId)
                        .where("asset_associations.asset_a_id=?", moduleSectionId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?", userId)
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.id=?", appDashboardId)
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id IS NOT NULL")
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            default:
                // Known URI types with no case here, for example types meant only for writes, end
                // up rejected here too.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

}
