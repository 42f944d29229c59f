/*
 * Wraps a category, copied from a CategoryAsset or read from a cursor, with public counters that
 * callers fill in after construction. Every count starts at 0, and most have a Purchased twin
 * limited to the questions the user owns.
 */
package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A category with what the lists show about it: whether the user owns it, its subcategories, and
 * counts of its unanswered (unviewed) items, among those owned and in all.
 */
public class CategoryInfo extends CategoryAsset {

    /**
     * Starts empty and is filled by callers; it is never null unless reassigned.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    public int unansweredPurchased;

    public int unansweredTotal;

    public CategoryInfo(@NonNull CategoryAsset category) {
        super(category);
    }

    public CategoryInfo(@NonNull Cursor cursor) {
        super(cursor);
    }

    // Counts of the category's questions by the user's answers, for the lists and progress
    // screens (CategoriesLoader); "Purchased" ones among the questions the user owns.

    public int correct;
    public int incorrect;
    public int red;
    public int yellow;
    public int green;

    public int correctPurchased;
    public int incorrectPurchased;
    public int redPurchased;
    public int yellowPurchased;
    public int greenPurchased;

    /**
     * Questions the user saved (bookmarked), and those of them by answer.
     */
    public int saved;
    public int savedPurchased;
    public int savedCorrect;
    public int savedIncorrect;
    public int savedRed;
    public int savedYellow;
    public int savedGreen;

    /**
     * Quizzes (leaf categories) in the category, and those the user may take.
     */
    public int quizTotal;
    public int quizFreeTotal;

    /**
     * Seconds spent on the answered questions.
     */
    public long time;

    /**
     * The longest run of right answers in a row in the category.
     */
    public int longestStreak;

    /**
     * A word the progress screen shows with the category ("Strongest", "Weakest").
     */
    public String label;

    /**
     * Whether the category has subcategories of its own (online search results).
     */
    public boolean hasSubCategories;

    /**
     * The purchase order that sells the category, when the user does not own it.
     */
    private PurchaseOrderAsset purchaseOrder;

    /**
     * Null until setPurchaseOrder is called; nothing in this class sets it.
     */
    public PurchaseOrderAsset getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrderAsset purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }
}
