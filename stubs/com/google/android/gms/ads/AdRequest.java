package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads request (the served play-services-ads needs seven more AARs
 * and Google Play services): it asks for nothing in particular.
 */
public final class AdRequest {
    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
