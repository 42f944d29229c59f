package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's media source (served ExoPlayer releases lack ExoPlayerFactory, which the app calls): one or more windows of a playlist.
 */
public interface MediaSource {
}
