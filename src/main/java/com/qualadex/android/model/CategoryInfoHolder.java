/*
 * A mutable holder with no logic: callers fill the row list and the three totals directly, and
 * nothing here keeps the totals matched to the rows.
 */
package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The rows of a list of categories (categories, "All" entries and section titles), with the
 * user's totals over them: right and wrong answers and the seconds spent.
 */
public class CategoryInfoHolder {

    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();

    public int allCorrectTotal;

    public int allIncorrectTotal;

    public long allTime;
}
