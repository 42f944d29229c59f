/*
 * Carries a flashcard pager's meter figures across a Parcel. All counts and filters are final and
 * fixed by the constructor; only the pager index can change. writeToParcel and the Parcel
 * constructor use the same field order, and the nullable correctness filter is encoded as a single
 * int.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the progress meter of a flashcard pager shows: how many cards there are, the counts by
 * result and by status colour, whether all cards count, the flashcard status the cards were chosen
 * by, the correctness they were chosen by (null for any), and the card the pager is at.
 */
public class ProgressMeterData implements Parcelable {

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

    /**
     * The only mutable field. It starts at 0 unless setIndex is called or a parcel holds another
     * value.
     */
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

    /**
     * Reads must follow writeToParcel's order exactly, with the index read last.
     */
    protected ProgressMeterData(@NonNull Parcel in) {
        cards = in.readInt();
        incorrect = in.readInt();
        correct = in.readInt();
        green = in.readInt();
        yellow = in.readInt();
        red = in.readInt();
        countAll = in.readByte() != 0;
        statusFilter = in.readInt();
        int filter = in.readInt();
        // The filter decodes as -1 to null, 1 to true and any other value from 0 up to false.
        correctFilter = filter < 0 ? null : filter == 1;
        mIndex = in.readInt();
    }

    public static final Creator<ProgressMeterData> CREATOR = new Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel in) {
            return new ProgressMeterData(in);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cards);
        dest.writeInt(incorrect);
        dest.writeInt(correct);
        dest.writeInt(green);
        dest.writeInt(yellow);
        dest.writeInt(red);
        dest.writeByte((byte) (countAll ? 1 : 0));
        dest.writeInt(statusFilter);
        // Encodes the Boolean filter as an int: null is written as -1, true as 1 and false as 0.
        dest.writeInt(correctFilter == null ? -1 : (correctFilter ? 1 : 0));
        dest.writeInt(mIndex);
    }
}
