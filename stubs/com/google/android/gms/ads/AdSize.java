package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads banner size (the served play-services-ads needs seven more
 * AARs and Google Play services).
 */
public final class AdSize {
    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
