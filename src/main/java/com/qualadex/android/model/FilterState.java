/*
 * Wraps the filter choice so it can be passed between components as a Parcelable, defaulting to
 * ALL.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Which questions a list of categories counts and starts: all of them, those answered right or
 * wrong, those the user rated green, yellow or red, or those saved.
 */
public class FilterState implements Parcelable {

    public enum State {
        ALL, CORRECT, INCORRECT, GREEN, YELLOW, RED, SAVED
    }

    @NonNull
    public State state = State.ALL;

    public FilterState() {
    }

    public FilterState(@NonNull State state) {
        this.state = state;
    }

    protected FilterState(Parcel in) {
        // Reads the ordinal that writeToParcel wrote, so RED travels as 5; reordering or removing
        // constants changes what a number means, and an unknown ordinal throws
        // ArrayIndexOutOfBoundsException.
        state = State.values()[in.readInt()];
    }

    public static final Creator<FilterState> CREATOR = new Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state.ordinal());
    }
}
