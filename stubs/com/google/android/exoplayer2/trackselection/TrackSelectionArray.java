package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer's track selections (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The stand-in player selects no tracks.
 */
public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
