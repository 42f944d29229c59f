package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.net.Uri;

/**
 * Content provider whose queries are narrowed by uri; each uri pattern maps to one table plus
 * optional row filters.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Maps an incoming uri to a DatabaseUriEnum; buildSimpleSelection switches on that result.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // The matched enum decides the table and filters. For list cases its table field is used
        // directly, while id cases spell out the table name as a literal, so renaming a table
        // means changing both the enum and these literals.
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
                // Mathml images are looked up by name rather than by a numeric id.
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
                // Unlike the user history case, sync_history is keyed only on asset_uri and is
                // shared across users.
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                // The asset uri is read from the path while the user id comes from
                // getCurrentUserId(uri); both must match, so each user keeps a separate history
                // row per asset.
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
            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }
            // Locally stored tables such as receipts, bookmarks, highlights, notes and states are
            // keyed on "_id", while synced content tables are keyed on "id"; using the wrong
            // column name would match nothing.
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
            // The reset cases select every row of the table owned by the current user, not one
            // row; whatever runs on this selection applies to all of that user's bookmarks.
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
            // Matches all notes of the current user, the same way as the bookmarks reset case.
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
            // Reads the join table categories_web_pages from the web page side;
            // CATEGORIES_ID_WEB_PAGES reads the same table from the category side.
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
            // Matches all topic states of the current user; used for reset, so the scope is the
            // whole user.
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
            // Matches all asset association states of the current user.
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
            // Keyed on flashcard_state_id, so all answers recorded for one flashcard state are
            // selected.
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
            case FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId);
            }
            // The flashcard id and category id come from the path, while the user id comes from
            // getCurrentUserId(uri), so the same path returns different rows for different users.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                // Three where() calls are combined, so all three must hold. The middle clause has
                // no arguments and keeps only states created after the last reset, or never reset;
                // dropping it would bring back state rows from before a reset. Its parentheses
                // stop the OR from leaking into the AND of the other clauses.
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?"
                              , flashcardId
                              , categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", currentUserId);
            }
            // Matches every flashcard state of the current user, including rows from before an
            // earlier reset, unlike the flashcard id and category id case.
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
            // Keyed on category_id rather than the state row _id, so every state row for that
            // category is selected, for any user.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
                        .where("category_id=?", categoryStateCategoryId);
            }
            // Matches all category states of the current user.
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
            // Matches all user states of the current user.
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
            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                // The exhibits rows are also filtered on exhibit_deleted and exhibit_item_deleted
                // being "0", so exhibits or items flagged as deleted are never returned by id,
                // even when the id matches. The flags are passed as string arguments like every
                // other bound value.
                return builder.table("exhibits")
                              .where("exhibit_id=?", exhibitId)
                              .where("exhibit_deleted=?", "0")
                              .where("exhibit_item_deleted=?", "0");
            }
            // Same deleted-flag filtering as the exhibit id case, but keyed on exhibit_item_id, so
            // one item is selected rather than every item of an exhibit.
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
            // Returns every user quiz regardless of owner; the USER_QUIZZES case adds the user
            // filter.
            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }
            // The column is qualified with the table name so the clause stays unambiguous if a
            // caller's query joins another table that also has user_id.
            case USER_QUIZZES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_quizzes.user_id=?", currentUserId);
            }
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
            // Both ids are read from the same uri, so the uri must carry both path segments for
            // the match to succeed.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID: {
                final String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                final String certificationFlashcardId = DatabaseContract.CertificationFlashcards.getCertificationFlashcardId(uri);
                // The table name here is "ase_flashcards", not the name of the case. Both the user
                // certification id and the certification flashcard id must match, so a flashcard
                // id alone returns nothing outside its user certification.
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
            case MONOGRAPH_DRUG_NAMES_ID: {
                // Drug names are matched on the name column even though the case ends in ID.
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
            // Selects by the current user rather than by a row id; USER_PROFILE_STATE_ID selects a
            // single row by _id instead.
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
            // All three ids come from the uri path and all must match, so this selects at most the
            // state for one question of one questionnaire for one user id.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId        = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId  = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId       = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                                    .where("hlt_user_id=?", hltUserId)
                                    .where("questionnaire_id=?", questionnaireId)
                                    .where("question_id=?", questionId);
            }
            // Same as the case above without the question id, so it selects the states of every
            // question in the questionnaire for that user id.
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
                // The table name is singular, user_profile_configuration, unlike the plural case
                // name.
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
            // Unlike the other single-row cases, this one depends on the current user: the
            // previewer flag of that user's row in the user table is checked so a previewer also
            // sees associations whose visibility is not 1. The user id is bound as an argument,
            // never concatenated into the SQL.
            case FLASHCARDS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId   = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Flashcard is visible if its product association is visible or the user is a previewer
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                              .where("flashcards.id=?", flashcardId)
                              .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", currentUserId);
            }
            // The id is read with getUserQuizzesFlashcardId but matched against flashcards.id, so
            // this returns the flashcard row itself with no visibility or user check, unlike
            // FLASHCARDS_ID.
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
            // Reads categories_mnemonics from the mnemonic side; CATEGORIES_ID_MNEMONICS uses the
            // same table keyed on category_id.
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
            // Any enum value without a case here, including one added later to the matcher, fails
            // with an exception naming the uri instead of returning an empty selection.
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }
        }
    }
}
