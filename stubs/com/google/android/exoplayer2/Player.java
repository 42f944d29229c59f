/*
 * Declares far fewer methods than ExoPlayer's Player, with no playback state, seek, timeline or
 * repeat calls; SimpleExoPlayer adds the few the app uses as its own methods.
 */
package com.google.android.exoplayer2;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer's player interface (served ExoPlayer releases lack ExoPlayerFactory, which the app calls).
 */
public interface Player {
    /** Not prepared, or released. */
    int STATE_IDLE = 1;
    /** Preparing its media. */
    int STATE_BUFFERING = 2;
    /** Able to play from the current position. */
    int STATE_READY = 3;
    /** Finished, or has nothing to play. */
    int STATE_ENDED = 4;

    /** The playback moved on to the next window. */
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    /** The position was moved by a seek. */
    int DISCONTINUITY_REASON_SEEK = 1;
    /** A seek was adjusted to a position that can be played. */
    int DISCONTINUITY_REASON_SEEK_ADJUSTMENT = 2;
    /** An ad was inserted. */
    int DISCONTINUITY_REASON_AD_INSERTION = 3;
    /** Any other reason. */
    int DISCONTINUITY_REASON_INTERNAL = 4;

    void addListener(@NonNull EventListener listener);

    void removeListener(@NonNull EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getCurrentWindowIndex();

    /** Hears the changes of a player; each method does nothing unless overridden. */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }
}
