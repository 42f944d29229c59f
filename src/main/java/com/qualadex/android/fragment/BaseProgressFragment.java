/*
 * Fills in a performance panel for subclasses. setUpPerformanceSection looks up the progress ring
 * and four text views inside mView, and updatePerformanceSection then derives percent correct,
 * average time and longest streak from mCategoryInfoHolder and mParentCategoryInfo, counting each
 * text up from zero in one animator set. setUpPerformanceSection must run after mView is inflated
 * and before any update, since the update writes to those fields without null checks.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

public abstract class BaseProgressFragment extends BaseFragment {
    RecyclerView mRecyclerView;
    ProgressRing mProgressRing;
    CategoryInfoHolder mCategoryInfoHolder;
    TextView mPercentCorrect, mAnsweredCorrectly, mTime, mLongestStreak;
    CategoryInfo mParentCategoryInfo;

    @Override
    public void onClick(View view) {

    }

    void setUpPerformanceSection() {
        // Get the views for the performance section
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    void updatePerformanceSection() {
        // Update statistics and text transition animations
        if (mCategoryInfoHolder != null) {
            // Determine the percentage of the correct answers, the total statistics and the average time
            int percentCorrect = 0;
            int averageTime = 0;

            // The total number of answers; when it is zero, percent and average time both stay at
            // 0, which avoids dividing by zero.
            int totalStatistics = mCategoryInfoHolder.allCorrectTotal + mCategoryInfoHolder.allIncorrectTotal;

            if (totalStatistics != 0) {
                // Example: 7 correct out of 8 gives round(12.5 * 7) = round(87.5) = 88.
                percentCorrect = Math.round((100f / totalStatistics) * mCategoryInfoHolder.allCorrectTotal);

                // Integer cast truncates; for example, allTime 500 over 8 answers gives 62.
                averageTime = (int) (mCategoryInfoHolder.allTime / totalStatistics);
            }

            // Determine longest streak
            int longestStreak;

            // The streak comes from the parent category when one is set, otherwise from
            // AssetHelper with a null second argument.
            if (mParentCategoryInfo != null) {
                longestStreak = mParentCategoryInfo.longestStreak;
            }
            else {
                longestStreak = AssetHelper.getLongestStreak(mContext, null);
            }

            // Update progress ring
            mProgressRing.setProgress(percentCorrect);

            AnimatorSet animatorSet = new AnimatorSet();

            // All four animators start together and share the interpolator and duration set below,
            // so every counter reaches its final value at the same moment.
            animatorSet.playTogether(
                    valueAnimator(mPercentCorrect, R.string.value_percent, percentCorrect),
                    answeredCorrectAnimator(mCategoryInfoHolder.allCorrectTotal, totalStatistics),
                    avgTimeAnimation(averageTime),
                    valueAnimator(mLongestStreak, longestStreak == 1 ? R.string.single_question : R.string.number_questions, longestStreak)
            );

            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(getResources().getInteger(R.integer.progress_animation_duration));

            animatorSet.start();
        }
        else {
            // With no holder, the texts are set straight to zero with no animation, and the
            // progress ring keeps whatever progress it already had.
            mPercentCorrect.setText(getString(R.string.value_percent, 0));
            mAnsweredCorrectly.setText(getString(R.string.x_y_correct, 0, 0));
            mTime.setText(getString(R.string.time_format, 0, 0));
            mLongestStreak.setText(getString(R.string.x_questions, 0));
        }
    }

    private Animator answeredCorrectAnimator(final int total, final int totalStatistics) {
        final String textFormat = getString(R.string.x_y_correct);

        // Animates the answer total from 0 up to totalStatistics and scales the correct count by
        // the same animated fraction, so both reach their final values together; for example, at
        // fraction 0.5 with 7 of 8 the text shows 3 of 4.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalStatistics);

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            mAnsweredCorrectly.setText(String.format(textFormat, (int) (total * valueAnimator1.getAnimatedFraction()), (int) valueAnimator1.getAnimatedValue()));
        });

        return valueAnimator;
    }

    private Animator avgTimeAnimation(int averageTime) {
        final String textFormat = getString(R.string.time_format);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, averageTime);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame splits the animated value into value / 60 and value % 60, so 62 is
                // shown as 1 and 2.
                mTime.setText(String.format(textFormat, (Integer) valueAnimator.getAnimatedValue() / 60, (Integer) valueAnimator.getAnimatedValue() % 60));
            }
        });

        return valueAnimator;
    }

    /**
     * Counts from 0 up to totalValue and formats each frame into the given string resource; it is
     * used for both the percent and the streak texts.
     */
    Animator valueAnimator(@NonNull final TextView textView, @StringRes int textViewStringId, int totalValue) {
        final String textViewString = getString(textViewStringId);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalValue);

        valueAnimator.addUpdateListener(valueAnimator1 -> textView.setText(String.format(textViewString, valueAnimator1.getAnimatedValue())));

        return valueAnimator;
    }
}
