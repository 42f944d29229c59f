/*
 * Builds content URIs for the app's content provider and reads ids back out of them by position.
 * Every URI starts from BASE_CONTENT_URI: uri() adds path segments to it, and each nested class
 * holds a table's root URI plus builders that append ids or fixed words. Getters call segment(),
 * which indexes getPathSegments() with the table name at index 0. A getter therefore works only on
 * URIs of the shape it expects, and no getter checks the fixed words around its index.
 */
package com.qualadex.android.provider;

import android.net.Uri;

/**
 * URIs of {@link DatabaseProvider}, one nested class per table (or per group of joined queries),
 * and the parsers that read the ids and texts back out of those URIs. The paths are the ones of
 * {@link DatabaseUriEnum}; each getter reads the path segment that its URI shape puts there.
 */
public final class DatabaseContract {

    /**
     * Must match the authority the provider is registered under in the manifest, or resolvers find
     * no provider for these URIs.
     */
    public static final String CONTENT_AUTHORITY = "com.qualadex.cfp.provider.DatabaseProvider";

    /**
     * Root of every URI; deleting it resets the whole database.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Private so that the class serves only as a namespace of static members.
     */
    private DatabaseContract() {
    }

    /**
     * Appends the segments, encoding each, to the base URI.
     */
    static Uri build(Uri base, String... segments) {
        // buildUpon keeps the base's scheme, authority and path, so the new segments land after
        // the existing ones. appendPath encodes each one, so an id holding "/" such as "a/b" stays
        // one segment: it is stored as "a%2Fb" and getPathSegments returns "a/b".
        Uri.Builder builder = base.buildUpon();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    private static Uri uri(String... segments) {
        return build(BASE_CONTENT_URI, segments);
    }

    /**
     * getPathSegments leaves out the authority and decodes each segment. An index past the last
     * segment throws IndexOutOfBoundsException, so a getter given a URI that is too short fails
     * instead of returning null.
     */
    private static String segment(Uri uri, int index) {
        return uri.getPathSegments().get(index);
    }

    public static final class Annotations {
        public static final Uri CONTENT_URI = uri("annotations");
        /**
         * Index 1 is the segment right after the table name, so getAnnotationId on
         * buildAnnotationUri("7") returns "7". The same holds for every build/get id pair on a
         * table's own root in this class.
         */
        public static Uri buildAnnotationUri(String id) { return build(CONTENT_URI, id); }
        public static String getAnnotationId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Answers {
        public static final Uri CONTENT_URI = uri("answers");
        public static Uri buildAnswerUri(String id) { return build(CONTENT_URI, id); }
        public static String getAnswerId(Uri uri) { return segment(uri, 1); }
    }

    public static final class App {
        /**
         * A single root with no id segment.
         */
        public static final Uri CONTENT_URI = uri("app");
    }

    public static final class AppDashboards {
        public static final Uri CONTENT_URI = uri("app_dashboards");
        public static Uri buildAppDashboardUri(String id) { return build(CONTENT_URI, id); }
        public static String getAppDashboardId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Links of app dashboards to their widgets.
     */
    public static final class AppDashboardsDashboardWidgets {
        /**
         * The link table has its own root, but buildAppDashboardUri does not use it: the widgets
         * of a dashboard are read under app_dashboards/id/dashboard_widgets.
         */
        public static final Uri CONTENT_URI = uri("app_dashboards_dashboard_widgets");
        /** The widgets of one app dashboard. */
        public static Uri buildAppDashboardUri(String appDashboardId) { return build(AppDashboards.CONTENT_URI, appDashboardId, "dashboard_widgets"); }
    }

    public static final class AssetAssociationStates {
        public static final Uri CONTENT_URI = uri("asset_association_states");
        /** All states of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("asset_association_states", "reset");
        public static Uri buildAssetAssociationStateUri(String id) { return build(CONTENT_URI, id); }
        /**
         * On CONTENT_URI_RESET this returns "reset", since that word sits where an id would.
         */
        public static String getAssetAssociationStateId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Asset associations, and the associations read from one side:
     * asset_associations/{flashcard|topic|grouping|module_section}/id/...
     */
    public static final class AssetAssociations {
        public static final Uri CONTENT_URI = uri("asset_associations");
        public static Uri buildAssetAssociationUri(String id) { return build(CONTENT_URI, id); }
        /**
         * All five getters read index 2 and ignore index 1. For asset_associations/topic/42/...,
         * getTopicId returns "42" and getFlashcardId would return the same value, so the caller
         * must pick the getter that matches the side named at index 1.
         */
        public static String getFlashcardId(Uri uri) { return segment(uri, 2); }
        public static String getExhibitFlashcardId(Uri uri) { return segment(uri, 2); }
        public static String getTopicId(Uri uri) { return segment(uri, 2); }
        public static String getGroupingId(Uri uri) { return segment(uri, 2); }
        public static String getModuleSectionId(Uri uri) { return segment(uri, 2); }
    }

    public static final class Attachments {
        public static final Uri CONTENT_URI = uri("attachments");
        public static Uri buildAttachmentUri(String id) { return build(CONTENT_URI, id); }
        public static String getAttachmentId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Search of attachments by name: attachments/search/text.
     */
    public static final class AttachmentsFts {
        /**
         * No root URI here, since search URIs live under attachments. Index 1 holds "search" and
         * index 2 the text, so attachments/search/heart gives "heart", already decoded.
         */
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class Bookmarks {
        public static final Uri CONTENT_URI = uri("bookmarks");
        /** All bookmarks of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("bookmarks", "reset");
        /**
         * Ids go at index 1, the same position where CONTENT_URI_RESET puts "reset" and the
         * bookmarkable-type URIs put their type.
         */
        public static Uri buildBookmarksUri(String id) { return build(CONTENT_URI, id); }
        public static String getBookmarkId(Uri uri) { return segment(uri, 1); }
        /** The search text of bookmarks/{monographs|topics}/text. */
        public static String getBookmarkableTypeSearchQuery(Uri uri) { return segment(uri, 2); }
    }

    public static final class Cards {
        public static final Uri CONTENT_URI = uri("cards");
        public static Uri buildCardUri(String id) { return build(CONTENT_URI, id); }
        public static String getCardId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Cases {
        public static final Uri CONTENT_URI = uri("cases");
        public static Uri buildCaseUri(String id) { return build(CONTENT_URI, id); }
        public static String getCaseId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Categories: categories/id, categories/id/flashcards/{status|correct|unanswered}/value, and the
     * trees categories/{stats|recursive_assets|recursive_flashcards|quizzes}/id.
     */
    public static final class Categories {
        public static final Uri CONTENT_URI = uri("categories");
        public static Uri buildCategoryUri(String id) { return build(CONTENT_URI, id); }
        public static String getCategoryId(Uri uri) { return segment(uri, 1); }
        /**
         * For categories/7/flashcards/status/2, getCategoryId reads index 1 and returns "7", and
         * getFlashcardStatusId reads index 4 and returns "2". getFlashcardStateCorrect reads the
         * same index on the correct/value shape.
         */
        public static String getFlashcardStatusId(Uri uri) { return segment(uri, 4); }
        public static String getFlashcardStateCorrect(Uri uri) { return segment(uri, 4); }
        /**
         * These four read index 2 of
         * categories/{stats|recursive_assets|recursive_flashcards|quizzes}/id. The word at index 1
         * names the tree and is not checked, so categories/stats/9 gives "9" to any of them.
         */
        public static String getCategoryStatsIdUri(Uri uri) { return segment(uri, 2); }
        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) { return segment(uri, 2); }
        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) { return segment(uri, 2); }
        public static String getQuizzesCategoryTypeId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Search of categories by name: categories/search/text.
     */
    public static final class CategoriesFts {
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class CategoriesMnemonics {
        public static final Uri CONTENT_URI = uri("categories_mnemonics");
    }

    public static final class CategoriesWebPages {
        public static final Uri CONTENT_URI = uri("categories_web_pages");
    }

    public static final class CategoryStates {
        public static final Uri CONTENT_URI = uri("category_states");
        /** All category states of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("category_states", "reset");
        public static Uri buildCategoryStateUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Builds category_states/category/id, which getCategoryStateCategoryId reads back from
         * index 2; getCategoryStateId on that URI would return "category".
         */
        public static Uri buildCategoryStateCategoryIdUri(String categoryId) { return build(CONTENT_URI, "category", categoryId); }
        public static String getCategoryStateId(Uri uri) { return segment(uri, 1); }
        public static String getCategoryStateCategoryId(Uri uri) { return segment(uri, 2); }
    }

    public static final class CategoryStatuses {
        public static final Uri CONTENT_URI = uri("category_statuses");
    }

    public static final class CategoryTypes {
        public static final Uri CONTENT_URI = uri("category_types");
        /** Category types with the navigation destination they open. */
        public static final Uri CONTENT_URI_NAVIGATION_DESTINATION = uri("category_types", "navigation_destination");
        /**
         * On CONTENT_URI_NAVIGATION_DESTINATION, getCategoryTypeId returns
         * "navigation_destination", the word at index 1.
         */
        public static Uri buildCategoryTypeUri(String id) { return build(CONTENT_URI, id); }
        public static String getCategoryTypeId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Flashcards of user certifications (table ase_flashcards):
     * certification_flashcards/userCertificationId/{id|category/categoryId}.
     */
    public static final class CertificationFlashcards {
        public static final Uri CONTENT_URI = uri("certification_flashcards");
        /**
         * Two ids in a row: certification_flashcards/5/11 gives getUserCertificationId "5" and
         * getCertificationFlashcardId "11".
         */
        public static Uri buildCertificationFlashcardUri(String userCertificationId, String id) { return build(CONTENT_URI, userCertificationId, id); }
        public static String getUserCertificationId(Uri uri) { return segment(uri, 1); }
        public static String getCertificationFlashcardId(Uri uri) { return segment(uri, 2); }
        /**
         * Meaningful only on the category shape. For certification_flashcards/5/category/9 it
         * returns "9", while getCertificationFlashcardId on the same URI returns "category".
         */
        public static String getCategoryId(Uri uri) { return segment(uri, 3); }
        /** The enrolment's questions, each joined with the user's answer states in the category. */
        public static Uri buildCertificationFlashcardsCategoryUri(String userCertificationId, String categoryId) { return build(CONTENT_URI, userCertificationId, "category", categoryId); }
    }

    public static final class Certifications {
        public static final Uri CONTENT_URI = uri("certifications");
        public static Uri buildCertificationUri(String id) { return build(CONTENT_URI, id); }
        public static String getCertificationId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Classifications {
        public static final Uri CONTENT_URI = uri("classifications");
        public static Uri buildClassificationUri(String id) { return build(CONTENT_URI, id); }
        public static String getClassificationId(Uri uri) { return segment(uri, 1); }
    }

    public static final class CrossSells {
        public static final Uri CONTENT_URI = uri("cross_sells");
        /**
         * Cross sells can be addressed by id, but this class has no getter to read the id back.
         */
        public static Uri buildCrossSellUri(String id) { return build(CONTENT_URI, id); }
    }

    public static final class DashboardWidgets {
        public static final Uri CONTENT_URI = uri("dashboard_widgets");
        public static Uri buildDashboardWidgetUri(String id) { return build(CONTENT_URI, id); }
        public static String getDashboardWidgetId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Links of dashboard widgets to decks; dashboard_widgets/id/decks reads the decks of a widget.
     */
    public static final class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = uri("dashboard_widgets_decks");
        /**
         * Both getters read index 1. On dashboard_widgets_decks/id it is the link's id, and on
         * dashboard_widgets/id/decks it is the widget's id; only the table name at index 0 tells
         * the two apart.
         */
        public static Uri buildDashboardWidgetsDeckUri(String id) { return build(CONTENT_URI, id); }
        public static String getDashboardWidgetsDeckId(Uri uri) { return segment(uri, 1); }
        public static String getDashboardWidgetId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Decks {
        public static final Uri CONTENT_URI = uri("decks");
        public static Uri buildDeckUri(String id) { return build(CONTENT_URI, id); }
        public static String getDeckId(Uri uri) { return segment(uri, 1); }
    }

    public static final class ExamStrategies {
        public static final Uri CONTENT_URI = uri("exam_strategies");
        public static Uri buildExamStrategyUri(String id) { return build(CONTENT_URI, id); }
        public static String getExamStrategyId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Exhibit items: exhibits/exhibit/exhibitId and exhibits/item/exhibitItemId.
     */
    public static final class Exhibits {
        public static final Uri CONTENT_URI = uri("exhibits");
        /**
         * Builds exhibits/item/id. getExhibitId and getExhibitItemId both read index 2, so the
         * word at index 1, "exhibit" or "item", decides what the value means.
         */
        public static Uri buildExhibitItemUri(String exhibitItemId) { return build(CONTENT_URI, "item", exhibitItemId); }
        public static String getExhibitId(Uri uri) { return segment(uri, 2); }
        public static String getExhibitItemId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Flashcard states of the current user; flashcard_states/flashcard/id/category/id holds the state
     * of one flashcard in one category.
     */
    public static final class FlashcardStates {
        public static final Uri CONTENT_URI = uri("flashcard_states");
        /** All flashcard states of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("flashcard_states", "reset");
        /**
         * On flashcard_states/id the id sits at index 1. On
         * flashcard_states/flashcard/12/category/3, getFlashcardId returns "12" and getCategoryId
         * returns "3".
         */
        public static Uri buildFlashcardStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getFlashcardStateId(Uri uri) { return segment(uri, 1); }
        public static String getFlashcardId(Uri uri) { return segment(uri, 2); }
        public static String getCategoryId(Uri uri) { return segment(uri, 4); }
    }

    /**
     * Answers picked in flashcard states; flashcard_states_answers/flashcardStateId holds those of one
     * state.
     */
    public static final class FlashcardStatesAnswers {
        public static final Uri CONTENT_URI = uri("flashcard_states_answers");
        /**
         * getFlashcardStateId reads index 1, so it returns the id passed here.
         */
        public static Uri buildFlashcardStateDirUri(String flashcardStateId) { return build(CONTENT_URI, flashcardStateId); }
        public static String getFlashcardStateId(Uri uri) { return segment(uri, 1); }
    }

    public static final class FlashcardStatuses {
        public static final Uri CONTENT_URI = uri("flashcard_statuses");
    }

    /**
     * Flashcards: flashcards/id and its images, mnemonics, attachments and answers;
     * flashcards_mnemonics/mnemonicId and user_quizzes_flashcards/flashcardId read one flashcard
     * link.
     */
    public static final class Flashcards {
        public static final Uri CONTENT_URI = uri("flashcards");
        public static Uri buildFlashcardUri(String id) { return build(CONTENT_URI, id); }
        public static String getFlashcardId(Uri uri) { return segment(uri, 1); }
        /**
         * None of the three checks index 0, so each returns the segment after whatever table the
         * URI names; the caller must pass the shape the getter's name refers to.
         */
        public static String getFlashcardsMnemonicId(Uri uri) { return segment(uri, 1); }
        public static String getUserQuizzesFlashcardId(Uri uri) { return segment(uri, 1); }
    }

    public static final class FlashcardsAttachments {
        public static final Uri CONTENT_URI = uri("flashcards_attachments");
    }

    /**
     * Search of flashcards by question and rationale: flashcards/search/text.
     */
    public static final class FlashcardsFts {
        /**
         * Like the other search classes, it has no root URI and reads the text from index 2 of
         * flashcards/search/text.
         */
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class Groupings {
        public static final Uri CONTENT_URI = uri("groupings");
        public static Uri buildGroupingUri(String id) { return build(CONTENT_URI, id); }
        public static String getGroupingId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Highlights {
        public static final Uri CONTENT_URI = uri("highlights");
        public static Uri buildHighlightsUri(String id) { return build(CONTENT_URI, id); }
        public static String getHighlightId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Hotspots {
        public static final Uri CONTENT_URI = uri("hotspots");
        public static Uri buildHotspotUri(String id) { return build(CONTENT_URI, id); }
        public static String getHotspotId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Images {
        public static final Uri CONTENT_URI = uri("images");
        public static Uri buildImageUri(String id) { return build(CONTENT_URI, id); }
        public static String getImageId(Uri uri) { return segment(uri, 1); }
    }

    public static final class LearningModules {
        public static final Uri CONTENT_URI = uri("learning_modules");
        public static Uri buildLearningModuleUri(String id) { return build(CONTENT_URI, id); }
        public static String getLearningModuleId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Rendered MathML images, looked up by name: mathml_images/name.
     */
    public static final class MathmlImages {
        public static final Uri CONTENT_URI = uri("mathml_images");
        /**
         * The name is appended as one encoded segment, so names with spaces or slashes survive and
         * come back decoded from getMathmlImageName.
         */
        public static Uri buildMathmlImageUri(String name) { return build(CONTENT_URI, name); }
        public static String getMathmlImageName(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Mnemonic subtopics; mnemonic_subtopics/mnemonic/id reads those of one mnemonic.
     */
    public static final class MnemonicSubtopics {
        public static final Uri CONTENT_URI = uri("mnemonic_subtopics");
        public static Uri buildMnemonicSubtopicUri(String id) { return build(CONTENT_URI, id); }
        public static String getMnemonicSubtopicId(Uri uri) { return segment(uri, 1); }
        /**
         * Reads index 2 of mnemonic_subtopics/mnemonic/id. A plain mnemonic_subtopics/id URI has
         * no index 2, so the call throws.
         */
        public static String getMnemonicId(Uri uri) { return segment(uri, 2); }
    }

    public static final class Mnemonics {
        public static final Uri CONTENT_URI = uri("mnemonics");
        public static Uri buildMnemonicUri(String id) { return build(CONTENT_URI, id); }
        public static String getMnemonicId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Search of mnemonics by title and content: mnemonics/search/text.
     */
    public static final class MnemonicsFts {
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class ModuleSections {
        public static final Uri CONTENT_URI = uri("module_sections");
        public static Uri buildModuleSectionUri(String id) { return build(CONTENT_URI, id); }
        public static String getModuleSectionId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Drug names of monographs, looked up by name: monograph_drug_names/name/name.
     */
    public static final class MonographDrugNames {
        public static final Uri CONTENT_URI = uri("monograph_drug_names");
        /**
         * The fixed word "name" at index 1 keeps a drug name apart from a row id;
         * getMonographDrugName reads the name back from index 2.
         */
        public static Uri buildMonographDrugNameUri(String name) { return build(CONTENT_URI, "name", name); }
        public static String getMonographDrugName(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Search of drug names: monograph_drug_names/search/text, where the text "null" selects all.
     */
    public static final class MonographDrugNamesFts {
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class Monographs {
        public static final Uri CONTENT_URI = uri("monographs");
        public static Uri buildMonographUri(String id) { return build(CONTENT_URI, id); }
        public static String getMonographId(Uri uri) { return segment(uri, 1); }
    }

    public static final class MonographsCategories {
        public static final Uri CONTENT_URI = uri("monographs_categories");
        /**
         * Unlike the other link classes, the monograph id is appended to the link table's own
         * root, giving monographs_categories/monographId.
         */
        public static Uri buildMonographUri(String monographId) { return build(CONTENT_URI, monographId); }
    }

    /**
     * Search of monographs by generic and trade names: monographs/search/text.
     */
    public static final class MonographsFts {
        /**
         * Same shape as the other search classes: index 1 holds "search" and index 2 the decoded
         * text.
         */
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class NavigationGroups {
        public static final Uri CONTENT_URI = uri("navigation_groups");
        public static Uri buildNavigationGroupUri(String id) { return build(CONTENT_URI, id); }
        public static String getNavigationGroupId(Uri uri) { return segment(uri, 1); }
    }

    public static final class NavigationIcons {
        public static final Uri CONTENT_URI = uri("navigation_icons");
        public static Uri buildNavigationIconUri(String id) { return build(CONTENT_URI, id); }
        public static String getNavigationIconId(Uri uri) { return segment(uri, 1); }
    }

    public static final class NavigationItems {
        public static final Uri CONTENT_URI = uri("navigation_items");
        public static Uri buildNavigationItemUri(String id) { return build(CONTENT_URI, id); }
        /** The purchase orders that unlock a navigation item. */
        public static Uri buildPurchaseOrderDirUri(String id) { return build(CONTENT_URI, id, "purchase_orders"); }
        public static String getNavigationItemId(Uri uri) { return segment(uri, 1); }
    }

    public static final class Notes {
        public static final Uri CONTENT_URI = uri("notes");
        /** All notes of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("notes", "reset");
        public static Uri buildNoteUri(String id) { return build(CONTENT_URI, id); }
        public static String getNoteId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Product associations by asset type: product_associations/{topics|attachments|flashcards|
     * learning_modules}, narrowed by category_types/id or categories/id, or read for one asset id.
     */
    public static final class ProductAssociations {
        public static final Uri CONTENT_URI = uri("product_associations");
        /**
         * Roots for the per-type queries. An id or a category filter is appended below them, which
         * is why the getters read index 2 or 3.
         */
        public static final Uri CONTENT_URI_TYPE_TOPICS = uri("product_associations", "topics");
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = uri("product_associations", "attachments");
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = uri("product_associations", "flashcards");
        public static Uri buildProductAssociationUri(String id) { return build(CONTENT_URI, id); }
        /**
         * For product_associations/topics/category_types/4, index 3 gives "4"; getCategoryId reads
         * the same index on the categories/id form.
         */
        public static String getCategoryTypeId(Uri uri) { return segment(uri, 3); }
        public static String getCategoryId(Uri uri) { return segment(uri, 3); }
        public static String getTopicIdUri(Uri uri) { return segment(uri, 2); }
        public static String getAttachmentIdUri(Uri uri) { return segment(uri, 2); }
        public static String getFlashcardIdUri(Uri uri) { return segment(uri, 2); }
        public static String getFlashcardId(Uri uri) { return segment(uri, 2); }
        public static String getFlashcardCategoryFlashcardId(Uri uri) { return segment(uri, 2); }
        /**
         * On the flashcard-in-category shape, the flashcard id comes from index 2 and the category
         * id from index 4, two segments apart.
         */
        public static String getFlashcardCategoryCategoryId(Uri uri) { return segment(uri, 4); }
    }

    /**
     * Product variable types, keyed by their key: product_var_types/key and its product_vars.
     */
    public static final class ProductVarTypes {
        public static final Uri CONTENT_URI = uri("product_var_types");
        /**
         * Keyed by the type's key, not a numeric id, so getProductVarTypeId and
         * getProductVarTypeKey both return that key from index 1. buildProductVarDirUri adds
         * product_vars after the key.
         */
        public static Uri buildProductVarTypeUri(String key) { return build(CONTENT_URI, key); }
        public static Uri buildProductVarDirUri(String key) { return build(CONTENT_URI, key, "product_vars"); }
        public static String getProductVarTypeId(Uri uri) { return segment(uri, 1); }
        public static String getProductVarTypeKey(Uri uri) { return segment(uri, 1); }
    }

    public static final class ProductVars {
        public static final Uri CONTENT_URI = uri("product_vars");
        public static Uri buildProductVarUri(String id) { return build(CONTENT_URI, id); }
        public static String getProductVarId(Uri uri) { return segment(uri, 1); }
    }

    public static final class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = uri("purchase_order_types");
        public static Uri buildPurchaseOrderTypeUri(String id) { return build(CONTENT_URI, id); }
        public static String getPurchaseOrderTypeId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Purchase orders: purchase_orders/id and its linked categories, navigation items,
     * attachments, features and learning modules; purchase_orders/owned/... reads what the current
     * user owns.
     */
    public static final class PurchaseOrders {
        public static final Uri CONTENT_URI = uri("purchase_orders");
        /**
         * The dir builders put the order id at index 1 and the linked table's name at index 2, as
         * in purchase_orders/3/features, so getPurchaseOrderId returns "3" for any of them.
         */
        public static Uri buildCategoriesDirUri(String id) { return build(CONTENT_URI, id, "categories"); }
        public static Uri buildNavigationItemsDirUri(String id) { return build(CONTENT_URI, id, "navigation_items"); }
        public static Uri buildAttachmentsDirUri(String id) { return build(CONTENT_URI, id, "attachments"); }
        public static Uri buildFeaturesDirUri(String id) { return build(CONTENT_URI, id, "features"); }
        public static Uri buildLearningModulesDirUri(String id) { return build(CONTENT_URI, id, "learning_modules"); }
        /** Orders of the current user's active receipts. */
        public static final Uri CONTENT_URI_OWNED = build(CONTENT_URI, "owned");
        /** Orders of all the current user's receipts, expired ones included. */
        public static final Uri CONTENT_URI_OWNED_INCLUDE_EXPIRED = build(CONTENT_URI, "owned", "include_expired");
        /** Ids of what the current user's active receipts unlock: owned/{category|topic|flashcard|mnemonic|monograph|attachment}_ids. */
        public static Uri buildOwnedIdsUri(String kind) { return build(CONTENT_URI, "owned", kind + "_ids"); }
        /**
         * On the owned URIs this returns "owned", the word at index 1.
         */
        public static String getPurchaseOrderId(Uri uri) { return segment(uri, 1); }
    }

    public static final class PurchaseOrdersAttachments {
        /**
         * A root only, with no id builder or getter.
         */
        public static final Uri CONTENT_URI = uri("purchase_orders_attachments");
    }

    public static final class PurchaseOrdersCategories {
        /**
         * A root only, with no id builder or getter.
         */
        public static final Uri CONTENT_URI = uri("purchase_orders_categories");
    }

    public static final class PurchaseReceipts {
        public static final Uri CONTENT_URI = uri("purchase_receipts");
        public static Uri buildPurchaseReceiptUri(String id) { return build(CONTENT_URI, id); }
        public static String getPurchaseReceiptId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Answers given in questionnaires (table questionnaire_state):
     * questionnaire_states/hltUserId/questionnaireId[/questionId].
     */
    public static final class QuestionnaireState {
        public static final Uri CONTENT_URI = uri("questionnaire_states");
        /**
         * No builder here. For questionnaire_states/u/q/k the three getters return "u", "q" and
         * "k"; getQuestionId throws when the optional question segment is absent.
         */
        public static String getHltUserId(Uri uri) { return segment(uri, 1); }
        public static String getQuestionnaireId(Uri uri) { return segment(uri, 2); }
        public static String getQuestionId(Uri uri) { return segment(uri, 3); }
    }

    /**
     * Questions answered per day; inserting into questions_answered_count_states/date/day adds one
     * to that day's count for the current user.
     */
    public static final class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = uri("questions_answered_count_states");
        /**
         * Builds questions_answered_count_states/id with the id at index 1. The date getter
         * instead reads index 2 of the date/day shape, where index 1 holds "date".
         */
        public static Uri buildQuestionsAnsweredCountStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getQuestionsAnsweredCountStateDate(Uri uri) { return segment(uri, 2); }
    }

    public static final class StudyStrategies {
        public static final Uri CONTENT_URI = uri("study_strategies");
        public static Uri buildStudyStrategyUri(String id) { return build(CONTENT_URI, id); }
        public static String getStudyStrategyId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * When each content asset was last synced, one row per asset: sync_history/assetUri.
     */
    public static final class SyncHistory {
        public static final Uri CONTENT_URI = uri("sync_history");
        public static Uri buildSyncHistoryUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Both builders append the string as one encoded segment. A whole asset URI passed in has
         * its "/" and ":" escaped, and getAssetUri decodes it back to the same string from index
         * 1.
         */
        public static Uri buildSyncHistoryAssetUri(String assetUri) { return build(CONTENT_URI, assetUri); }
        public static String getAssetUri(Uri uri) { return segment(uri, 1); }
    }

    /**
     * When each kind of state was last synced for the current user: sync_user_history/assetUri.
     */
    public static final class SyncUserHistory {
        public static final Uri CONTENT_URI = uri("sync_user_history");
        public static Uri buildSyncUserHistoryUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Same encoding round trip as SyncHistory, in the per-user table: an asset URI passed here
         * comes back unchanged from getAssetUri.
         */
        public static Uri buildSyncUserHistoryAssetUri(String assetUri) { return build(CONTENT_URI, assetUri); }
        public static String getAssetUri(Uri uri) { return segment(uri, 1); }
    }

    public static final class Themes {
        public static final Uri CONTENT_URI = uri("themes");
        public static Uri buildThemeUri(String id) { return build(CONTENT_URI, id); }
        public static String getThemeId(Uri uri) { return segment(uri, 1); }
    }

    public static final class TopicStates {
        public static final Uri CONTENT_URI = uri("topic_states");
        /** All topic states of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("topic_states", "reset");
        public static Uri buildTopicStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getTopicStateId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Topics; topics/last_viewed/rootId reads the last viewed topic of a tree.
     */
    public static final class Topics {
        public static final Uri CONTENT_URI = uri("topics");
        public static Uri buildTopicUri(String id) { return build(CONTENT_URI, id); }
        public static String getTopicId(Uri uri) { return segment(uri, 1); }
        /**
         * Reads index 2 of topics/last_viewed/rootId; getTopicId on that URI returns
         * "last_viewed".
         */
        public static String getRootTopicId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Search of topics by title and content: topics/search/text.
     */
    public static final class TopicsFts {
        /**
         * Reads the decoded search text from index 2 of topics/search/text.
         */
        public static String getSearchText(Uri uri) { return segment(uri, 2); }
    }

    public static final class User {
        public static final Uri CONTENT_URI = uri("user");
        public static Uri buildUserUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserId(Uri uri) { return segment(uri, 1); }
    }

    public static final class UserCertifications {
        public static final Uri CONTENT_URI = uri("user_certifications");
        public static Uri buildUserCertificationUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserCertificationId(Uri uri) { return segment(uri, 1); }
    }

    public static final class UserProfileConfigurations {
        public static final Uri CONTENT_URI = uri("user_profile_configurations");
        public static Uri buildUserProfileConfigurationUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserProfileConfigurationId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Entries of the current user's profile (table user_profile_states).
     */
    public static final class UserProfileStateEntries {
        public static final Uri CONTENT_URI = uri("user_profile_states");
        public static Uri buildUserProfileStateEntryUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserProfileStateEntryId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Quizzes the user built; user_quizzes/all reads those of every user.
     */
    public static final class UserQuiz {
        public static final Uri CONTENT_URI = uri("user_quizzes");
        public static Uri buildUserQuizUri(String id) { return build(CONTENT_URI, id); }
        /**
         * The fixed words all, unsynced, deleted and category_states sit where a quiz id would, so
         * getUserQuizId on these URIs returns the word itself.
         */
        public static Uri buildUserQuizzesAllUri() { return build(CONTENT_URI, "all"); }
        /** The current user's quizzes the server does not have yet. */
        public static Uri buildUserQuizzesUnsyncedUri() { return build(CONTENT_URI, "unsynced"); }
        /** The current user's quizzes deleted on the device. */
        public static Uri buildUserQuizzesDeletedUri() { return build(CONTENT_URI, "deleted"); }
        /** The current user's quizzes that are not deleted, with the state of their category. */
        public static Uri buildUserQuizzesCategoryStatesUri() { return build(CONTENT_URI, "category_states"); }
        public static String getUserQuizId(Uri uri) { return segment(uri, 1); }
    }

    public static final class UserQuizzesFlashcards {
        /**
         * The link table's root is separate from the flashcards of one quiz, which are read under
         * user_quizzes/id/flashcards.
         */
        public static final Uri CONTENT_URI = uri("user_quizzes_flashcards");
        /** The flashcards of one user quiz. */
        public static Uri buildUserQuizUri(String userQuizId) { return build(UserQuiz.CONTENT_URI, userQuizId, "flashcards"); }
    }

    public static final class UserStates {
        public static final Uri CONTENT_URI = uri("user_states");
        /** All user states of the current user. */
        public static final Uri CONTENT_URI_RESET = uri("user_states", "reset");
        /**
         * The id pair follows the index-1 pattern; on CONTENT_URI_RESET, getUserStateId returns
         * "reset".
         */
        public static Uri buildUserStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserStateId(Uri uri) { return segment(uri, 1); }
    }

    public static final class WebPages {
        public static final Uri CONTENT_URI = uri("web_pages");
        /**
         * The row-id pair for web_pages; WebPageAsset itself uses only CONTENT_URI.
         */
        public static Uri buildWebPageUri(String id) { return build(CONTENT_URI, id); }
        public static String getWebPageId(Uri uri) { return segment(uri, 1); }
    }

    public static final class PurchaseOrdersNavigationItems {
        /**
         * A link table with only its root here. There is no id builder or getter, so this class
         * cannot address its rows by path.
         */
        public static final Uri CONTENT_URI = uri("purchase_orders_navigation_items");
    }

    public static final class PurchaseOrdersFeatures {
        /**
         * Like PurchaseOrdersNavigationItems, a root URI only.
         */
        public static final Uri CONTENT_URI = uri("purchase_orders_features");
    }

    public static final class PurchaseOrdersLearningModules {
        /**
         * Like PurchaseOrdersNavigationItems, a root URI only.
         */
        public static final Uri CONTENT_URI = uri("purchase_orders_learning_modules");
    }
}
