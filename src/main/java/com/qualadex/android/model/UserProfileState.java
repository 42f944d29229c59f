/*
 * Carries the whole profile as one map, the form the user_profile endpoint exchanges, while
 * UserProfileStateEntry holds each pair as its own row.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.HashMap;

/**
 * The user's profile answers as the server keeps them, one map of keys to values (the keys are the
 * profile columns of the user profile configurations).
 */
@Api(path = "user_profile")
public class UserProfileState extends Asset {

    @Expose
    public HashMap<String, String> user_profile;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the map is parcelled, with writeMap.
        dest.writeMap(user_profile);
    }
}
