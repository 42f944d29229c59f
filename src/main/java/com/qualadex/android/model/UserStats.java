/*
 * Carries the per-day counts of answered questions from the user_stats endpoint. Gson fills the
 * list through its exposed serialized name, and writing to a Parcel writes only that list and none
 * of Asset's fields.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * The user's study statistics kept by the server: how many questions were answered on each day.
 */
@Api(path = "user_stats")
public class UserStats extends Asset {

    @Expose
    @SerializedName("questions_answered_count_states")
    public ArrayList<QuestionsAnsweredCountState> questionsAnsweredCountStates;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(questionsAnsweredCountStates);
    }
}
