package com.qualadex.android.adapter;

/**
 * A view holder that fills its views itself from what its adapter holds for its position; the
 * adapters call {@link #bind()} from onBindViewHolder.
 */
interface ViewHolderBinder {

    /**
     * Fills the holder's views for the item at its adapter position.
     */
    void bind();
}
