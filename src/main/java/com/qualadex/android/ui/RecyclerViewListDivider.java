/*
 * A divider decoration fixed to vertical lists, drawing between rows the divider drawable that
 * DividerItemDecoration reads from the theme.
 */
package com.qualadex.android.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The line drawn between the rows of a vertical list (the theme's list divider).
 */
public class RecyclerViewListDivider extends DividerItemDecoration {

    public RecyclerViewListDivider(@NonNull Context context) {
        super(context, VERTICAL);
    }
}
