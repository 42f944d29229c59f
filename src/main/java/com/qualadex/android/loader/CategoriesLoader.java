package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.CategoryInfo;

import java.util.ArrayList;

/**
 * Loads the categories of a list with their counts.
 */
public class CategoriesLoader {

    /**
     * Builds the conditions that select the unviewed topics of a category's subcategories (and of
     * the category itself when it is the top level) from a query of topic product associations:
     * the first among the categories the user owns, the second among all of them. The category ids
     * are numbers, so they are written into the conditions.
     *
     * @return the two conditions, owned first.
     */
    @NonNull
    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo categoryInfo, @NonNull ArrayList<CategoryInfo> subcategoryInfos, boolean isTopLevel) {
        StringBuilder purchased = new StringBuilder();
        StringBuilder all = new StringBuilder();
        ArrayList<CategoryInfo> categories = new ArrayList<>(subcategoryInfos);
        if (isTopLevel) {
            categories.add(0, categoryInfo);
        }
        for (CategoryInfo category : categories) {
            append(all, category.getId());
            if (category.isPurchased()) {
                append(purchased, category.getId());
            }
        }
        return new String[]{
                "categories.id IN (" + purchased + ") AND topic_states._id IS NULL",
                "categories.id IN (" + all + ") AND topic_states._id IS NULL",
        };
    }

    private static void append(@NonNull StringBuilder ids, int id) {
        if (ids.length() > 0) {
            ids.append(',');
        }
        ids.append(id);
    }

    /**
     * @return how many distinct topics the query of topic product associations gives under the
     * condition.
     */
    public static int getCategoryInfo(@NonNull Context context, @NonNull Uri uri, @Nullable String selection) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"COUNT(DISTINCT topics.id)"}, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
