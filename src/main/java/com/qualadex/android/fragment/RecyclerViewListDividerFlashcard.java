/*
 * Draws, over a RecyclerView's visible children, a line at the bottom of each child whose adapter
 * item type is FlashcardAdapter.TYPE_ANSWER. The check runs on every draw from the children on
 * screen, so each row is judged by its current adapter position.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.FlashcardAdapter;

/**
 * Draws a thin line under each answer row of a question, inset by the screen padding; the
 * question and the rows around the answers get none.
 */
class RecyclerViewListDividerFlashcard extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mInset;
    private final int mHeight;

    RecyclerViewListDividerFlashcard(@NonNull Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.black_10_transparent));
        // The line's left and right inset, in pixels from global_padding.
        mInset = context.getResources().getDimensionPixelSize(R.dimen.global_padding);
        // One dp rounded to whole pixels, at least 1. Example: density 2.625 gives 3, and 0.4
        // would round to 0, so the floor of 1 keeps the line visible.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            // Without an adapter no item type can be read, so nothing is drawn.
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child with no adapter position, such as one being animated out, is skipped.
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == FlashcardAdapter.TYPE_ANSWER) {
                int bottom = child.getBottom();
                // The line lies inside the row's bottom edge, so no item offset is needed for it.
                canvas.drawRect(child.getLeft() + mInset, bottom - mHeight, child.getRight() - mInset, bottom, mPaint);
            }
        }
    }
}
