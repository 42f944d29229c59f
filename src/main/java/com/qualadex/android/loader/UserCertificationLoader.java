/*
 * Loads one user certification in the background and keeps it. Later starts deliver the kept
 * result at once, and a new load runs only while nothing is kept.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.UserCertificationAsset;

/**
 * Loads one of the user's certifications (by its id) with what UserCertificationFragment shows of
 * it; null when it is not stored.
 */
public class UserCertificationLoader extends AsyncTaskLoader<UserCertificationAsset> {
    private final int mUserCertificationId;
    /**
     * Set by the background load. It stays null when the certification is not found, so every
     * start then loads again.
     */
    private UserCertificationAsset mData;

    public UserCertificationLoader(@NonNull Context context, int userCertificationId) {
        super(context);
        mUserCertificationId = userCertificationId;
    }

    @Override
    protected void onStartLoading() {
        // A restart, for example after a configuration change, hands back the kept certification
        // without querying again.
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public UserCertificationAsset loadInBackground() {
        Debug.v("userCertificationId: %d", mUserCertificationId);
        mData = AssetHelper.loadUserCertification(getContext(), mUserCertificationId);
        return mData;
    }
}
