package com.google.android.exoplayer2;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for ExoPlayer's player factory (served ExoPlayer releases lack ExoPlayerFactory, which the app calls).
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** A new idle player; the stand-in needs nothing from the context. */
    @NonNull
    public static SimpleExoPlayer newSimpleInstance(@NonNull Context context) {
        // The context is ignored, where ExoPlayer's factory builds its default renderers, track
        // selector and load control from it.
        return new SimpleExoPlayer();
    }
}
