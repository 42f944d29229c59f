package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A base progress ring that allows for a background ring, progress ring, and fill color all controlled
 * through xml.
 */
public abstract class BaseProgressRing extends FrameLayout {

    /**
     * Last drawn progress in the 0.0 - 1.0 range; animations start from this value.
     */
    protected float mCurrentProgress;
    protected float mStrokeWidth;

    protected RectF mLayoutRect;

    protected Paint mFillPaint;
    protected Paint mRingBackgroundPaint;
    protected Paint mRingForegroundPaint;

    /**
     * @param context  context
     */
    public BaseProgressRing(@NonNull Context context) {
        this(context, null);
    }

    /**
     * @param context  context
     * @param attrs    attributes
     */
    public BaseProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Default stroke width, replaced by the XML attribute when one is given.
        mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_circle_stroke_width);

        mLayoutRect = new RectF();

        // The different paint objects used for drawing the circle.
        mRingBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mRingForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressRing);

            // Attribute indexes follow the BaseProgressRing styleable order: 0 fill, 1 ring
            // background, 2 ring foreground, 3 stroke width.
            mRingBackgroundPaint.setColor(styledAttributes.getColor(1, ContextCompat.getColor(context, R.color.primary_10_transparent)));
            mRingForegroundPaint.setColor(styledAttributes.getColor(2, ContextCompat.getColor(context, R.color.primary)));
            mFillPaint.setColor(styledAttributes.getColor(0, Color.TRANSPARENT));
            mStrokeWidth = styledAttributes.getDimensionPixelSize(3, (int) mStrokeWidth);

            styledAttributes.recycle();
        }

        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);

        mRingForegroundPaint.setStyle(Paint.Style.STROKE);
        mRingForegroundPaint.setStrokeWidth(mStrokeWidth);

        // Fill also strokes at ring width so its edge lines up under the rings.
        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setStrokeWidth(mStrokeWidth);

        // ViewGroups skip onDraw by default; enable drawing so the rings are rendered.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Inset by the full stroke width on every side so the stroke, centred on the rect edge, is
        // not clipped; e.g. a 100 px view with 8 px stroke gives a rect from 8 to 92.
        mLayoutRect.set(mStrokeWidth, mStrokeWidth, width - mStrokeWidth, height - mStrokeWidth);
    }

    /**
     * Set the progress to a specific value
     *
     * @param progress  the progress to set
     */
    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    /**
     * Set the progress to a specific value, and whether or not to animate it
     *
     * @param progress  the progress to set
     * @param animate   whether or not to animate
     */
    public void setProgress(float progress, boolean animate) {
        if (animate) {
            // Each call starts a new animator without cancelling earlier ones, so rapid calls can
            // run overlapping animations.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mCurrentProgress, progress);

            // Update the progress on each animation frame
            valueAnimator.addUpdateListener(animatorUpdated -> setNewProgress((float) animatorUpdated.getAnimatedValue()));

            // Animate from the current progress to the new progress
            valueAnimator.setFloatValues(mCurrentProgress, progress);

            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));

            valueAnimator.start();
        }
        else {
            setNewProgress(progress);
        }
    }

    // Forces a redraw based on the new progress value
    private void setNewProgress(float progress) {
        mCurrentProgress = progress;
        // postInvalidate lets this be called from animator callbacks or other threads.
        postInvalidate();
    }

    /**
     * Get the delta degrees based on the progress value 0.0 - 1.0
     *
     * @param progress  the progress value 0.0 - 1.0
     * @return          the delta degrees
     */
    protected abstract float getDegrees(float progress);
}
