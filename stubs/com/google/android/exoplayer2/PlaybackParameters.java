/*
 * Has no speed or pitch and no public constructor, unlike ExoPlayer's class.
 */
package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's playback speed and pitch (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The app sets none, so the stand-in
 * player never changes them.
 */
public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
