package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's timeline (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The stand-in player keeps its windows in the media
 * source and reports no timeline.
 */
public final class Timeline {
    private Timeline() {
    }
}
