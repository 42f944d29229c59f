package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A category with what the lists show about it: whether the user owns it, its subcategories, and
 * counts of its unanswered (unviewed) items, among those owned and in all.
 */
public class CategoryInfo extends CategoryAsset {

    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    public int unansweredPurchased;

    public int unansweredTotal;

    private boolean purchased;

    public CategoryInfo(@NonNull CategoryAsset category) {
        super(category);
    }

    public CategoryInfo(@NonNull Cursor cursor) {
        super(cursor);
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Whether the category has subcategories, when loaded with that count.
     */
    public boolean hasSubCategories;
}
