/*
 * Wraps a SeekBar with a header label and two limit labels, and maps the bar's zero-based progress
 * onto a range that starts at a set lower limit. The constructors inflate the layout and apply the
 * limits from XML attributes. setLimits can later shift the range and relabel it, and
 * getSeekBarProgress adds the stored lower limit back onto the raw bar value.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

public class HeaderSeekBar extends LinearLayout {

    private TextView mHeaderText;
    private SeekBar mSeekBar;
    private TextView mLowerLimitText;
    private TextView mUpperLimitText;

    /**
     * Offset added to the raw progress, because the bar itself counts from zero.
     */
    private int mLowerLimit;

    public HeaderSeekBar(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public HeaderSeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.header_seek_bar, this);

        mHeaderText = findViewById(R.id.header_text);
        mSeekBar = findViewById(R.id.seek_bar);
        mLowerLimitText = findViewById(R.id.limit_lower);
        mUpperLimitText = findViewById(R.id.limit_upper);

        // With no attributes both limits stay zero, so the bar's maximum becomes zero.
        int lowerLimit = 0;
        int upperLimit = 0;

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HeaderSeekBar);

            // Styleable indices: 0 = lower limit, 1 = thumb drawable, 2 = upper limit.
            Drawable thumbDrawable = attributes.getDrawable(1);
            if (thumbDrawable != null) {
                setThumbDrawable(thumbDrawable);
            }

            lowerLimit = attributes.getInteger(0, 0);
            upperLimit = attributes.getInteger(2, 0);

            // The TypedArray is recycled only after every value has been copied out of it.
            attributes.recycle();
        }

        setLimits(lowerLimit, upperLimit);
    }

    public void setThumbDrawable(Drawable drawable) {
        mSeekBar.setThumb(drawable);
    }

    public int getSeekBarProgress() {
        // Example: limits 10 to 50 give a bar max of 40, and a raw progress of 15 reads back as
        // 25.
        return mSeekBar.getProgress() + mLowerLimit;
    }

    public void setSeekBarProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public int getSeekBarUpperLimit() {
        return mSeekBar.getMax();
    }

    public void setSeekBarOnChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setHeaderText(CharSequence text) {
        mHeaderText.setText(text);
    }

    public void setLimits(int lowerLimit, int upperLimit) {
        mLowerLimit = lowerLimit;
        mLowerLimitText.setText(String.valueOf(lowerLimit));
        mUpperLimitText.setText(String.valueOf(upperLimit));
        // The bar spans only the width of the range, not the absolute upper limit.
        mSeekBar.setMax(upperLimit - lowerLimit);
    }

}
