/*
 * Shows one side of a terminology flashcard in a question view and an answer view, which are
 * filled when updateView receives code 101. Once content is set, views rendered as ContentWebView
 * are made tappable, and a tap on them or on the question container flips the card through the
 * parent TerminologyContainerFragment. A scratchpad button appears when the category enables it
 * and opens a drawing dialog over the card's flashcard state, creating that state first if it is
 * missing. Embedded media is paused in onPause, and the card's minimum height is recalculated on
 * configuration changes.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

/**
 * Base class for the flash card fragments that display the terminology.
 */
public abstract class BaseTerminologyFragment extends SuperFlashcardFragment {
    // UI elements
    View mQuestionContainer;
    ContentSmartView mQuestionView;
    ContentSmartView mAnswerView;

    /**
     * Runs at the end of every updateView call, whatever the tag code. It only ever shows the
     * button and never hides it, so once the button is visible it stays visible for this view.
     */
    private void renderScratchpadButton() {
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            // Requires the fragment's layout to contain scratchpad_button, because the result is
            // used directly.
            ImageView scratchpadButton = mView.findViewById(R.id.scratchpad_button);
            
            scratchpadButton.setOnClickListener(this);
            scratchpadButton.setVisibility(View.VISIBLE);
        }
    }

    private void setContentClickable() {
        setSmartViewClickable(mQuestionView, mAnswerView);
    }

    /**
     * Makes the given smart view flippable if it's of type {@link ContentWebView}.
     * <p>
     * Disables all other input on the smart view so it can be clicked/touched without issue.
     *
     * @param smartViews content smart view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable ContentSmartView... smartViews) {
        Debug.v();

        if (smartViews != null) {
            for (ContentSmartView smartView : smartViews) {
                if (smartView != null) {
                    View renderedView = smartView.getRenderedView();

                    // Only web-rendered content gets tap-to-flip. Any other renderer marks its
                    // smart view as not clickable, so taps on it pass through.
                    if (renderedView instanceof ContentWebView) {
                        smartView.setClickable(true);

                        renderedView.setHorizontalScrollBarEnabled(false);
                        // Consuming ACTION_MOVE stops the web view from scrolling or panning. Down
                        // and up events still return false, so a plain tap reaches the click
                        // listener below and flips the card.
                        renderedView.setOnTouchListener((view, event) -> {
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                // Disable touch movements.
                                return true;
                            } else {
                                return false;
                            }
                        });

                        renderedView.setOnClickListener(view ->
                                flip(true, FlashcardStatus.getInstance(mContext).unanswered));
                    } else {
                        smartView.setClickable(false);
                    }
                }
            }
        }
    }

    private void showScratchpad() {
        // The dialog is built from the flashcard state, so a missing state is created first with
        // resetFlashcardState.
        if (mFlashcardAsset.getFlashcardState() == null) {
            AssetHelper.resetFlashcardState(mContext, mFlashcardAsset, false, false);
        }

        String tag = DrawDialogFragment.class.getSimpleName();
        DrawDialogFragment drawDialogFragment = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
        drawDialogFragment.show(mFragmentManager, tag);
    }

    /**
     * Pauses embedded media within the given smart views.
     *
     * @param smartViews smart view.
     */
    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... smartViews) {
        Debug.v();

        if (smartViews != null) {
            for (ContentSmartView smartView : smartViews) {
                if (smartView != null) {
                    View renderedView = smartView.getRenderedView();

                    if (renderedView instanceof ContentWebView) {
                        ((ContentWebView) renderedView).pauseEmbeddedMedia();
                    }
                }
            }
        }
    }

    /**
     * Flips the card.
     *
     * @param animation          {@code true} if the card should animate.
     * @param nextFlashcardState flashcard state to set.
     */
    protected void flip(boolean animation, int nextFlashcardState) {
        Debug.v("status: %d", nextFlashcardState);
        // Flipping is delegated to the parent fragment. If this fragment is not hosted in a
        // TerminologyContainerFragment, the call does nothing.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parentFragment).flip(animation, nextFlashcardState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_container:
                flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                break;
            case R.id.scratchpad_button:
                showScratchpad();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();
        
        setMinimumCardHeight();
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();
        
        // Stops audio or video in either side's web view from playing on while the fragment is
        // paused.
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }

    void setMinimumCardHeight() {
        Debug.v();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        // The minimum card height is 40 percent of the screen height. For example, a screen 2000
        // px tall gives 800. On the back fragment the navigation bar height is then subtracted, so
        // with a 144 px bar the result is 656.
        int cardHeight = (int) (screenHeight * 0.4);

        if (this instanceof TerminologyBackFragment) {
            cardHeight -= mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        }

        mQuestionContainer.setMinimumHeight(cardHeight);
    }

    @Override
    public void updateView(int tagCode) {
        Debug.v(tagCode);

        // Code 102 only logs, but both cases continue to renderScratchpadButton, because the
        // category's scratchpad setting may have changed.
        switch (tagCode) {
            // Flashcard asset update
            case 101:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);

                if (mFlashcardAsset != null) {
                    if (mQuestionView != null) {
                        String question = mFlashcardAsset.getQuestion();

                        mQuestionView.setContent(mFlashcardAsset, question);
                        mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + question);
                    }
                    // Only the first answer is shown. An empty answer list leaves the answer
                    // view's existing content unchanged.
                    if (mAnswerView != null && mFlashcardAsset.getAnswers().size() > 0) {
                        AnswerAsset answer = mFlashcardAsset.getAnswers().get(0);

                        mAnswerView.setContent(answer, answer.getRawContent());
                    }

                    // Runs after setContent so that it inspects the rendered views that belong to
                    // the new content.
                    setContentClickable();
                }
                break;
            // Category asset update
            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
        }

        renderScratchpadButton();
    }
}
