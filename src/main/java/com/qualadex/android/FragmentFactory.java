/*
 * Routes navigation items to screens: each NavigationItemAsset is turned either into a newly
 * started activity or into a fragment swapped into the current activity. The two-argument
 * setFragment handles destinations that need their own action, such as quizzes, flashcard and
 * mnemonic lists, support screens, search, attachments and overlays. All other destinations fall
 * through to the four-argument setFragment, which asks getNewActivityClass for a target activity.
 * It then either starts that activity with the item and any assets packed under the KEY_
 * constants, or, when the current activity already is the target, builds the fragment through
 * getFragment and commits it. Deep links and upgrade screens go through the same path after
 * writing source properties into the item's extra bundle. No state is kept here, but items are
 * changed in place along the way (extra int, extra string, extra bundle, purchased flag), so
 * callers and later steps see those writes.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.CarnivalMessageFragment;
import com.qualadex.android.fragment.CarnivalMessageStreamFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.fragment.CertificationFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.InteractiveCaseStudyListFragment;
import com.qualadex.android.fragment.LearnMoreFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.MonographFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.StrategyFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;

import zendesk.configurations.Configuration;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Keeps no state of its own; every member is a constant or a static method working on the activity
 * and navigation item passed in.
 */
public class FragmentFactory {

    /**
     * Key under which the navigation item travels inside the argument bundle of each activity
     * started here.
     */
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Key for the optional asset list the four-argument setFragment stores beside the navigation
     * item; a null list is stored as null.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Prefix for extra parcelables; the index is appended, so the first extra is stored as
     * "key_extras0" and the second as "key_extras1".
     */
    public static final String KEY_EXTRAS = "key_extras";
    /**
     * Intent extra key holding the whole argument bundle, used by startActivity,
     * startSearchTabActivity, startNewUserOnboardingForResults and
     * startUserAccountActivityForResults.
     */
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";

    /**
     * Replaces whatever is in R.id.container with the fragment. The fragment and its back stack
     * entry are both tagged with the fragment's simple class name, so WebPageFragment is added and
     * popped as "WebPageFragment". commitAllowingStateLoss lets the commit run after the activity
     * has saved its state instead of throwing, but the change may then be lost on restore. A null
     * fragment, which getFragment returns for unmapped destinations, is only logged.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
        Debug.v(fragment);
        if (fragment != null) {
            String tag = fragment.getClass().getSimpleName();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            Debug.v("No fragment specified");
        }
    }

    /**
     * Builds the support request configuration used by both the help center and the ticket list
     * screens, tagged with the platform string resource and a fixed literal tag.
     */
    private static Configuration createZendeskConfig(@NonNull Activity activity) {
        return RequestActivity.builder().withTags(
                activity.getString(R.string.api_header_platform_android),
                "6.13.4742").config();
    }

    /**
     * Maps a navigation destination to the fragment that shows it. Returns null for unknown
     * destinations, for purchase orders that cannot be loaded or have an unmatched type, and for
     * a strategies item that carries no strategy. Some cases write into the navigation item before
     * building the fragment.
     */
    @Nullable
    public static Fragment getFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem) {
        Debug.v("NavigationItem: %s", navigationItem);
        Fragment fragment = null;
        // Switching on a String throws NullPointerException when it is null, so the item must
        // carry a destination before it reaches this method.
        switch (navigationItem.getNavigationDestination()) {
            case "home":
            case "home_reference":
                // On home destinations, mastery apps get the dashboard widget fragment and other
                // apps the home fragment; the same flag picks the host activity in
                // getNewActivityClass.
                boolean isMasteryApp = App.getInstance(activity).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMasteryApp);
                fragment = isMasteryApp ? DashboardWidgetFragment.newInstance(navigationItem) : HomeFragment.newInstance(navigationItem);
                break;
            case "cross_sells":
                fragment = CrossSellFragment.newInstance(navigationItem);
                break;
            case "quizzes":
            case "quiz_categories":
            case "flashcard_categories":
            case "term_categories":
                fragment = CategoriesHeaderFragment.newInstance(navigationItem);
                break;
            case "custom_quiz":
                fragment = CustomQuizListFragment.newInstance(navigationItem);
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderFragment.newInstance(navigationItem);
                break;
            case "mnemonic_categories":
                // The two mnemonic destinations share one fragment class and differ only in this
                // flag: false for the category list, true for the mnemonics destination.
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, false);
                break;
            case "mnemonics":
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, true);
                break;
            case "web_page_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "web_page":
                // The item's name is copied into its extra string before the fragment is built,
                // replacing any extra string it already carried.
                navigationItem.setExtraString(navigationItem.getName());
                fragment = WebPageFragment.newInstance(navigationItem);
                break;
            case "attachment_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(navigationItem);
                break;
            case "about":
                fragment = AboutFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "user_account":
                // An unset key of 0 becomes 106, so a bare user_account item opens
                // UserProfileFragment; the write stays on the item for later readers. Keys other
                // than 100, 101, 103, 104, 105 and 106 leave the fragment null.
                if(navigationItem.getExtraInt() == 0) {
                    navigationItem.setExtraInt(106);
                }
                switch (navigationItem.getExtraInt()) {
                    case 100:
                        fragment = SignInFragment.newInstance(navigationItem);
                        break;
                    case 101:
                        fragment = SignUpFragment.newInstance(navigationItem);
                        break;
                    case 103:
                        fragment = ResetPasswordFragment.newInstance(navigationItem);
                        break;
                    case 104:
                        fragment = UpdatePasswordFragment.newInstance(navigationItem);
                        break;
                    case 105:
                        fragment = WelcomeFragment.newInstance(navigationItem);
                        break;
                    case 106:
                        fragment = UserProfileFragment.newInstance(navigationItem);
                        break;
                }
                break;
            case "grad_status":
                // No break follows: grad_status tags its source and then falls through to the
                // exam_date and grad_date cases, so all three share ImportantDatesFragment.
                navigationItem.setExtraSource("grad_status");
            case "exam_date":
            case "grad_date":
                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            case "progress":
                fragment = ProgressFragment.newInstance(navigationItem, null);
                break;
            case "fdb":
                fragment = DrugListFragment.newInstance(navigationItem);
                break;
            case "internal_fdb_drug":
                // The drug is chosen by the item's extra int, not by its resource id.
                fragment = DrugFragment.newInstance(navigationItem, navigationItem.getExtraInt());
                break;
            case "internal_quiz_review":
            case "internal_custom_quiz_review":
            case "internal_user_certification_review":
                fragment = ReviewFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "navigation_group":
                fragment = NavigationFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            case "purchase_order":
                // The purchase order is looked up by the item's resource id; when it cannot be
                // loaded, the fragment stays null.
                PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItem.getResourceId());
                if (purchaseOrder != null) {
                    String type = purchaseOrder.getPurchaseOrderTypeName();
                    // If type is null, do not attempt to create a fragment.
                    if (type != null) {
                        // Only the two exact type names below build a fragment; any other type
                        // name leaves the result null.
                        switch (type) {
                            case "Tiered Pricing":
                                fragment = UpgradeOptionFragment.newInstance(navigationItem, purchaseOrder, -1);
                                break;
                            case "Subscription":
                                // Subscription orders get the mastery variant of the subscription
                                // fragment in mastery apps, and the plain one otherwise.
                                fragment = App.getInstance(activity).isMasteryApp() ? PreferredSubscriptionMasteryFragment.newInstance(navigationItem, purchaseOrder) :
                                        PreferredSubscriptionFragment.newInstance(navigationItem, purchaseOrder);
                                break;
                        }
                    }
                }
                break;
            case "upgrade":
            case "upgrade_subscription":
                // Writes the navigation-item source type into the extra bundle before delegating,
                // replacing any source type already stored there, such as one set by
                // startDeeplinkNavigationItem.
                navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_upgrade_navigation_item));
                fragment = SubscriptionHelper.getSubscriptionUpgradeFragment(activity, navigationItem);
                break;
            case "messages":
                fragment = CarnivalMessageStreamFragment.newInstance(navigationItem);
                break;
            case "internal_carnival_message":
                fragment = CarnivalMessageFragment.newInstance(navigationItem);
                break;
            case "certification":
                fragment = CertificationFragment.newInstance(navigationItem);
                break;
            case "internal_user_certification":
                fragment = UserCertificationFragment.newInstance(navigationItem);
                break;
            case "internal_learn_more":
                fragment = LearnMoreFragment.newInstance(navigationItem);
                break;
            case "internal_discussion":
                fragment = DiscussionFragment.newInstance(navigationItem);
                break;
            case "internal_discussion_reply":
                fragment = DiscussionReplyFragment.newInstance(navigationItem);
                break;
            case "monograph":
                fragment = MonographFragment.newInstance(navigationItem);
                break;
            case "interactive_case_study":
            case "topic":
                // interactive_case_study shares TopicFragment with topic here, while
                // getNewActivityClass sends it to InteractiveCaseStudyActivity when there is no
                // asset list.
                fragment = TopicFragment.newInstance(navigationItem);
                break;
            case "exam_strategies":
            case "study_strategies":
                // A page of ViewPagerActivity carries its strategy; the item itself opens there.
                if (navigationItem.getExtraParcelable() != null) {
                    fragment = StrategyFragment.newInstance(navigationItem);
                }
                break;
            case "internal_humankit":
                fragment = HKFragment.newInstance(navigationItem);
                break;
            case "learning_module_categories":
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(navigationItem);
                break;
            case "internal_transitions_message":
                fragment = TransitionMessageFragment.newInstance(navigationItem);
                break;
            case "dashboard":
                // Unlike home, dashboard gets the widget fragment whether or not the app is a
                // mastery app.
                fragment = DashboardWidgetFragment.newInstance(navigationItem);
                break;
            case "internal_deck":
                fragment = CardsListFragment.newInstance(navigationItem);
                break;
            case "interactive_case_studies":
                fragment = InteractiveCaseStudyListFragment.newInstance(navigationItem);
                break;
        }
        Debug.v(fragment);
        return fragment;
    }

    /**
     * Picks the activity class that should show the item. With an asset list, the destination only
     * chooses among pager-style hosts. Without one, destinations map to search, pager, account,
     * upgrade, home and other hosts, and a null destination gives null. A null result makes the
     * four-argument setFragment do nothing more.
     */
    public static Class<?> getNewActivityClass(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem,
                                               @Nullable ArrayList<? extends BaseAsset> assets) {
        Debug.v(navigationItem);
        Class<?> clazz = null;
        // Any non-null list, even an empty one, takes this branch; for example a flashcard item
        // with its card list goes to ViewPagerActivity.
        if (assets != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "internal_exhibit":
                    clazz = ExhibitTabActivity.class;
                    break;
                case "internal_player":
                    clazz = PlayerActivity.class;
                    break;
                default:
                    clazz = ViewPagerActivity.class;
                    break;
            }
        } else if (navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "monographs":
                case "monograph_categories":
                case "monograph_category":
                case "topic_categories":
                case "topics":
                case "bookmarks":
                case "search":
                    clazz = SearchActivity.class;
                    break;
                case "quiz":
                case "exam_strategies":
                case "study_strategies":
                    clazz = ViewPagerActivity.class;
                    break;
                case "grad_status":
                case "grad_date":
                case "exam_date":
                case "user_account":
                    clazz = UserAccountActivity.class;
                    break;
                case "upgrade":
                    // Starts from the purchase order type the App instance reports; previewers and
                    // testers may replace it below.
                    String type = App.getInstance(activity).getPurchaseOrderTypeName();
                    // Previewers and testers use the preview product variation of the purchase order type.
                    UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                    if (user != null && (user.isPreviewer() || user.isTester())) {
                        type = AssetHelper.loadProductVar(activity, activity.getString(R.string.purchase_order_type_preview), type);
                    }
                    // Only the exact name "Tiered Pricing" selects TiersUpgradeActivity; a null or
                    // any other type falls to ViewActivity. For a tester whose preview variation
                    // resolves to "Tiered Pricing", the tiers screen opens even if the App type
                    // differs.
                    clazz = "Tiered Pricing".equals(type) ? TiersUpgradeActivity.class : ViewActivity.class;
                    break;
                case "interactive_case_study":
                    clazz = InteractiveCaseStudyActivity.class;
                    break;
                case "home":
                case "home_reference":
                    clazz = App.getInstance(activity).isMasteryApp() ? HomeWidgetActivity.class : HomeActivity.class;
                    break;
                case "learning_module":
                    clazz = LearningModuleActivity.class;
                    break;
                case "internal_transitions_message":
                    clazz = TransitionActivity.class;
                    break;
                case "questionnaire":
                    clazz = QuestionnaireActivity.class;
                    break;
                case "topic":
                    Parcelable parcelable = navigationItem.getExtraParcelable();
                    // Returns at once instead of breaking: only a TopicAsset whose type is "Case
                    // Study" goes to InteractiveCaseStudyActivity, while no parcelable or any
                    // other topic goes to ViewActivity.
                    return (parcelable instanceof TopicAsset && "Case Study".equals(((TopicAsset)parcelable).getTopicType())) ?
                            InteractiveCaseStudyActivity.class : ViewActivity.class;
                case "email":
                    // Opens the support email composer directly and leaves clazz null, so the
                    // caller starts no activity of its own.
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    break;
                case "internal_humankit":
                    clazz = HKActivity.class;
                    break;
                default:
                    clazz = ViewActivity.class;
                    break;
            }
        }
        return clazz;
    }

    /**
     * Gives a non-zero request code to just two destinations; 0 means startActivity uses a plain
     * start. A null item or null destination also gives 0, which is how startHomeActivity gets a
     * plain start.
     */
    private static int getRequestCode(@Nullable NavigationItemAsset navigationItemAsset) {
        int requestCode = 0;
        if (navigationItemAsset != null && navigationItemAsset.getNavigationDestination() != null) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "questionnaire":
                    requestCode = 79;
                    break;
                case "internal_user_quiz_builder":
                    requestCode = 74;
                    break;
            }
        }
        return requestCode;
    }

    /**
     * Handles destinations that need loading or a direct action before anything is shown. It
     * builds asset lists for flashcards and mnemonics, launches support, search, attachment and
     * overlay screens itself, and sends everything else to the four-argument setFragment with no
     * assets.
     */
    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        switch (navigationItemAsset.getNavigationDestination()) {
            case "quiz":
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
                // Quiz destinations are handed to QuizUtils with the item's resource id as the
                // quiz to start.
                QuizUtils.checkForQuizStart(activity, navigationItemAsset, navigationItemAsset.getResourceId());
                break;
            case "term":
            case "flashcard": {
                // The extra int is read as the study mode passed to the loader; when no flashcard
                // loads, nothing is shown.
                int studyMode = navigationItemAsset.getExtraInt();
                FlashcardAsset flashcard = AssetHelper.loadFlashcard(activity, navigationItemAsset.getResourceId(),
                        studyMode, false, false, false);
                if (flashcard != null) {
                    ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
                    flashcards.add(flashcard);
                    // The progress meter is sized to the list, 1 here, with the other counters at
                    // zero and the status unanswered; it reaches the pager as extra 0.
                    ProgressMeterData defaultProgressMeterData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, 0, 0, false,
                            FlashcardStatus.getInstance(activity).unanswered, null);
                    setFragment(activity, navigationItemAsset, flashcards, defaultProgressMeterData);
                }
                break;
            }
            case "flashcard_quickstart":
            case "flashcard_category": {
                // A resource id of 0 selects neither a category nor a type, so the method returns
                // without opening any screen.
                if (navigationItemAsset.getResourceId() == 0) {
                    break;
                }
                CategoryAsset categoryAsset = new CategoryAsset();
                // For quickstart, the resource id is a category type and the category id is 0. For
                // a category, the resource id is the category id and the type is 0. For example,
                // flashcard_category with resource id 12 gives id 12 and type 0.
                switch (navigationItemAsset.getNavigationDestination()) {
                    case "flashcard_quickstart":
                        categoryAsset.setId(0);
                        categoryAsset.setCategoryTypeId(navigationItemAsset.getResourceId());
                        break;
                    case "flashcard_category":
                        categoryAsset.setId(navigationItemAsset.getResourceId());
                        categoryAsset.setCategoryTypeId(0);
                        break;
                }
                Debug.v("categoryId: %d, categoryTypeId: %d", categoryAsset.getId(), categoryAsset.getCategoryTypeId());
                ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

                ArrayList<CategoryAsset> subcategories = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(),
                        categoryAsset.getId());
                // The chosen category is added to its own subcategories so its cards count as
                // well; quickstart has id 0, so nothing is added there.
                if (categoryAsset.getId() != 0) {
                    subcategories.add(categoryAsset);
                }

                PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseCategoryData(activity);
                for (CategoryAsset subcategory : subcategories) {
                    // A type of 0 accepts every subcategory; otherwise the types must match.
                    // Either way, only categories in the purchased set contribute cards. With
                    // quickstart type 3, only purchased subcategories of type 3 add cards.
                    if ((categoryAsset.getCategoryTypeId() == 0 || categoryAsset.getCategoryTypeId() == subcategory.getCategoryTypeId()) &&
                            data.purchasedCategoryIds.contains(subcategory.getId())) {
                        flashcards.addAll(AssetHelper.loadFlashcards(activity, subcategory.getId(), false));
                    }
                }

                // No cards, including the case where none of the matching categories is purchased,
                // leads to the upgrade screen instead.
                if (flashcards.size() > 0) {
                    if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItemAsset.getResourceId())) {
                        // The onboarding marker replaces the item's extra string and is only set
                        // when the category onboarding tour is enabled for this resource id.
                        navigationItemAsset.setExtraString("key_onboarding_flow");
                    }
                    // The randomized list, not the loaded order, is what the pager receives, and
                    // the meter is sized to it.
                    ArrayList<FlashcardAsset> randomizedFlashcards = Utils.randomizeFlashcards(activity, flashcards);
                    ProgressMeterData progressMeterData = new ProgressMeterData(activity, randomizedFlashcards.size(), 0, 0, 0, 0, 0, false,
                            FlashcardStatus.getInstance(activity).unanswered, null);
                    setFragment(activity, navigationItemAsset, randomizedFlashcards, progressMeterData);
                } else {
                    showUpgradeScreen(activity);
                }
                break;
            }
            case "mnemonic":
            // HomeSectionFlashcardCategoriesLoader opens a category's only mnemonic this way, with
            // the mnemonic's id as resource id.
            case "internal_mnemonic_viewpager": {
                // The mnemonic is loaded by the resource id turned into a string; when it is not
                // found, nothing is shown.
                MnemonicAsset mnemonic = AssetHelper.loadMnemonic(activity.getContentResolver(), String.valueOf(navigationItemAsset.getResourceId()));
                if (mnemonic != null) {
                    ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
                    mnemonics.add(mnemonic);
                    ProgressMeterData progressMeterData = new ProgressMeterData(activity, mnemonics.size(), 0, 0, 0, 0, 0, false,
                            FlashcardStatus.getInstance(activity).unanswered, null);
                    setFragment(activity, navigationItemAsset, mnemonics, progressMeterData);
                }
                break;
            }
            case "zendesk":
                // Opens the help center with the shared support configuration, then records the
                // tap.
                HelpCenterActivity.builder().show(activity, FragmentFactory.createZendeskConfig(activity));
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_help_center);
                break;
            case "zendesk_tickets":
                RequestListActivity.builder().show(activity, FragmentFactory.createZendeskConfig(activity));
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_tickets);
                break;
            case "topics":
            case "bookmarks":
            case "topic_categories":
            case "monographs":
            case "monograph_categories":
            case "monograph_category":
                // Search-style destinations open SearchActivity directly with no transition
                // options.
                startSearchTabActivity(activity, null, navigationItemAsset);
                break;
            case "attachment":
                // Attachments open in the media viewer; an attachment id that does not load shows
                // nothing.
                AttachmentAsset attachment = AssetHelper.loadAttachment(activity.getContentResolver(), navigationItemAsset.getResourceId());
                if (attachment != null) {
                    MediaHelper.startMediaAttachments(activity, attachment, null);
                }
                break;
            case "web_page_overlay":
                // Shows the page as a dialog on the activity's support fragment manager, so the
                // activity must be a FragmentActivity; the dialog is tagged with its class's
                // simple name.
                WebPageDialogFragment.newInstance(navigationItemAsset).show(((FragmentActivity) activity).getSupportFragmentManager(),
                        WebPageDialogFragment.class.getSimpleName());
                break;
            default:
                // Passes no assets, and the varargs become an empty extras array.
                setFragment(activity, navigationItemAsset, null);
                break;
        }
    }

    /**
     * Opens the upgrade flow with no purchase order and no source type or value.
     */
    public static void showUpgradeScreen(@NonNull Context context) {
        showUpgradeScreen(context, null, null);
    }

    /**
     * Wraps the bundle under KEY_INTENT_EXTRA and starts the class, for a result when the item
     * maps to a request code.
     */
    private static void startActivity(@NonNull Activity activity, @NonNull Bundle bundle, @Nullable NavigationItemAsset navigationItemAsset,
                                      @NonNull Class<?> clazz) {
        Debug.v();
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(KEY_INTENT_EXTRA, bundle);
        // Home hosts clear the existing task, so home becomes the root and Back cannot return to
        // screens opened earlier.
        if (clazz == HomeActivity.class || clazz == HomeWidgetActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        int requestCode = getRequestCode(navigationItemAsset);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens a deep-linked item. It first marks the item purchased when any stored navigation item
     * with the same destination and resource id is purchased. It then records source properties,
     * checks topics for existence and purchase, and finally routes the item through setFragment.
     */
    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(activity.getContentResolver(),
                navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseNavigationItemData(activity);
        // The first purchased match is enough; the loop stops there and never clears the flag.
        for (NavigationItemAsset item : navigationItemAssets) {
            if (data.purchasedNavigationItemIds.contains(item.getId())) {
                Debug.v("item is purchased");
                navigationItemAsset.setPurchased(true);
                break;
            }
        }
        // The resource id is stored as the source value for every deep link, before any
        // destination-specific source type is added.
        navigationItemAsset.getExtraBundle().putInt(activity.getString(R.string.property_source_value), navigationItemAsset.getResourceId());
        switch (navigationItemAsset.getNavigationDestination()) {
            case "purchase_order":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;
            case "upgrade_subscription":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
                break;
            case "upgrade":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
                break;
            // Topic links stop early in two cases: a missing topic shows a toast naming the id,
            // and an unpurchased topic opens the upgrade screen with the topic id as source value.
            // Only purchased topics go on to setFragment.
            case "topic":
                if (AssetHelper.loadTopicAsset(activity, navigationItemAsset.getResourceId()) != null) {
                    PurchaseOrderHelper.Data topicData = PurchaseOrderHelper.getPurchaseTopicData(activity);
                    if (!topicData.purchasedTopicIds.contains(navigationItemAsset.getResourceId())) {
                        FragmentFactory.showUpgradeScreen(activity, activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink),
                                String.valueOf(navigationItemAsset.getResourceId()));
                        return;
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.topic_id_doesnt_exist, navigationItemAsset.getResourceId()), Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
        setFragment(activity, navigationItemAsset);
    }

    /**
     * Starts the home host with the splash loader results and a navigation item taken from the
     * intent; the item falls back to internal_landing when the intent carries none.
     */
    public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent intent, @Nullable SplashLoaderResults splashLoaderResults) {
        Debug.v();
        Bundle bundle = new Bundle();
        bundle.putParcelable("args_splash_loader_results", splashLoaderResults);
        NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromIntent(intent);
        if (navigationItemAsset == null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_landing");
        } else {
            // The message id extra from the intent becomes the item's extra string, which is null
            // when the intent lacks it.
            navigationItemAsset.setExtraString(intent.getStringExtra("com.belmenia.sdk.MESSAGE_ID"));
            // The shortcut action is compared case-insensitively, and the event records the intent
            // data as a string, giving "null" when there is no data.
            if ("com.qualadex.cfp.shortcuts".equalsIgnoreCase(intent.getAction())) {
                Debug.v("Opening app shortcut");
                HashMap<String, String> properties = new HashMap<>();
                properties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
                Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, properties);
            }
        }
        bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        boolean isMasteryApp = App.getInstance(activity).isMasteryApp();
        Debug.v("isMasteryApp: %b", isMasteryApp);
        // Passing a null item gives request code 0, so home is started plainly, with the
        // task-clearing flags from startActivity.
        startActivity(activity, bundle, null, isMasteryApp ? HomeWidgetActivity.class : HomeActivity.class);
    }

    /**
     * Opens the account screen for a result under request code 78, with an item whose extra int is
     * fixed at 505 and whose destination and source come from the caller.
     */
    public static void startNewUserOnboardingForResults(@NonNull Activity activity, @NonNull String navigationDestination, @Nullable String destinationSource) {
        Bundle extraBundle = new Bundle();
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination(navigationDestination);
        navigationItem.setExtraSource(destinationSource);
        navigationItem.setExtraInt(505);
        extraBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
        Intent intent = new Intent(activity, UserAccountActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, extraBundle);
        activity.startActivityForResult(intent, 78);
    }

    /**
     * Starts SearchActivity with the given transition options; null options start it with no
     * options bundle.
     */
    public static void startSearchTabActivity(@NonNull Activity activity, @Nullable ActivityOptions options,
                                              @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        Bundle extraBundle = new Bundle();
        extraBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, extraBundle);
        activity.startActivity(intent, options != null ? options.toBundle() : null);
    }

    /**
     * Opens the account screen for a result under request code 71. The given intent's data URI and
     * extras are copied over first.
     */
    public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent data,
                                                          @Nullable String navigationDestination, int userAccountFragmentKey) {
        Debug.v();
        Bundle extras = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.setExtraInt(userAccountFragmentKey);
        navigationItemAsset.setExtraString(navigationDestination);
        extras.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        Intent intent = new Intent(activity, UserAccountActivity.class);
        intent.setData(data.getData());
        intent.putExtras(data);
        // Put after putExtras so this argument bundle replaces any extra of the same key copied
        // from data.
        intent.putExtra(KEY_INTENT_EXTRA, extras);
        activity.startActivityForResult(intent, 71);
    }

    /**
     * Forwards to the four-argument form without a purchase order.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable String sourceType, @Nullable String sourceValue) {
        showUpgradeScreen(context, null, sourceType, sourceValue);
    }

    /**
     * The context must be an Activity, since it is cast before routing. With no purchase order,
     * the resource id is 0 and the event properties stay empty. The event is tracked after
     * routing, including when setFragment sends a signed-out user to the account screen instead.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable PurchaseOrderAsset purchaseOrder,
                                         @Nullable String sourceType, @Nullable String sourceValue) {
        Debug.v(purchaseOrder);
        int id = 0;
        HashMap<String, String> properties = new HashMap<>();
        if (purchaseOrder != null) {
            id = purchaseOrder.getId();
            properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(id));
        }
        NavigationItemAsset upgradeNavigationItem = new NavigationItemAsset();
        upgradeNavigationItem.setNavigationDestination("upgrade");
        upgradeNavigationItem.setResourceId(id);
        upgradeNavigationItem.getExtraBundle().putString(context.getString(R.string.property_source_type), sourceType);
        upgradeNavigationItem.getExtraBundle().putString(context.getString(R.string.property_source_value), sourceValue);
        // The upgrade item goes through the two-argument setFragment, whose default case reaches
        // the four-argument form, the signed-in check and getNewActivityClass's upgrade branch.
        setFragment((Activity) context, upgradeNavigationItem);
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, properties);
    }

    /**
     * Builds the fragment for the item with getFragment and commits it into the activity's
     * container; the activity must be a FragmentActivity.
     */
    private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), getFragment(activity, navigationItemAsset));
    }

    /**
     * Does nothing when the activity or the item is null, or when no target class is found.
     */
    public static void setFragment(@Nullable Activity activity, @Nullable NavigationItemAsset navigationItemAsset,
                                   @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras) {
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItemAsset);
        if (activity != null && navigationItemAsset != null) {
            if ("upgrade".equals(navigationItemAsset.getNavigationDestination())) {
                // A receipt is the signed-in user's, so a person with no signed-in user gets the
                // account screens instead (the profile's ways to sign in or sign up).
                UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
                if (user == null || user.getAuthenticationToken() == null) {
                    // A key of 0 is the value getFragment's user_account branch replaces with 106.
                    startUserAccountActivityForResults(activity, new Intent(), null, 0);
                    return;
                }
            }
            Class<?> targetClass = getNewActivityClass(activity, navigationItemAsset, assets);
            Debug.v("class: %s, target: %s", activity.getClass(), targetClass);
            if (targetClass != null) {
                // A new activity is started when the current one is a ViewPagerActivity, when its
                // class differs from the target, or when the item needs a request code and the
                // current activity was not started for a result. Otherwise the fragment replaces
                // the current one in place. For example, cross_sells resolves to ViewActivity:
                // from a ViewActivity it is committed in place, and from HomeActivity a
                // ViewActivity is started.
                if (activity instanceof ViewPagerActivity || activity.getClass() != targetClass || (getRequestCode(navigationItemAsset) != 0 && activity.getCallingActivity() == null)) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
                    bundle.putParcelableArrayList(KEY_ASSETS, assets);
                    if (extras != null) {
                        // Each extra is stored under KEY_EXTRAS plus its position, so a progress
                        // meter passed first is read back as "key_extras0".
                        for (int i = 0, size = extras.length; i < size; i++) {
                            bundle.putParcelable(KEY_EXTRAS + i, extras[i]);
                        }
                    }
                    startActivity(activity, bundle, navigationItemAsset, targetClass);
                } else
                    commitFragment(activity, navigationItemAsset);
            }
        }
    }
}
