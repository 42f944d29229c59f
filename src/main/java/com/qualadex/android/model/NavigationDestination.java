/*
 * Gathers the string names that identify navigation destinations and answers questions about them
 * through static checks that compare a name against groups of these constants. Most checks are
 * plain string comparisons, but isSupported also reads flags from the TopicsMigrationHelper
 * singleton for the mnemonic, web page, overlay and strategy names, so its answer can change while
 * the app runs. The groups overlap, so one name can satisfy several checks at once. The class is
 * abstract and holds only constants and static methods, so it is used without creating instances.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.TopicsMigrationHelper;

/**
 * Navigation destination name constants and checks on them.
 */
public abstract class NavigationDestination {
    /**
     * The three date and status names in this block, exam_date, grad_date and grad_status, carry
     * no internal_ prefix; no method here treats the prefix specially, so every name is matched
     * only by its full string.
     */
    public static final String ALL_CATEGORIES = "internal_all_categories";
    public static final String FDB_DRUG = "internal_fdb_drug";
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String DISCUSSION = "internal_discussion";
    public static final String DISCUSSION_REPLY = "internal_discussion_reply";
    public static final String USER_CERTIFICATION = "internal_user_certification";
    public static final String USER_CERTIFICATION_REVIEW = "internal_user_certification_review";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";
    public static final String CARNIVAL_MESSAGE = "internal_carnival_message";
    public static final String TRANSITIONS_MESSAGE = "internal_transitions_message";
    public static final String LEARN_MORE = "internal_learn_more";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";
    public static final String HUMANKIT = "internal_humankit";
    public static final String DECK = "internal_deck";
    public static final String LANDING = "internal_landing";
    public static final String UNDEFINED = "internal_undefined";
    public static final String PLAYER = "internal_player";
    public static final String EXAM_DATE = "exam_date";
    public static final String GRAD_DATE = "grad_date";
    public static final String GRAD_STATUS = "grad_status";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String MNEMONIC_VIEWPAGER = "internal_mnemonic_viewpager";

    public static final String CERTIFICATION = "certification";
    public static final String HOME = "home";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String DASHBOARD = "dashboard";
    public static final String FLASHCARDS = "flashcards";
    public static final String TERMINOLOGY = "terminology";
    public static final String QUIZZES = "quizzes";
    public static final String ATTACHMENTS = "attachments";
    public static final String ABOUT = "about";
    public static final String USER_ACCOUNT = "user_account";
    public static final String PROGRESS = "progress";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String EXAM_STRATEGIES = "exam_strategies";
    public static final String STUDY_STRATEGIES = "study_strategies";
    public static final String FDB = "fdb";
    public static final String QUIZ = "quiz";
    public static final String ATTACHMENT = "attachment";
    public static final String MNEMONICS = "mnemonics";
    public static final String MNEMONIC = "mnemonic";
    public static final String WEB_PAGES = "web_pages";
    public static final String WEB_PAGE = "web_page";
    public static final String EMAIL = "email";
    public static final String ZENDESK = "zendesk";
    public static final String ZENDESK_TICKETS = "zendesk_tickets";
    public static final String NAVIGATION_GROUP = "navigation_group";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String CROSS_SELLS = "cross_sells";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String TERM = "term";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String WEB_PAGE_CATEGORIES = "web_page_categories";
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String EXAM_STRATEGY = "exam_strategy";
    public static final String STUDY_STRATEGY = "study_strategy";
    public static final String USER_CERTIFICATIONS = "user_certifications";
    public static final String CERTIFICATIONS = "certifications";
    public static final String MONOGRAPH_CATEGORIES = "monograph_categories";
    public static final String MONOGRAPH_CATEGORY = "monograph_category";
    public static final String MNEMONIC_CATEGORIES = "mnemonic_categories";
    public static final String MONOGRAPHS = "monographs";
    public static final String MONOGRAPH = "monograph";
    public static final String SEARCH = "search";
    public static final String MESSAGES = "messages";
    public static final String SHARE = "share";
    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String BOOKMARKS = "bookmarks";
    public static final String CREATE_NOTE = "create_note";
    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";
    public static final String TOPIC = "topic";
    public static final String TOPIC_CATEGORIES = "topic_categories";
    public static final String TOPICS = "topics";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String LEARNING_MODULES = "learning_modules";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String WEB_PAGE_OVERLAY = "web_page_overlay";
    public static final String LOGIN = "login";

    /**
     * Keeps the deeplink URL parts apart, so code that builds or matches a deeplink joins scheme,
     * host and path itself; path begins and ends with a slash, so an identifier appended straight
     * after it needs no extra separator.
     */
    public static final class Deeplink {
        public static final String KEY = "deeplink";
        public static final String scheme = "https";
        public static final String host = "app.studyvendor.example";
        public static final String path = "/deeplinks/";
    }

    /**
     * Checks if a navigation item with the given destination can be opened inside a tab.
     */
    public static boolean isNavigationItemSupportedInsideTab(@NonNull String navigationDestination) {
        // Works as a deny list: only the five names below give false, and every other string,
        // including one not defined in this class, gives true.
        boolean isSupported;

        // Switching on a null String throws NullPointerException, so the @NonNull contract is
        // enforced at runtime here.
        switch (navigationDestination) {
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case CROSS_SELLS:
            case SEARCH:
            case BOOKMARKS:
                isSupported = false;
                break;
            default:
                isSupported = true;
        }

        return isSupported;
    }

    public static boolean isSupported(@Nullable String navigationDestination) {
        // Works as an allow list: the result starts false and only the listed names set it, so
        // null and any unlisted name, for example terminology, flashcards or web_pages, come back
        // false.
        boolean isSupported = false;

        // The null test must come before the switch, since a switch on a null String throws
        // NullPointerException.
        if (navigationDestination != null) {
            switch (navigationDestination) {
                // These labels all fall through to the one assignment below, so a name added
                // anywhere in this run becomes supported with no further code.
                case HOME:
                case HOME_REFERENCE:
                case DASHBOARD:

                // Flashcards
                case FLASHCARD_CATEGORIES:
                case FLASHCARD:
                case FLASHCARD_QUICKSTART:
                case FLASHCARD_CATEGORY:

                // Terms
                case TERM_CATEGORIES:

                // Quizzes
                case QUIZ_CATEGORIES:
                case QUIZZES:
                case QUIZ:

                // Attachments
                case ATTACHMENT_CATEGORIES:
                case ATTACHMENTS:
                case ATTACHMENT:

                // User settings
                case ABOUT:
                case USER_ACCOUNT:
                case PROGRESS:
                case UPGRADE:
                case UPGRADE_SUBSCRIPTION:

                case FDB:
                case EMAIL:
                case NAVIGATION_GROUP:
                case PURCHASE_ORDER:
                case CROSS_SELLS:
                case CUSTOM_QUIZ:

                case SEARCH:

                // Certifications
                case CERTIFICATIONS:
                case USER_CERTIFICATIONS:

                // Monographs
                case MONOGRAPH_CATEGORIES:
                case MONOGRAPH_CATEGORY:
                case MONOGRAPHS:
                case MONOGRAPH:

                case MESSAGES:
                case BOOKMARKS:
                case CREATE_BOOKMARK:
                case CREATE_NOTE:

                // Topics
                case TOPIC:
                case TOPIC_CATEGORIES:
                case TOPICS:

                case SHARE:
                case ZENDESK:
                case ZENDESK_TICKETS:
                case EXAM_DATE:
                case GRAD_DATE:
                case GRAD_STATUS:
                case LOGIN:
                case INTERACTIVE_CASE_STUDY:
                case INTERACTIVE_CASE_STUDIES:
                case LEARNING_MODULE_CATEGORIES:
                case LEARNING_MODULES:
                case LEARNING_MODULE:
                case QUESTIONNAIRE:
                    isSupported = true;
                    break;

                // Mnemonics
                case MNEMONIC_CATEGORIES:
                case MNEMONICS:
                case MNEMONIC:
                    isSupported = !TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicsDestinations();
                    break;

                // Web Pages
                case WEB_PAGE_CATEGORIES:
                case WEB_PAGE:
                    isSupported = !TopicsMigrationHelper.getInstance().isTopicsDisableWebPagesDestinations();
                    break;

                case WEB_PAGE_OVERLAY:
                    isSupported = !TopicsMigrationHelper.getInstance().isTopicsDisableWebPageOverlay();
                    break;

                // Only the plural strategy names are listed, so exam_strategy and study_strategy
                // fall through to false.
                case EXAM_STRATEGIES:
                    isSupported = !TopicsMigrationHelper.getInstance().isTopicsDisableExamStrategiesDestinations();
                    break;

                case STUDY_STRATEGIES:
                    isSupported = !TopicsMigrationHelper.getInstance().isTopicsDisableStudyStrategiesDestinations();
                    break;
            }
        }

        // A name that matched no case leaves the initial false in place, since the switch has no
        // default branch.
        return isSupported;
    }

    public static boolean isFlashcard(@NonNull String destination) {
        // Also counts user_quiz_item_questions_style, user_certification and
        // learning_module_asset, so those names pass this check as well as isUserQuiz,
        // isUserCertification or isLearningModule. Each test calls equals on the constant, so a
        // null argument returns false here instead of throwing.
        return FLASHCARD_CATEGORIES.equals(destination) ||
                FLASHCARDS.equals(destination) ||
                FLASHCARD.equals(destination) ||
                FLASHCARD_QUICKSTART.equals(destination) ||
                FLASHCARD_CATEGORY.equals(destination) ||
                USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) ||
                USER_CERTIFICATION.equals(destination) ||
                LEARNING_MODULE_ASSET.equals(destination);
    }

    public static boolean isTerminology(@NonNull String destination) {
        // Of these three names, only term_categories is in isSupported's list.
        return TERM_CATEGORIES.equals(destination) ||
                TERMINOLOGY.equals(destination) ||
                TERM.equals(destination);
    }

    public static boolean isQuiz(@NonNull String destination) {
        // Adds the review and user-quiz names to the three plain quiz names, so custom_quiz_review
        // matches through both helpers, while custom_quiz matches none of them.
        return QUIZ_CATEGORIES.equals(destination) ||
                QUIZZES.equals(destination) ||
                QUIZ.equals(destination) ||
                isQuizReview(destination) ||
                isUserQuiz(destination);
    }

    /**
     * All three attachment names here are also accepted by isSupported.
     */
    public static boolean isAttachment(@NonNull String destination) {
        return ATTACHMENT_CATEGORIES.equals(destination) ||
                ATTACHMENTS.equals(destination) ||
                ATTACHMENT.equals(destination);
    }

    public static boolean isExamStrategy(@NonNull String destination) {
        return EXAM_STRATEGIES.equals(destination) ||
                EXAM_STRATEGY.equals(destination);
    }

    public static boolean isStudyStrategy(@NonNull String destination) {
        return STUDY_STRATEGIES.equals(destination) ||
                STUDY_STRATEGY.equals(destination);
    }

    public static boolean isStrategy(@NonNull String destination) {
        // True for any of the four exam or study strategy names, singular or plural.
        return isExamStrategy(destination) ||
                isStudyStrategy(destination);
    }

    public static boolean isMonograph(@NonNull String destination) {
        return MONOGRAPH_CATEGORIES.equals(destination) ||
                MONOGRAPH_CATEGORY.equals(destination) ||
                MONOGRAPHS.equals(destination) ||
                MONOGRAPH.equals(destination);
    }

    public static boolean isMnemonic(@NonNull String destination) {
        // Includes internal_mnemonic_viewpager, which isSupported does not list, so that name
        // passes here but gives false there.
        return MNEMONIC_CATEGORIES.equals(destination) ||
                MNEMONICS.equals(destination) ||
                MNEMONIC.equals(destination) ||
                MNEMONIC_VIEWPAGER.equals(destination);
    }

    /**
     * Of these, isSupported lists only web_page_categories and web_page, and only while the
     * matching TopicsMigrationHelper flag is off.
     */
    public static boolean isWebPage(@NonNull String destination) {
        return WEB_PAGE_CATEGORIES.equals(destination) ||
                WEB_PAGES.equals(destination) ||
                WEB_PAGE.equals(destination);
    }

    /**
     * These two names are refused by both the tab check and the static content check, yet
     * isSupported accepts them.
     */
    public static boolean isUpgradeDestination(@NonNull String destination) {
        return UPGRADE.equals(destination) ||
                UPGRADE_SUBSCRIPTION.equals(destination);
    }

    /**
     * custom_quiz_review is counted here and also in isQuizReview, so either check alone is enough
     * to catch it.
     */
    public static boolean isUserQuiz(@NonNull String destination) {
        return NavigationDestination.USER_QUIZ_ITEM_QUIZ_STYLE.equals(destination) ||
                NavigationDestination.USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) ||
                NavigationDestination.CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    public static boolean isStaticContentViewSupported(@NonNull String destination) {
        boolean isSupported;

        // A deny list like the tab check, but with its own set: user_account and messages are
        // refused here though allowed inside a tab, while search, bookmarks and cross_sells are
        // the reverse. A null argument throws NullPointerException at this switch.
        switch (destination) {
            case USER_ACCOUNT:
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case MESSAGES:
                isSupported = false;
                break;
            default:
                isSupported = true;
        }

        return isSupported;
    }

    public static boolean isQuizReview(@NonNull String destination) {
        // Both names also make isQuiz true, since isQuiz calls this method.
        return NavigationDestination.QUIZ_REVIEW.equals(destination) ||
                NavigationDestination.CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * All three topic names are in isSupported's list and none depend on a migration flag.
     */
    public static boolean isTopic(@NonNull String destination) {
        return TOPIC_CATEGORIES.equals(destination) ||
                TOPICS.equals(destination) ||
                TOPIC.equals(destination);
    }

    public static boolean isDashboard(@NonNull String destination) {
        return DASHBOARD.equals(destination);
    }

    public static boolean isHome(@NonNull String destination) {
        // Treats the plain and reference home names alike, so callers need not test each
        // separately.
        return HOME.equals(destination) || HOME_REFERENCE.equals(destination);
    }

    public static boolean isUserCertification(@NonNull String destination) {
        // Covers the list, single and review names; of these only user_certifications is accepted
        // by isSupported, and user_certification also passes isFlashcard.
        return USER_CERTIFICATIONS.equals(destination) ||
                USER_CERTIFICATION.equals(destination) ||
                USER_CERTIFICATION_REVIEW.equals(destination);
    }

    public static boolean isLearningModule(@NonNull String destination) {
        // learning_module_asset also passes isFlashcard and is not in isSupported's list, while
        // the other three names here are.
        return LEARNING_MODULE_CATEGORIES.equals(destination) ||
                LEARNING_MODULES.equals(destination) ||
                LEARNING_MODULE.equals(destination) ||
                LEARNING_MODULE_ASSET.equals(destination);
    }
}
