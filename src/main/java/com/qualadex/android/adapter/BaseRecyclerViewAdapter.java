package com.qualadex.android.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An adapter that keeps (weakly) the view holders it made, so that it can reach the rows it
 * made without keeping recycled ones alive.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The holders made so far; recycled ones drop out as they are collected.
     */
    final ArrayList<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();
}
