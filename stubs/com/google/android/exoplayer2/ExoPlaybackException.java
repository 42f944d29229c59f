package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's playback error (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The stand-in player loads nothing, so it never
 * reports one.
 */
public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException() {
    }
}
