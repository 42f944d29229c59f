package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the served play-services-ads needs seven more AARs
 * and Google Play services): hears what an {@link AdView} reports. Each method does nothing here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
