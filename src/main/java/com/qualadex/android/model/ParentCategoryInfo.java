/*
 * Marks the list entry that stands for a whole category, built from the category exactly as a
 * CategoryInfo is.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

/**
 * The entry "All ..." at the top of a category's list of subcategories: the category itself with
 * the counts of everything under it, which starts all of it at once.
 */
public class ParentCategoryInfo extends CategoryInfo {

    public ParentCategoryInfo(@NonNull CategoryAsset category) {
        super(category);
    }
}
