/*
 * Review screen for three cases, chosen by the navigation destination string: a quiz review, a
 * custom quiz review and a user certification review. onCreateView inflates one of two ViewStub
 * headers to match. onActivityCreated starts the matching loaders, and onLoadFinished stores their
 * results in mCategoryInfoHolder and mFlashcards before calling updateView. updateView passes the
 * flashcards to the ReviewAdapter and then fills either the quiz title and performance section or
 * the animated certification header.
 */
package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewFragment extends BaseProgressFragment {

    // from arguments
    public static final String ARGS_CATEGORY_ID       = "args_category_id";

    // loader ids
    public    static final int LOADER_CATEGORY            = 101;
    /**
     * Only these three loader ids are handled here; onCreateLoader and onLoadFinished pass any
     * other id to the base class.
     */
    public    static final int LOADER_FLASHCARDS          = 102;
    public    static final int LOADER_CUSTOM_QUIZ_REVIEW  = 103;

    // widgets
    private TextView mCertificationProgress;
    /**
     * These two labels are assigned only when the quiz_review stub is inflated, so they stay null
     * in a certification review.
     */
    private TextView mQuizCategory;
    private TextView mQuizTitle;

    // data
    private ReviewAdapter mAdapter;

    // query data
    private int mCategoryId;
    /**
     * Replaced by each flashcard or custom-review load; in a certification review it holds only
     * questions that were answered.
     */
    private ArrayList<FlashcardAsset> mFlashcards;

    /**
     * Follows parent ids up the tree by recursion until it reaches a category with parent id 0, or
     * a parent that cannot be loaded. Example: C has parent B, B has parent A, and A has parent 0,
     * so the result is A. If loading B returned null, the result would be C itself. Each step is a
     * query through the content resolver.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset categoryAsset) {
        CategoryAsset result = categoryAsset;

        // get parent category id (or an invalid value if there's no parent)
        int parentCategoryId = result.getParentCategoryId();
        // A parent id of 0 means there is no parent.
        if (parentCategoryId != 0) {
            CategoryAsset parentCategoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), parentCategoryId, false, false);
            if (parentCategoryAsset != null) {
                result = getRootCategory(parentCategoryAsset);
            }
        }

        return result;
    }

    /**
     * @param navigationItemAsset the navigation item associated with this quiz review
     * @param categoryId id of the quiz category
     * @return {@link ReviewFragment} instance
     */
    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int categoryId) {
        Debug.v("category id: %d, navigationItemAsset: %s", categoryId, navigationItemAsset);

        ReviewFragment fragment = new ReviewFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // Read back in onCreate; it is the category id used by the flashcard and category loaders.
        arguments.putInt(ARGS_CATEGORY_ID, categoryId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Does nothing when the list is empty. Otherwise the first entry becomes mParentCategoryInfo;
     * its name is the title, and the root category's name is the subtitle.
     */
    private void updateQuizTitle() {
        if (mCategoryInfoHolder.categoryInfoList.size() != 0) {
            boolean rootCategoryNamesAreSame = false;

            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);

            if (mParentCategoryInfo != null) {
                CategoryAsset rootCategoryAsset = getRootCategory(mParentCategoryInfo);

                // Example: a quiz category named "Cardiology" whose root is "Medicine" shows both
                // names. A top-level category is its own root, so the names match and the category
                // label is hidden.
                if (rootCategoryAsset.getName() != null && rootCategoryAsset.getName().equals(mParentCategoryInfo.getName())) {
                    rootCategoryNamesAreSame = true;
                }

                mQuizTitle.setText(mParentCategoryInfo.getName());

                if (rootCategoryNamesAreSame) {
                    mQuizCategory.setVisibility(View.GONE);
                } else {
                    mQuizCategory.setText(rootCategoryAsset.getName());
                }
            }
        }
    }

    /**
     * Counts only cards whose state has a non-null correct flag. Example: 8 answered with 6
     * correct gives round(600 / 8) = 75%, and 2 of 3 correct gives 66.67, rounded to 67. With
     * nothing answered the percentage stays 0 rather than dividing by zero.
     */
    private void updateUserCertificationSection() {
        Debug.v();

        int correct = 0; // correct questions
        int answered = 0; // answered questions
        for (FlashcardAsset flashcardAsset : mFlashcards) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();
            // count only answered and non-skipped questions
            if (flashcardState != null && flashcardState.getCorrect() != null) {
                correct += (flashcardState.getCorrect() ? 1 : 0);
                ++answered;
            }
        }

        int percentCorrect = 0;
        if (answered != 0) {
            percentCorrect = Math.round((float)correct * 100 / answered);
        }

        // minimum credits required to pass the certification
        int minimalPerformanceToPass = 0;
        // The minimum credit target is shown only when there are flashcards and the navigation
        // extra is a CertificationAsset; otherwise it animates to 0.
        if (mFlashcards.size() > 0 && mNavigationItemAsset.getExtraParcelable() instanceof CertificationAsset) {
            minimalPerformanceToPass = ((CertificationAsset)mNavigationItemAsset.getExtraParcelable()).getMinimumCreditsRequired();
        }

        // This animator has no listener of its own; its current value is read by the two listeners
        // below.
        final ValueAnimator earnedCreditsAnimator = ValueAnimator.ofInt(0, correct);
        final String earnedCreditsTextFormat = getString(R.string.x_of_x_credits_earned);
        ValueAnimator minCreditsAnimator = ValueAnimator.ofInt(0, minimalPerformanceToPass);
        // The credits text is refreshed from the min-credits animator but also reads the
        // earned-credits value. This works because all four animators run together with the same
        // duration and interpolator.
        minCreditsAnimator.addUpdateListener(animation -> mCertificationProgress.setText(String.format(earnedCreditsTextFormat, earnedCreditsAnimator.getAnimatedValue(), minCreditsAnimator.getAnimatedValue())));

        final String correctTextFormat = getString(R.string.x_of_x_correct);
        ValueAnimator totalCorrectAnswersAnimator = ValueAnimator.ofInt(0, answered);
        // The text shows the correct count over the answered count, taking the correct count from
        // earnedCreditsAnimator.
        totalCorrectAnswersAnimator.addUpdateListener(animation -> mAnsweredCorrectly.setText(String.format(correctTextFormat, earnedCreditsAnimator.getAnimatedValue(), totalCorrectAnswersAnimator.getAnimatedValue())));

        // animate!
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                valueAnimator(mPercentCorrect, R.string.value_percent, percentCorrect),
                earnedCreditsAnimator,
                minCreditsAnimator,
                totalCorrectAnswersAnimator
        );
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(mContext.getResources().getInteger(R.integer.progress_animation_duration));
        animatorSet.start();

        // update the progress ring
        mProgressRing.setProgress(percentCorrect);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // start the appropriate loader
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "internal_user_certification_review":
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                // The cast requires a certification review to carry a CertificationAsset as its
                // extra; anything else throws ClassCastException here.
                Analytics.getInstance().trackEvent(R.string.event_viewed_certification_progress_screen, (CertificationAsset)mNavigationItemAsset.getExtraParcelable());
                break;
            case "internal_quiz_review":
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
            case "internal_custom_quiz_review":
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // parse arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is missing, so mCategoryId is 0 without arguments.
            mCategoryId = arguments.getInt(ARGS_CATEGORY_ID);
        }

        // Created here so that it already exists when onCreateView attaches it to the
        // RecyclerView.
        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_FLASHCARDS:
                return new FlashcardAssetsLoader(mContext, mCategoryId);
            case LOADER_CATEGORY:
                // The category id is set on a new NavigationItemAsset built from
                // mNavigationItemAsset, so mNavigationItemAsset itself is left unchanged.
                NavigationItemAsset navAsset = new NavigationItemAsset(mNavigationItemAsset);
                navAsset.setExtraInt(mCategoryId);
                return new CategoriesLoader(mContext, navAsset, null, false);
            case LOADER_CUSTOM_QUIZ_REVIEW:
                return new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // get the view
        mView = inflater.inflate(R.layout.fragment_review, container, false);

        // We are using two different ViewStubs here: one is for user certification review and 
        // the other is for quiz reviews. Check the ids.
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            ViewStub stub = mView.findViewById(R.id.user_cert_review_header);
            View result = stub.inflate();

            // progress ring
            mProgressRing = result.findViewById(R.id.progress_ring);

            // percent correct
            mPercentCorrect = result.findViewById(R.id.lbl_percent_correct);

            // certification progress
            mCertificationProgress = result.findViewById(R.id.certification_progress_value);

            // answered correctly
            mAnsweredCorrectly = result.findViewById(R.id.questions_correct_value);
        } else {
            ViewStub stub = mView.findViewById(R.id.quiz_review);
            View result = stub.inflate();
            mQuizCategory = result.findViewById(R.id.lbl_quiz_category);
            mQuizTitle = result.findViewById(R.id.lbl_quiz_title);

            // hide performance section
            (result.findViewById(R.id.my_performance)).setVisibility(View.GONE);

            // Runs only for quiz reviews; its widgets come from the base class.
            setUpPerformanceSection();
        }

        // setup recycler view
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setAdapter(mAdapter);

        // return the view
        return mView;
    }

    @Override
    public void onDestroy() {
        // custom analytics
        HashMap<String, String> props = new HashMap<>();
        // Logged for every destination, certification reviews included; the id is 0 when none was
        // passed.
        props.put(getString(R.string.property_quiz_category_id), String.valueOf(mCategoryId));
        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, props);

        // base class
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loaderId: %d, data: %s", loaderId, data);

        // A null result is ignored, so the previously shown data stays on screen.
        if (data != null) {
            switch (loaderId) {
                case LOADER_CATEGORY:
                    mCategoryInfoHolder = (CategoryInfoHolder)data;
                    updateView(LOADER_CATEGORY);
                    break;
                case LOADER_FLASHCARDS:
                    mFlashcards = (ArrayList<FlashcardAsset>)data;
                    
                    // If we are dealing with the user certification review, we need to filter out 
                    // all skipped questions
                    if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
                        for (FlashcardAsset flashcard : mFlashcards) {
                            // Example: of 5 cards where 2 were skipped, so correct is null, 3
                            // remain for both the header counts and the list.
                            if (flashcard.getFlashcardState() != null && flashcard.getFlashcardState().getCorrect() != null) {
                                flashcards.add(flashcard);
                            }
                        }
                        mFlashcards = flashcards;
                    }
                    
                    updateView(LOADER_FLASHCARDS);
                    break;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    CustomQuizReviewLoader.LoaderData loaderData = (CustomQuizReviewLoader.LoaderData)data;
                    mCategoryInfoHolder = loaderData.categoryInfoHolder;
                    mFlashcards = loaderData.flashcardAssets;
                    // Custom quiz reviews get the title and the list from this single load.
                    updateView(LOADER_CUSTOM_QUIZ_REVIEW);
                    break;
                default:
                    super.onLoadFinished(loader, data);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ensure proper title
        String title;
        // Certification reviews use the navigation item's name as the title; all other reviews use
        // the fixed quiz_results string.
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            title = mNavigationItemAsset.getName();
        } else {
            title = getString(R.string.quiz_results);
        }

        setToolbarTitle(title);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // mAdapter is null only before onCreate, and then nothing is updated.
        if (mAdapter != null) {
            switch (loaderId) {
                // Falls through to the title and performance update below, without touching the
                // list.
                case LOADER_CATEGORY:
                    break;
                case LOADER_FLASHCARDS:
                    // If we are dealing with user certification review, we need to update the header
                    if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                        updateUserCertificationSection();
                    }
                    mAdapter.updateFlashcards(mFlashcards);
                    // Sets the item count as the list's content description.
                    mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());
                    // Returns early, so a flashcard load never redraws the title or the
                    // performance section; in a quiz review those follow the category load.
                    return;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    mAdapter.updateFlashcards(mFlashcards);
                    break;
                default:
                    return;
            }

            updateQuizTitle();
            updatePerformanceSection();
        }
    }

}
