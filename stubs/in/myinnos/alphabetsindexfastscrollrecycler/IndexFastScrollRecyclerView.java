package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the alphabet index fast-scroll list, which no registry serves here: a RecyclerView
 * that, when its adapter is a {@link SectionIndexer}, draws the adapter's sections as a column at
 * its right edge; touching a section scrolls the list to it and, if the highlight is on, shows the
 * touched section large in the middle.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Object[] mSections = new Object[0];
    private boolean mIndexBarVisible = true;
    private boolean mHighlightTextVisible = true;
    /** The section being touched, or -1. */
    private int mTouchedSection = -1;

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // This stub hands attrs only to RecyclerView and reads none of the index bar's own XML
        // attributes, so index sizes, colours or visibility set in a layout have no effect here.
        // The library reads these attributes (for example app:setIndexTextSize) from the layout.
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setIndexTextSize(12);
    }

    /** @param textSize the size of the section letters, in sp */
    public void setIndexTextSize(int textSize) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setIndexBarVisibility(boolean visible) {
        mIndexBarVisible = visible;
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean visible) {
        mHighlightTextVisible = visible;
        invalidate();
    }

    /** Reads the sections once, when the adapter is set. */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        mSections = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : new Object[0];
    }

    private boolean hasIndexBar() {
        return mIndexBarVisible && mSections.length > 0;
    }

    /** The height of one section in the bar: a line and a half, less if the view is too short. */
    private float getSectionHeight() {
        return Math.min(mPaint.getTextSize() * 1.5f, (float) getHeight() / mSections.length);
    }

    private float getBarTop() {
        return (getHeight() - getSectionHeight() * mSections.length) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (hasIndexBar()) {
            float x = getWidth() - mPaint.getTextSize();
            float cell = getSectionHeight();
            for (int i = 0; i < mSections.length; i++) {
                canvas.drawText(String.valueOf(mSections[i]), x, getBarTop() + cell * (i + 1) - cell / 4, mPaint);
            }
            if (mHighlightTextVisible && mTouchedSection >= 0) {
                float textSize = mPaint.getTextSize();
                mPaint.setTextSize(textSize * 4);
                canvas.drawText(String.valueOf(mSections[mTouchedSection]), getWidth() / 2f, getHeight() / 2f, mPaint);
                mPaint.setTextSize(textSize);
            }
        }
    }

    private boolean isOnIndexBar(@NonNull MotionEvent event) {
        return hasIndexBar() && event.getX() >= getWidth() - mPaint.getTextSize() * 2;
    }

    /** Takes a touch that starts on the bar from the items under it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIndexBar(event) || super.onInterceptTouchEvent(event);
    }

    /**
     * A touch that starts on the bar scrolls to the section under it until it is lifted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN ? !isOnIndexBar(event) : mTouchedSection < 0) {
            return super.onTouchEvent(event);
        }
        int section = (int) ((event.getY() - getBarTop()) / getSectionHeight());
        mTouchedSection = Math.max(0, Math.min(mSections.length - 1, section));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(mTouchedSection);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchedSection = -1;
        }
        invalidate();
        return true;
    }
}
