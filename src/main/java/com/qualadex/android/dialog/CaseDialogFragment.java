/*
 * Shows one case in a dialog. onCreateView inflates the case layout and reloads the case by the id
 * of the passed asset to get its raw content and images. It then hands them to the inherited
 * displayContent, which fills the content view, main image and thumbnails. Scroll position,
 * content height and orientation are saved per flashcard id in default shared preferences in
 * onDestroyView, and are restored in onCreateView only when the orientation still matches. The
 * close button container slides in on creation and slides out before dismissal, while the scroll
 * view's bottom margin is adjusted around the button.
 */
package com.qualadex.android.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CaseAsset;

/**
 * Dialog Fragment that displays a case with main image, content and thumbnails
 *
 */
public class CaseDialogFragment extends BaseDialogFragment {

    /**
     * Each key gets "_" plus the flashcard id appended, so every flashcard keeps its own saved
     * orientation, scroll position and content height.
     */
    private final String KEY_CASE_ORIENTATION = "KEY_CASE_ORIENTATION";
    private final String KEY_CASE_SCROLL_POSITION = "KEY_CASE_SCROLL_POSITION";
    private final String KEY_CASE_CONTENT_HEIGHT = "KEY_CASE_CONTENT_HEIGHT";

    private static final String KEY_FLASHCARD_ID = "KEY_FLASHCARD_ID";

    private String mFlashcardId;
    private LinearLayout mContentLayout;
    private View mCaseGradient;
    /**
     * Scroll distance in pixels over which the top gradient fades from transparent to fully
     * opaque.
     */
    private int maxGradientHeight;
    private ScrollView mScrollView;
    private Button mCloseButton;
    private View closeButtonContainer;

    /**
     * Only the asset and the flashcard id go into the arguments; onCreateView uses the asset just
     * for its id and reloads the full case from the content resolver.
     */
    public static CaseDialogFragment newInstance(CaseAsset caseAsset, String flashcardId) {
        Debug.v(caseAsset);
        CaseDialogFragment caseDialogFragment = new CaseDialogFragment();
        Bundle assets = new Bundle();
        assets.putParcelable(KEY_ASSETS, caseAsset);
        assets.putString(KEY_FLASHCARD_ID, flashcardId);
        caseDialogFragment.setArguments(assets);
        return caseDialogFragment;
    }

    /**
     * Hides the main image and the thumbnail row's container, leaving only the text content.
     */
    private void setSimpleCaseLayout() {
        mDialogLayout.findViewById(R.id.main_image).setVisibility(View.GONE);
        mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
    }

    protected void animationClose() {
        Debug.v();

        // Dismissal waits for onAnimationEnd, so the dialog stays open while the slide-out runs.
        final Animation a = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        a.setAnimationListener(new Animation.AnimationListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAnimationStart(final Animation animation) {
                final FrameLayout.LayoutParams cover_container = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
                final FrameLayout.LayoutParams scrollView_container = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

                mScrollView.setVerticalScrollBarEnabled(false);

                // How far the bottom of the content lies below the visible bottom of the scroll
                // view, that is, the part still scrolled out of sight.
                final int margin = mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());
                // Reserves the close button's height plus its vertical margins, less the hidden
                // content. For example, a 120 px button with margins of 10 and 10 and 40 px hidden
                // gives 100, and more than 140 px hidden clamps to 0.
                scrollView_container.bottomMargin = Math.max(mCloseButton.getHeight() + cover_container.bottomMargin + cover_container.topMargin - margin, 0);
                mScrollView.setLayoutParams(scrollView_container);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAnimationEnd(final Animation animation) {
                Debug.v();
                dismiss();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAnimationRepeat(final Animation animation) {}
        });

        this.closeButtonContainer.startAnimation(a);
    }

    protected void animationCreate() {
        Debug.v();

        final Animation a = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        a.setAnimationListener(new Animation.AnimationListener() {

            // Captured once when animationCreate runs, then mutated and reapplied in both
            // callbacks.
            FrameLayout.LayoutParams cover_container = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
            FrameLayout.LayoutParams scrollView_container = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

            @Override
            public void onAnimationStart(final Animation animation) {
                mScrollView.setVerticalScrollBarEnabled(false);

                // Only when the content is scrolled exactly to its bottom is the button's space
                // reserved at the start, with a posted scroll back to the end, so the last lines
                // are not left under the button.
                if (mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY()) == 0) {
                    scrollView_container.bottomMargin = (mCloseButton.getHeight() + cover_container.bottomMargin + cover_container.topMargin);
                    mScrollView.setLayoutParams(scrollView_container);

                    mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
                }
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mScrollView.setVerticalScrollBarEnabled(true);
                // After the slide-in, the bottom margin is always the button height plus its top
                // and bottom margins, whatever the scroll state.
                scrollView_container.bottomMargin = mCloseButton.getHeight() + cover_container.bottomMargin + cover_container.topMargin;
                mScrollView.setLayoutParams(scrollView_container);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });

        this.closeButtonContainer.startAnimation(a);
    }

    /**
     * The close button runs the slide-out, which dismisses at its end, instead of the base class's
     * immediate dismissAllowingStateLoss.
     */
    @Override
    public void onClick(View v) {
        Debug.v();
        if(v.getId() == R.id.btn_close) {
            animationClose();
        } else {
            super.onClick(v);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("CaseDialogFragment setup");

        mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, container, false);
        // getDimension returns float pixels; the cast truncates them.
        maxGradientHeight = (int) getResources().getDimension(R.dimen.dialog_gradient_height);

        // Instantiate additional views
        mScrollView = mDialogLayout.findViewById(R.id.content_scroller);
        mContentLayout = mDialogLayout.findViewById(R.id.content_layout);
        mCaseGradient = mDialogLayout.findViewById(R.id.case_gradient);
        this.closeButtonContainer = mDialogLayout.findViewById(R.id.close_button_container);

        // Close button
        mCloseButton = mDialogLayout.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        // Content views initialization
        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);

        // listen to scrolling to show the gradient
        // In the scroll position interval [0 - maxGradientHeight], we show the case top gradient layer and we increase the alpha for that layer as we advance in the scroll position
        setupScrollViewListener();

        // Setup animation
        animationCreate();

        Bundle assets = getArguments();
        if (assets != null) {

            mFlashcardId = assets.getString(KEY_FLASHCARD_ID);

            CaseAsset caseAsset = assets.getParcelable(KEY_ASSETS);

            // Reload the case by id to use its raw content
            caseAsset = AssetHelper.loadCase(mContext.getContentResolver(), String.valueOf(caseAsset.getId()));
            if (caseAsset != null) {
                mContent = caseAsset.getRawContent();
                mImages = caseAsset.getImages();
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The default of -1 matches no configuration orientation, so nothing is restored for a
            // flashcard without saved state.
            int case_orientation = preferences.getInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, -1);

            if (getResources().getConfiguration().orientation == case_orientation) {
                int case_content_height = preferences.getInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, 0);
                // The saved height is applied as a minimum so the scroll range can reach the saved
                // position before the content has filled in.
                mContentLayout.setMinimumHeight(case_content_height);

                int yPos = preferences.getInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, 0);
                if (yPos > 0) {
                    // Posted so the scroll runs after layout, when the scroll view has a scroll
                    // range to move within.
                    mScrollView.post(() -> mScrollView.setScrollY(yPos));
                }
            }
        }

        // Covers both a case that failed to load and a case with empty raw content.
        if (TextUtils.isEmpty(mContent)) {
            mContent = getString(R.string.case_unable_to_load);
        }

        // if there are no images setup a simple case view
        if (mImages == null || mImages.isEmpty()) {
            setSimpleCaseLayout();
        }

        // Setup data
        displayContent();

        return mDialogLayout;
    }

    @Override
    public void onDestroyView() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Values are keyed by the same flashcard id suffix that onCreateView reads back, and apply
        // writes them asynchronously.
        prefs.edit()
            .putInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, getResources().getConfiguration().orientation)
            .putInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, mContentLayout.getHeight())
            .putInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, mScrollView.getScrollY())
            .apply();

        super.onDestroyView();
    }

    /**
     * We want to show the gradient that appears when the case is scrolled.
     * The gradient show as the user is scrolling and grows with it
     */
    protected void setupScrollViewListener() {
        Debug.v();
        // The alpha rises linearly with scrollY: with maxGradientHeight 200, a scroll of 50 gives
        // 0.25, and 200 or more gives 1.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int yPos = mScrollView.getScrollY();
            if (yPos == 0) {
                mCaseGradient.setAlpha(0);
            } else if (yPos < maxGradientHeight) {
                mCaseGradient.setAlpha((float) yPos / (float) maxGradientHeight);
            } else {
                mCaseGradient.setAlpha(1);
            }
        });
    }
}
