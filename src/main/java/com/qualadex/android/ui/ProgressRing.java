/*
 * Draws a filled circle, a background ring and a foreground arc from the top that sweeps the
 * stored progress fraction around the circle; the public methods take percentages and store
 * fractions in the base class's mCurrentProgress.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A ring that fills clockwise from the top with a percentage (0 - 100), e.g. of right answers.
 */
public class ProgressRing extends BaseProgressRing {

    public ProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the ring to the percentage (0 - 100), animated.
     */
    @Override
    public void setProgress(float percent) {
        setProgress(percent / 100f, true);
    }

    /**
     * Sets the percentage (0 - 100) the next animation starts from, without drawing it.
     */
    public void setInitialValue(float percent) {
        mCurrentProgress = percent / 100f;
    }

    @Override
    protected float getDegrees(float progress) {
        // Clamps the fraction so values outside 0 - 1 draw an empty or a full ring; e.g. 0.75
        // sweeps 270 degrees.
        return 360 * Math.max(0, Math.min(1, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(mLayoutRect, mFillPaint);
        canvas.drawOval(mLayoutRect, mRingBackgroundPaint);
        // Minus 90 degrees is the top of the oval, since Android's angles start at three o'clock
        // and grow clockwise.
        canvas.drawArc(mLayoutRect, -90, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }
}
