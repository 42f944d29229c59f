package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the Google Mobile Ads banner (the served play-services-ads needs seven more AARs
 * and Google Play services): a view that loads nothing. With no ad network here, every load is
 * reported to the listener as failed with a network error.
 */
public final class AdView extends View {
    /** The error code of a load that could not reach the ad network. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    @Nullable
    private AdListener mAdListener;

    public AdView(@NonNull Context context) {
        super(context);
    }

    /** Taken and not used: nothing is shown. */
    public void setAdSize(@NonNull AdSize adSize) {
    }

    /** Taken and not used: no ad network is asked. */
    public void setAdUnitId(@NonNull String adUnitId) {
    }

    public void setAdListener(@Nullable AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Reports the load as failed, later on the main thread, unless the view is destroyed first.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        // Has no check that the size and unit id were set, where the SDK throws
        // IllegalStateException if they were not.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /** Drops the listener, so a pending load reports nothing. */
    public void destroy() {
        mAdListener = null;
    }
}
