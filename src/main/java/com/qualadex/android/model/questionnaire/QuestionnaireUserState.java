/*
 * Stands for the user's place in a questionnaire but carries no data through a Parcel.
 * writeToParcel writes nothing, and CREATOR reads nothing and returns a fresh empty object, so a
 * parcelled copy keeps none of Asset's fields.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.model.Asset;

/**
 * Where the user stands in a questionnaire, as the questionnaire endpoint sends it beside the
 * questionnaire.
 */
public class QuestionnaireUserState extends Asset {

    public static final Parcelable.Creator<QuestionnaireUserState> CREATOR = new Parcelable.Creator<QuestionnaireUserState>() {
        public QuestionnaireUserState createFromParcel(Parcel in) {
            return new QuestionnaireUserState();
        }

        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
