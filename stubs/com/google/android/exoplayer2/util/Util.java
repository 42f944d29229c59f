package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Stand-in for ExoPlayer's utilities (served ExoPlayer releases lack ExoPlayerFactory, which the app calls).
 */
public final class Util {
    private Util() {
    }

    /**
     * @return the application name with the Android release, e.g. "App (Android 15)"
     */
    @NonNull
    public static String getUserAgent(@NonNull Context context, @NonNull String applicationName) {
        // Leaves out the app's version name and the ExoPlayer version, which ExoPlayer's user
        // agent carries.
        return applicationName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
