/*
 * Shows a scrollable list of categories, where each row is either a section title or a category
 * with a status line, a lock and, for flashcard and terminology destinations, a progress meter.
 * setCategoryInfo supplies the rows. getItemViewType picks a layout for each row, and the holders'
 * bind calls setupView, which branches on the navigation destination to fill in the status text.
 * Tapping a row does one of four things: opens its subcategories, starts content for the purchased
 * categories gathered by the recursive getCategoriesToStart pair, shows a snackbar when the status
 * is zero, or opens the upgrade screen. The constructor fixes the display names and the filter
 * style. Progress values are cached per position so that later draws animate from the previous
 * state.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One shared CategoryInfoHolder drives this adapter: its categoryInfoList gives the item count,
 * the view type of each position and the data each holder binds. Entries that are
 * CategoriesSection become section rows; everything else is a category row.
 */
public class CategoriesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type values matched in onCreateViewHolder. getItemViewType returns only
     * the section and item values.
     */
    private static final int TYPE_CATEGORY_SECTION = 1;
    private static final int TYPE_CATEGORY_ITEM = 0;
    static final int TYPE_HEADER = 2;
    static final int TYPE_MNEMONIC_ITEM = 3;

    /**
     * Besides being used as a Context, this is cast to Activity in the start methods and to
     * BaseActivity in the row click handler. The context passed to the constructor therefore has
     * to be such an activity for navigation and the snackbar to work.
     */
    Context mContext;
    LayoutInflater mLayoutInflater;

    /**
     * Used to commit the subcategory and mnemonic-list fragments. Other navigation goes through
     * FragmentFactory.setFragment with the activity instead.
     */
    private FragmentManager mFragmentManager;

    /**
     * The destination string of this asset decides how rows are drawn, what a tap starts and which
     * analytics event fires. startMnemonics and startWebPages write its extra string before
     * passing it on, so the value persists on this shared object.
     */
    NavigationItemAsset mNavigationItemAsset;

    /**
     * These are set once by setupNames and passed to Utils.getStatusText for every category row,
     * so all rows use the same noun.
     */
    String mNameSingular;
    String mNamePlural;

    /**
     * The filter's state chooses which counts the question rows show and which flashcards
     * loadFlashcards fetches.
     */
    FilterState mFilterState;

    /**
     * This is only read from ApptimizeHelper for flashcard destinations and stays false otherwise.
     * When true, the progress bar shows correct and incorrect segments and the empty-category
     * snackbar uses the correct/incorrect message; otherwise both use the red/yellow/green
     * breakdown.
     */
    boolean mShowSimpleFilters;

    /**
     * Replaced wholesale by setCategoryInfo. Binding and click handlers always read the current
     * instance, never a copy.
     */
    CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();

    // Last progress values drawn for each position
    private SparseArray<int[]> mProgressCounts = new SparseArray<>();

    /**
     * Both the simple-filters flag and the display names are resolved here and stay fixed for the
     * adapter's life. setupNames is called last because its fallback reads mNavigationItemAsset
     * and mContext, which must already be assigned.
     */
    public CategoriesItemAdapter(@NonNull Context context,
                                 @NonNull FragmentManager fragmentManager,
                                 @NonNull NavigationItemAsset navigationItemAsset,
                                 FilterState filterState) {
        Debug.v();
        mContext = context;
        mFragmentManager = fragmentManager;
        mLayoutInflater = LayoutInflater.from(mContext);

        mNavigationItemAsset = navigationItemAsset;
        mFilterState = filterState;
        if (NavigationDestination.isFlashcard(navigationItemAsset.getNavigationDestination())) {
            mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        }
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);

        // The navigation item's resource id is used as the category type id when the type's
        // display names are loaded.
        setupNames(context, navigationItemAsset.getResourceId());
    }

    /**
     * Draws in two steps. First the bar is reset to the values last drawn for this position,
     * without animation, or cleared if the position has none. Then it animates to the new values.
     * Because RecyclerView reuses row views, the bar may still hold another row's segments, and
     * the reset makes the animation start from this row's own last state. For example, a row last
     * drawn as 3,1,2 and now bound with 4,1,1 jumps to 3,1,2 and then animates to 4,1,1.
     */
    private void fillBar(@NonNull ProgressMeter progressBar, int position, int total,
                         int correct, int notsureever, int incorrect) {
        // The cache is keyed by list position, not by category id, so a different category landing
        // at the same position starts from that position's old values.
        int[] oldValues = mProgressCounts.get(position);
        if (oldValues == null) {
            // No previously set values, so just clear the bar
            progressBar.clearProgressBar();
        } else {
            // Values previously set, so turn off old bars without animating
            progressBar.updateProgressBar(false, total, oldValues[0], oldValues[1], oldValues[2]);
        }
        // Animate new values
        progressBar.updateProgressBar(true, total, correct, notsureever, incorrect);
        // Remember the values for the next update of this position
        int[] newValues = new int[] { correct, notsureever, incorrect };
        // The stored order matches the three count arguments of updateProgressBar, so the next
        // call can replay them as oldValues[0..2].
        mProgressCounts.put(position, newValues);
    }

    /**
     * Load the flashcards for a list of categories.
     *
     * @param selectedCategories    List of selected categories.
     * @param flashcards            List the loaded flashcards are added to.
     */
    private void loadFlashcards(@NonNull ArrayList<CategoryAsset> selectedCategories,
                                @NonNull ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        // Lists over 70 are split recursively: the tail from index 70 on is loaded first, then
        // this call handles the first 70. For 150 categories, the recursive call on 80 loads
        // indexes 140–149 and then 70–139, and this call then loads 0–69, so flashcards are
        // appended tail first.
        int size = selectedCategories.size();
        if (size > 70) {
            // Load the categories in chunks of at most 70
            loadFlashcards(new ArrayList<>(selectedCategories.subList(70, size)), flashcards);
            selectedCategories = new ArrayList<>(selectedCategories.subList(0, 70));
            size = selectedCategories.size();
        }
        // Create a string of all selected category ids
        StringBuilder stringBuilder = new StringBuilder();
        // This builds a selection such as "categories.id IN(3,7,9)" from the category ids,
        // comma-separated with no trailing comma.
        stringBuilder.append("categories.id").append(" IN(");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(selectedCategories.get(i).getId());
        }
        String categorySelection = stringBuilder.append(")").toString();
        Debug.v("categorySelection: %s", categorySelection);

        // Each filter state calls a different AssetHelper loader with the same selection. ALL and
        // the three colour states go by a FlashcardStatus value, CORRECT and INCORRECT by the
        // correct flag, and SAVED goes through the content resolver. A state not listed here adds
        // nothing.
        switch (mFilterState.state) {
            case ALL:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, categorySelection, 0, FlashcardStatus.getInstance(mContext).unanswered, true));
                break;
            case CORRECT:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(mContext, categorySelection, 0, true));
                break;
            case INCORRECT:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(mContext, categorySelection, 0, false));
                break;
            case GREEN:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, categorySelection, 0, FlashcardStatus.getInstance(mContext).green, false));
                break;
            case YELLOW:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, categorySelection, 0, FlashcardStatus.getInstance(mContext).yellow, false));
                break;
            case RED:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, categorySelection, 0, FlashcardStatus.getInstance(mContext).red, false));
                break;
            case SAVED:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(mContext.getContentResolver(), categorySelection, 0));
                break;
        }
    }

    /**
     * Used for destinations other than flashcards, terminology and quizzes. The status line passes
     * the purchased unanswered count first and the total unanswered count second, the same order
     * the other setup methods use.
     */
    private void setupAsDefault(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo,
                                int position) {
        Debug.v(position);

        // This screen does not have a progress meter
        holder.progressBar.setVisibility(View.GONE);

        // Status text with the available and total counts
        holder.categoryStatus.setText(Utils.getStatusText(
                mContext,
                mNameSingular, mNamePlural,
                categoryInfo.unansweredPurchased,
                categoryInfo.unansweredTotal));
    }

    /**
     * Each filter state picks the count to show and the matching purchased count, then sets only
     * the bar segments that belong to that state. ALL and SAVED fill every segment, each
     * single-state filter fills just its own, and the default case leaves all segments at zero.
     */
    private void setupAsQuestions(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo,
                                  int position) {
        Debug.v("state: %s, position: %d, categoryInfo: %s", mFilterState.state, position, categoryInfo);

        int resNeeded;
        int resTotal;
        int resIncorrect = 0;
        int resCorrect = 0;
        int resRed = 0;
        int resYellow = 0;
        int resGreen = 0;
        switch (mFilterState.state) {
            case ALL:
                resNeeded = categoryInfo.unansweredTotal;
                resTotal = categoryInfo.unansweredPurchased;
                resIncorrect = categoryInfo.incorrect;
                resCorrect = categoryInfo.correct;
                resRed = categoryInfo.red;
                resYellow = categoryInfo.yellow;
                resGreen = categoryInfo.green;
                break;
            case CORRECT:
                resNeeded = categoryInfo.correct;
                resTotal = categoryInfo.correctPurchased;
                resCorrect = resNeeded;
                break;
            case INCORRECT:
                resNeeded = categoryInfo.incorrect;
                resTotal = categoryInfo.incorrectPurchased;
                resIncorrect = resNeeded;
                break;
            case GREEN:
                resNeeded = categoryInfo.green;
                resTotal = categoryInfo.greenPurchased;
                resGreen = resNeeded;
                break;
            case YELLOW:
                resNeeded = categoryInfo.yellow;
                resTotal = categoryInfo.yellowPurchased;
                resYellow = resNeeded;
                break;
            case RED:
                resNeeded = categoryInfo.red;
                resTotal = categoryInfo.redPurchased;
                resRed = resNeeded;
                break;
            case SAVED:
                resNeeded = categoryInfo.saved;
                resTotal = categoryInfo.savedPurchased;
                resIncorrect = categoryInfo.savedIncorrect;
                resCorrect = categoryInfo.savedCorrect;
                resRed = categoryInfo.savedRed;
                resYellow = categoryInfo.savedYellow;
                resGreen = categoryInfo.savedGreen;
                break;
            default:
                resNeeded = categoryInfo.unansweredTotal;
                resTotal = categoryInfo.unansweredPurchased;
                break;
        }

        final String statusText;
        // Determine what text to use
        statusText = Utils.getStatusText(mContext, mNameSingular, mNamePlural, resTotal, resNeeded);
        holder.categoryStatus.setText(statusText);

        // Total amount of all cards
        if (mShowSimpleFilters) {
            // The bar's total always comes from the overall counts, never the saved ones, so in
            // SAVED state the saved segments are measured against the whole category. For example,
            // with 10 unanswered, 3 incorrect and 5 correct, the total is 18. ALL then draws
            // segments 3,0,5, while CORRECT draws 0,0,5 against the same 18.
            int total = categoryInfo.unansweredTotal + categoryInfo.incorrect + categoryInfo.correct;
            // The incorrect count goes into fillBar's first count slot, the correct count into the
            // third, and the middle slot is always 0 with simple filters.
            fillBar(holder.progressBar, position, total, resIncorrect, 0, resCorrect);
        } else {
            // The colour breakdown uses red, yellow and green in fillBar's three slots, against
            // unanswered plus all three colours. For example, 10 unanswered, 2 red, 4 yellow and 6
            // green give a total of 22.
            int total = categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
            fillBar(holder.progressBar, position, total, resRed, resYellow, resGreen);
        }
    }

    private void setupAsQuiz(@NonNull CategoryItemHolder holder,
                             @NonNull CategoryInfo categoryInfo, int position) {
        Debug.v("position: %d, info: %s", position, categoryInfo);

        // This screen does not have a progress meter
        holder.progressBar.setVisibility(View.GONE);

        // Totals for quizzes.  Total is number of quizzes.  Available is number entitled to.
        int total = categoryInfo.quizTotal;
        int available = categoryInfo.quizFreeTotal;
        Debug.v("total: %d, available: %d", total, available);

        // A single quiz with no subcategories shows that quiz's own state; any other case shows
        // the available/total quiz count. For example, 4 unanswered, 2 incorrect and 6 correct
        // give 12 answers and 6 correct for the quiz status text.
        if (total == 1 && categoryInfo.subcategoryInfos.size() == 0) {
            // We have exactly one.  Show the status.
            int stateStatusId = categoryInfo.category_state_status_id;
            int stateNumber = categoryInfo.category_state_number;
            // The answer count is the sum of unanswered, incorrect and correct. It is passed to
            // the quiz status text together with the correct count and the time spent.
            int answers = categoryInfo.unansweredTotal + categoryInfo.incorrect + categoryInfo.correct;
            int correct = categoryInfo.correct;
            long timeSpent = categoryInfo.time;
            String quizStatusText = QuizUtils.getQuizStatusText(mContext, stateStatusId, stateNumber,
                    answers, correct, timeSpent);
            holder.categoryStatus.setText(quizStatusText);
        } else {
            // We either have more than one quiz or a category that has subcategories, so
            // show how many quizzes are available.
            final String statusText = Utils.getStatusText(
                    mContext, mNameSingular, mNamePlural, available, total);
            holder.categoryStatus.setText(statusText);
        }
    }

    /**
     * Visibility is set in both branches because row views are reused, so a locked row's lock must
     * not stay visible on a purchased row. Tapping the lock opens the same upgrade screen as
     * tapping the locked row itself.
     */
    private void setupCategoryLock(@NonNull CategoryItemHolder holder,
                                   @NonNull CategoryInfo categoryInfo){
        if (categoryInfo.isPurchased()) {
            holder.lock.setVisibility(View.GONE);
        } else {
            holder.lock.setVisibility(View.VISIBLE);
            holder.lock.setOnClickListener(v -> {
                final String sourcePurchaseLocked = mContext.getString(R.string.property_upgrade_screen_source_locked_category);
                final String categoryId = String.valueOf(categoryInfo.getId());
                FragmentFactory.showUpgradeScreen(mContext, categoryInfo.getPurchaseOrder(), sourcePurchaseLocked, categoryId);
            });
        }
    }

    private void setupNames(@NonNull Context context, int categoryTypeId) {
        Debug.v();

        // If the type cannot be loaded, the names stay as they were and the fallback below fills
        // them in.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeId);
        if (categoryTypeAsset != null) {
            mNameSingular = categoryTypeAsset.getDisplayNameSingular();
            mNamePlural = categoryTypeAsset.getDisplayNamePlural();
        }
        // If either name is empty or null, both names are replaced together, so a type with a
        // singular name but no plural still gets a matching default pair.
        if (TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural)) {
            // Fall back to default names based on the destination
            final String destination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);
            } else if (NavigationDestination.isFlashcard(destination)
                    || NavigationDestination.isTerminology(destination)) {
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);
            } else if (NavigationDestination.isMnemonic(destination)) {
                mNameSingular = mContext.getString(R.string.mnemonic);
                mNamePlural = mContext.getString(R.string.mnemonics);
            } else if (NavigationDestination.isLearningModule(destination)) {
                mNameSingular = mContext.getString(R.string.learning_module);
                mNamePlural = mContext.getString(R.string.learning_modules);
            } else {
                mNameSingular = mContext.getString(R.string.item);
                mNamePlural = mContext.getString(R.string.items);
            }
        }

        Debug.v("CategoryType NameSingular: %s, NamePlural: %s", mNameSingular, mNamePlural);
    }

    /**
     * The status text and progress meter vary by destination, but the lock is set up for every row
     * whatever the destination.
     */
    private void setupView(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo, int position) {
        Debug.v();
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination) || NavigationDestination.isTerminology(navigationDestination)) {
            setupAsQuestions(holder, categoryInfo, position);
        } else if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination)) {
            setupAsQuiz(holder, categoryInfo, position);
        } else {
            setupAsDefault(holder, categoryInfo, position);
        }

        setupCategoryLock(holder, categoryInfo);
    }

    private void startAttachments(@NonNull ArrayList<CategoryAsset> selectedCategories) {
        Debug.v();

        // A new asset is built rather than reusing mNavigationItemAsset, so the attachments screen
        // receives only the selected category ids as extra ints.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("attachments");
        int categorySize = selectedCategories.size();
        int[] categoryIds = new int[categorySize];
        for (int i = 0; i < categorySize; i++) {
            categoryIds[i] = selectedCategories.get(i).getId();
        }
        navigationItemAsset.setExtraInts(categoryIds);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Receives the categories gathered by getCategoriesToStart when a purchased row is tapped. A
     * destination that matches none of these branches starts nothing.
     */
    void startContent(@NonNull ArrayList<CategoryAsset> selectedCategories, @NonNull CategoryInfo categoryInfo) {
        Debug.v();

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination) || NavigationDestination.isTerminology(navigationDestination)) {
            startFlashcards(selectedCategories, categoryInfo);
        } else if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination)) {
            startQuiz(selectedCategories);
        } else if (NavigationDestination.isMnemonic(navigationDestination)) {
            startMnemonics(selectedCategories);
        } else if (NavigationDestination.isWebPage(navigationDestination)) {
            startWebPages(selectedCategories);
        } else if (NavigationDestination.isAttachment(navigationDestination)) {
            startAttachments(selectedCategories);
        } else if (NavigationDestination.isLearningModule(navigationDestination)) {
            startLearningModules(selectedCategories);
        }
    }

    private void startFlashcards(@NonNull ArrayList<CategoryAsset> selectedCategories,
                                 @NonNull CategoryInfo categoryInfo) {
        Debug.v("filter: %s, categories: %s, categoryInfo: %s", mFilterState.state, selectedCategories.size(), categoryInfo);

        // An empty selection returns before any loading or navigation.
        if (selectedCategories.size() == 0) {
            Debug.v("No categories selected");
            return;
        }

        // Load flashcards for the selected categories
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

        // Depending on the state we need different number in our progress meter
        int total = FlashcardStatus.getInstance(mContext).unanswered;
        int incorrect = 0;
        int correct = 0;
        int green = 0;
        int yellow = 0;
        int red = 0;
        boolean countAll = false;
        Boolean correctFilter = null;
        // countAll is true only for ALL, and correctFilter is true for CORRECT, false for
        // INCORRECT and null for every other state. Only the counts relevant to the chosen filter
        // are copied from the tapped row's info.
        switch (mFilterState.state) {
            case ALL:
                countAll = true;
                incorrect = categoryInfo.incorrect;
                correct = categoryInfo.correct;
                green = categoryInfo.green;
                yellow = categoryInfo.yellow;
                red = categoryInfo.red;
                break;
            case CORRECT:
                correctFilter = true;
                correct = categoryInfo.correct;
                break;
            case INCORRECT:
                correctFilter = false;
                incorrect = categoryInfo.incorrect;
                break;
            case GREEN:
                total = FlashcardStatus.getInstance(mContext).green;
                green = categoryInfo.green;
                break;
            case YELLOW:
                total = FlashcardStatus.getInstance(mContext).yellow;
                yellow = categoryInfo.yellow;
                break;
            case RED:
                total = FlashcardStatus.getInstance(mContext).red;
                red = categoryInfo.red;
                break;
            case SAVED:
                incorrect = categoryInfo.savedIncorrect;
                correct = categoryInfo.savedCorrect;
                green = categoryInfo.savedGreen;
                yellow = categoryInfo.savedYellow;
                red = categoryInfo.savedRed;
                break;
        }

        // Loading uses the same filter state as the counts above, so the loaded cards and the
        // meter numbers describe the same subset.
        loadFlashcards(selectedCategories, flashcards);

        Debug.v("incorrect: %d, correct: %d", incorrect, correct);

        flashcards = Utils.randomizeFlashcards(mContext, flashcards);
        // The card count is taken after randomizing, so it reflects whatever list
        // Utils.randomizeFlashcards returns.
        int cards = flashcards.size();

        // Progress meter data for the pager
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                cards, incorrect, correct, green, yellow, red, countAll, total, correctFilter);
        Debug.v("cards: %d, progressMeterData: %s", cards, progressMeterData);

        Debug.v("Starting viewpager");
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, flashcards, progressMeterData);
    }

    private void startLearningModules(@NonNull ArrayList<CategoryAsset> selectedCategories) {
        Debug.v();

        ContentResolver resolver = mContext.getContentResolver();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

        // If there is only one learning module for this category, then go directly to that
        // learning module
        if (selectedCategories.size() == 1) {
            ArrayList<LearningModuleAsset> learningModules = AssetHelper.loadLearningModuleAssets(
                    resolver, 0, new int[] { selectedCategories.get(0).getId() });
            if (learningModules.size() == 1) {
                navigationItemAsset.setNavigationDestination("learning_module");
                navigationItemAsset.setResourceId(learningModules.get(0).getId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                return;
            }
        }

        // Default to bundled learning modules call for all categories selected by user
        int categorySize = selectedCategories.size();
        int[] categoryIds = new int[categorySize];
        for (int i = 0; i < categorySize; i++) {
            categoryIds[i] = selectedCategories.get(i).getId();
        }
        navigationItemAsset.setNavigationDestination("learning_modules");
        navigationItemAsset.setExtraInts(categoryIds);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void startMnemonics(@NonNull ArrayList<CategoryAsset> selectedCategories) {
        Debug.v();

        // Load mnemonics for the selected categories
        ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
        // The first selected category's name titles the screen; names of later categories are
        // ignored.
        String categoryName = null;
        for (CategoryAsset category : selectedCategories) {
            if (categoryName == null) {
                categoryName = category.getName();
            }
            ContentResolver contentResolver = mContext.getContentResolver();
            mnemonics.addAll(AssetHelper.loadMnemonics(contentResolver, String.valueOf(category.getId())));
        }
        Debug.v("Total mnemonics: %d", mnemonics.size());
        // Exactly one mnemonic opens the pager straight away. Zero or several mnemonics open the
        // list fragment, with the loaded list placed in its arguments under "args_mnemonic_list".
        if (mnemonics.size() == 1) {
            // Set the categoryName into the navigationItem
            mNavigationItemAsset.setExtraString(categoryName);
            startMnemonicPager(mnemonics, mnemonics.get(0));
        } else {
            Fragment fragment = CategoriesMnemonicsFragment.newInstance(mNavigationItemAsset, categoryName, true, false);
            fragment.getArguments().putParcelableArrayList("args_mnemonic_list", mnemonics);
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    void startMnemonicPager(@NonNull ArrayList<MnemonicAsset> mnemonics, MnemonicAsset mnemonic) {
        // Create the progress meter.  This is just a progress index for the questions.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mnemonics.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);

        // Initialize the progress meter to the correct position
        progressMeterData.setIndex(mnemonics.indexOf(mnemonic));

        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, mnemonics, progressMeterData);
    }

    private void startQuiz(@NonNull ArrayList<CategoryAsset> selectedCategories) {
        Debug.v();
        // A quiz starts only when exactly one category is selected; none or several do nothing
        // here.
        if (selectedCategories.size() == 1) {
            CategoryAsset category = selectedCategories.get(0);

            // Build a navigation item for the selected quiz category
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setName(category.getName());
            navigationItemAsset.setResourceId(category.getId());

            QuizUtils.checkForQuizStart(mContext, navigationItemAsset, category.getId());
        }
    }

    private void startSubcategoryInstance(@NonNull CategoryInfo categoryInfo) {
        Debug.v();
        Fragment fragment;
        String destination = mNavigationItemAsset.getNavigationDestination();
        Debug.v(destination);

        // This copies the current navigation item and points it at the tapped category through the
        // extra int and name, leaving mNavigationItemAsset itself unchanged.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraInt(categoryInfo.getId());
        navigationItemAsset.setName(categoryInfo.getName());

        // Question and quiz destinations get a header fragment that carries the current filter
        // state. The learning-module destination passes true to CategoriesFragment, while web
        // pages and attachments pass false.
        if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination) ||
                NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            fragment = CategoriesHeaderFragment.newInstance(navigationItemAsset,
                    mFilterState, categoryInfo.getName(), false);
        } else if (NavigationDestination.isMnemonic(destination)) {
            fragment = CategoriesMnemonicsFragment.newInstance(navigationItemAsset,
                    categoryInfo.getName(), false, false);
        } else if (NavigationDestination.isWebPage(destination) || NavigationDestination.isAttachment(destination)) {
            fragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(), false);
        } else if (NavigationDestination.isLearningModule(destination)) {
            fragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(), true);
        } else {
            fragment = null;
        }

        FragmentFactory.commitFragment(mFragmentManager, fragment);
    }

    private void startWebPages(@NonNull ArrayList<CategoryAsset> selectedCategories) {
        Debug.v();

        // Load webpages for the selected categories
        ArrayList webPages = new ArrayList<>();
        for (CategoryAsset category : selectedCategories) {
            ContentResolver contentResolver = mContext.getContentResolver();
            webPages.addAll(AssetHelper.loadWebPages(contentResolver, String.valueOf(category.getId())));
        }
        Debug.v("Total web pages: %s", webPages.size());

        // Name the webpage group after the first selected category
        if (selectedCategories.size() > 0) {
            mNavigationItemAsset.setExtraString(selectedCategories.get(0).getName());
        }

        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, webPages);
    }

    private void trackViewedCategoryEvent(@NonNull CategoryInfo categoryInfo) {
        final String destination = mNavigationItemAsset.getNavigationDestination();

        // Determine event id depending on the type of categories were viewing
        int eventId = 0;
        // Only flashcard, terminology and mnemonic destinations map to an event; every other
        // destination leaves eventId at 0 and nothing is tracked.
        if (NavigationDestination.isFlashcard(destination)) {
            eventId = R.string.event_viewed_question_category;
        } else if (NavigationDestination.isTerminology(destination)) {
            eventId = R.string.event_viewed_terminology_category;
        } else if (NavigationDestination.isMnemonic(destination)) {
            eventId = R.string.event_viewed_mnemonic_category;
        }

        // 0 event ids are invalid so check for one before making events
        if (eventId > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryInfo.getId()));
            // String.valueOf turns a null name into the text "null" instead of failing.
            params.put(mContext.getString(R.string.property_category_name), String.valueOf(categoryInfo.getName()));
            Analytics.getInstance().trackEvent(eventId, params);
        }
    }

    /**
     * This works together with the single-info overload below. Each purchased entry contributes
     * itself plus its purchased descendants, while an unpurchased entry is skipped together with
     * all its subcategories, even purchased ones. For example, a parent P with purchased child A
     * and locked child B yields [P, A, and A's purchased subcategories].
     */
    ArrayList<CategoryAsset> getCategoriesToStart(@NonNull ArrayList<CategoryInfo> categoryInfoList) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();
        // Collect the categories of every purchased entry
        for (CategoryInfo categoryInfo : categoryInfoList) {
            if (categoryInfo.isPurchased()) {
                categories.addAll(getCategoriesToStart(categoryInfo));
            }
        }
        return categories;
    }

    @Override
    public int getItemCount() {
        return mCategoryInfoHolder.categoryInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index categoryInfoList directly here, matching bind because hasHeader()
        // returns false in this class.
        if (mCategoryInfoHolder.categoryInfoList.get(position) instanceof CategoriesSection)
            return TYPE_CATEGORY_SECTION;
        return TYPE_CATEGORY_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CATEGORY_ITEM:
                return new CategoriesItemAdapter.CategoryItemHolder(mLayoutInflater.inflate(R.layout.category_row, parent, false));
            case TYPE_CATEGORY_SECTION:
                return new CategoriesItemAdapter.CategorySectionHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
            default:
                return null;
        }
    }

    public void setCategoryInfo(CategoryInfoHolder data) {
        mCategoryInfoHolder = data;

        // The whole list is redrawn. mProgressCounts is not reset, so rebound rows animate from
        // the values previously drawn at their positions.
        notifyDataSetChanged();
    }

    boolean hasHeader() {
        // bind subtracts one from the adapter position only when this returns true, so with false,
        // adapter positions map straight onto categoryInfoList.
        return false;
    }

    private ArrayList<CategoryAsset> getCategoriesToStart(@NonNull CategoryInfo parentCategoryInfo) {
        // Get the categories that should be included in the content loads
        ArrayList<CategoryAsset> assets = new ArrayList<>();

        // Add this parent category if purchased/subscribed
        if (parentCategoryInfo.isPurchased()) {
            assets.add(parentCategoryInfo);
        }

        // Add the purchased subcategories
        assets.addAll(getCategoriesToStart(parentCategoryInfo.subcategoryInfos));

        return assets;
    }

    /**
     * The row's views are looked up once in the constructor and reused on every bind.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView categoryTitle;
        TextView categoryStatus;
        ImageView lock;
        ProgressMeter progressBar;

        CategoryItemHolder(View itemView) {
            super(itemView);

            categoryTitle = itemView.findViewById(R.id.category);
            categoryStatus = itemView.findViewById(R.id.status);
            lock = itemView.findViewById(R.id.btn_lock);
            progressBar = itemView.findViewById(R.id.bar);
        }

        public void bind() {
            int position = getAdapterPosition() - (hasHeader() ? 1 : 0);

            CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);
            // Parent-category rows get the localized "all" string and a space prepended to their
            // name. The combined text serves as both the title and the accessibility description.
            final String prefix = categoryInfo instanceof ParentCategoryInfo ? mContext.getString(R.string.all) + " " : "";
            final String name = categoryInfo.getName();
            final String contentDescription = prefix + name;
            Debug.v("title: %s", contentDescription);

            // Set up the view according to the active category type
            setupView(this, categoryInfo, position);

            itemView.setContentDescription(contentDescription);

            // Set up other misc stuff
            categoryTitle.setText(contentDescription);
            categoryTitle.setContentDescription(contentDescription);

            // The lock gets a description only when a purchase order exists.
            if (categoryInfo.getPurchaseOrder() != null)
                lock.setContentDescription(categoryInfo.getPurchaseOrder().getName());

            itemView.setOnClickListener(v -> {
                Debug.v();
                // The subcategory branch is checked first. A row with subcategories opens them
                // even if it is locked, unless it is a ParentCategoryInfo, which instead starts
                // content for itself and its purchased subcategories.
                if (!(categoryInfo instanceof ParentCategoryInfo) && categoryInfo.subcategoryInfos.size() != 0) {
                    // Open the list of subcategories
                    startSubcategoryInstance(categoryInfo);
                } else if (categoryInfo.isPurchased()) {
                    // This decides from the status text already drawn by setupView: if it begins
                    // with the character 0, a snackbar explains that the category has nothing to
                    // start instead of starting content. The message matches the filter style
                    // chosen by mShowSimpleFilters.
                    if (categoryStatus.getText().toString().startsWith("0")) {
                        CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
                        if (coordinatorLayout != null) {
                            Snackbar.make(coordinatorLayout,
                                    mContext.getString(mShowSimpleFilters ?
                                            R.string.must_select_category_correct_incorrect :
                                            R.string.must_select_category_know_somewhatknow_dontknow),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // Content starts for this category plus its purchased descendants, with
                        // this row's info supplying the flashcard meter counts.
                        startContent(getCategoriesToStart(categoryInfo), categoryInfo);
                    }
                } else {
                    // Locked category, so offer the upgrade screen
                    final String sourcePurchaseLocked = mContext.getString(R.string.property_upgrade_screen_source_locked_category);
                    final String categoryId = String.valueOf(categoryInfo.getId());
                    FragmentFactory.showUpgradeScreen(mContext, categoryInfo.getPurchaseOrder(), sourcePurchaseLocked, categoryId);
                }

                // The view event is tracked after whichever branch ran, including locked and empty
                // rows.
                trackViewedCategoryEvent(categoryInfo);
            });
        }
    }

    private class CategorySectionHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView sectionName;

        CategorySectionHolder(View itemView) {
            super(itemView);

            // Section rows are disabled, so they act only as titles within the list.
            itemView.setEnabled(false);

            sectionName = itemView.findViewById(R.id.section);
        }

        public void bind() {
            int position = getAdapterPosition() - (hasHeader() ? 1 : 0);
            // The cast is valid because getItemViewType assigns this holder type only to
            // CategoriesSection entries.
            final String contentDescription = ((CategoriesSection) mCategoryInfoHolder.categoryInfoList.get(position)).title;

            itemView.setContentDescription(contentDescription);

            sectionName.setText(contentDescription);
            sectionName.setContentDescription(contentDescription);
        }
    }

}
