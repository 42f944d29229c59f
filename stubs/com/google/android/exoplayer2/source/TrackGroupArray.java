package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's track groups (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The stand-in player reads no tracks.
 */
public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
