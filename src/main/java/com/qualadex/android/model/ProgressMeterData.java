package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the progress meter of a flashcard pager shows: how many cards there are, the counts by
 * result and by status colour, whether all cards count, the flashcard status the cards were chosen
 * by, the correctness they were chosen by (null for any), and the card the pager is at.
 */
public class ProgressMeterData {

    public final int cards;
    public final int incorrect;
    public final int correct;
    public final int green;
    public final int yellow;
    public final int red;
    public final boolean countAll;
    public final int statusFilter;
    @Nullable
    public final Boolean correctFilter;

    private int mIndex;

    public ProgressMeterData(@NonNull Context context, int cards, int incorrect, int correct, int green, int yellow, int red, boolean countAll, int statusFilter, @Nullable Boolean correctFilter) {
        this.cards = cards;
        this.incorrect = incorrect;
        this.correct = correct;
        this.green = green;
        this.yellow = yellow;
        this.red = red;
        this.countAll = countAll;
        this.statusFilter = statusFilter;
        this.correctFilter = correctFilter;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Sets the card the pager starts at.
     */
    public void setIndex(int index) {
        mIndex = index;
    }
}
