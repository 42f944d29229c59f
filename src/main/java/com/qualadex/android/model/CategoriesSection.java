/*
 * A list row that carries only a title. It is built on an empty CategoryAsset so it can sit in the
 * same list as CategoryInfo rows.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

/**
 * A section title row in a list of categories (e.g. the parent category the rows below belong
 * to); it is not a category.
 */
public class CategoriesSection extends CategoryInfo {

    public final String title;

    public CategoriesSection(@NonNull String title) {
        super(new CategoryAsset());
        this.title = title;
    }
}
