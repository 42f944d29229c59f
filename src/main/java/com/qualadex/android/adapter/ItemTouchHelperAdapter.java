package com.qualadex.android.adapter;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows the user can drag (and swipe) with an ItemTouchHelper.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A row was dragged from one position to another.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * A row was swiped away.
     */
    void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout);

    /**
     * A row was picked up to be dragged.
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    /**
     * A dragged row was let go.
     */
    void onClearView(RecyclerView.ViewHolder viewHolder);
}
