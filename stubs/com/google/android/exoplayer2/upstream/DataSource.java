package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's source of media data (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The stand-in player reads no data.
 */
public interface DataSource {
    /** Makes data sources. */
    interface Factory {
    }
}
