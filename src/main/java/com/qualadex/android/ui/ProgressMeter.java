/*
 * Draws a horizontal bar as three colored segments laid end to end over a faint background, each
 * segment as wide as its count's share of the total. updateProgressBar turns counts into shares
 * and either sets them at once or animates from the shares drawn now; clearProgressBar zeroes
 * them. Both cancel any running animation first, since otherwise the old animator would keep
 * overwriting the shares. onDraw reads only the shares array, so all state flows through it.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A bar of a list row that shows how a category's questions stand: from the left, the part
 * answered wrong (or rated red), the part rated yellow and the part answered right (or rated
 * green), each as its share of all the questions; the rest stays empty.
 */
public class ProgressMeter extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One paint per segment, in drawing order from the left: index 0 uses accent_two, 1 accent_one
     * and 2 accent_four.
     */
    private final Paint[] mSegmentPaints = new Paint[3];

    /**
     * The shares (0 - 1) drawn now of the three parts.
     */
    private final float[] mShares = new float[3];

    @Nullable
    private ValueAnimator mAnimator;

    public ProgressMeter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.black_10_transparent));
        int[] colors = {R.color.accent_two, R.color.accent_one, R.color.accent_four};
        for (int i = 0; i < colors.length; i++) {
            mSegmentPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSegmentPaints[i].setColor(ContextCompat.getColor(context, colors[i]));
        }
    }

    /**
     * Empties the bar at once.
     */
    public void clearProgressBar() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mShares[0] = mShares[1] = mShares[2] = 0;
        setContentDescription(null);
        invalidate();
    }

    /**
     * Shows the parts of all the questions.
     *
     * @param animate grow the parts from what the bar shows now.
     * @param total   all the questions.
     * @param first   those answered wrong (rated red).
     * @param second  those rated yellow.
     * @param third   those answered right (rated green).
     */
    public void updateProgressBar(boolean animate, int total, int first, int second, int third) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The start point is copied before the shares change, so an animation cut off halfway
        // continues from where the bar was drawn rather than jumping.
        final float[] from = mShares.clone();
        final float[] to = new float[3];
        int[] counts = {first, second, third};
        for (int i = 0; i < 3; i++) {
            // Each share is clamped to 0 - 1, and a total of zero gives empty parts instead of
            // dividing by zero; e.g. total 20 with counts 5, 3 and 8 gives 0.25, 0.15 and 0.4.
            to[i] = total > 0 ? Math.max(0, Math.min(1, (float) counts[i] / total)) : 0;
        }
        // The content description carries the raw counts, e.g. "5,3,8/20", not the shares.
        setContentDescription(first + "," + second + "," + third + "/" + total);
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(0, 1);
            mAnimator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            mAnimator.addUpdateListener(animator -> {
                float fraction = animator.getAnimatedFraction();
                for (int i = 0; i < 3; i++) {
                    mShares[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                invalidate();
            });
            mAnimator.start();
        } else {
            System.arraycopy(to, 0, mShares, 0, 3);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, mBackgroundPaint);
        float left = 0;
        for (int i = 0; i < 3; i++) {
            // Each segment starts where the last ended and is cut at the view's width, so shares
            // that sum to more than 1 never draw past the right edge.
            float right = Math.min(width, left + mShares[i] * width);
            canvas.drawRect(left, 0, right, height, mSegmentPaints[i]);
            left = right;
        }
    }
}
