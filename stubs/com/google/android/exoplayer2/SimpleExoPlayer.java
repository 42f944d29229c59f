package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer's player (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). No renderer is rebuilt, so it plays nothing and its
 * position does not move; it keeps the playlist (one window per source of a
 * {@link ConcatenatingMediaSource}), the current window, the position and whether to play when
 * ready, and tells its listeners of state changes and seeks later on the main thread, as a player
 * does.
 */
public class SimpleExoPlayer implements Player {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new ArrayList<>();
    @Nullable
    private MediaSource mMediaSource;
    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mWindowIndex;
    private long mPositionMs;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(@NonNull EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sets whether to play once ready (play or pause); a change is reported as a state change.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // ExoPlayer also reports onIsPlayingChanged when playing starts or stops, but this stub
        // never calls it.
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    /**
     * Moves to a position in a window; {@link C#TIME_UNSET} stands for the window's start. Reported
     * as a seek discontinuity.
     */
    public void seekTo(int windowIndex, long positionMs) {
        // There is no index check here, where ExoPlayer throws IllegalSeekPositionException for a
        // window past a non-empty playlist; ExoPlayer also reports onSeekProcessed, which this
        // stub never calls.
        mWindowIndex = windowIndex;
        mPositionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
    }

    /**
     * Takes the media source as the playlist. Nothing is loaded: the player buffers and is then
     * ready, or ended if the playlist is empty. The window and position stay as they are (the app
     * asks for no reset).
     */
    public void prepare(@NonNull MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // Both flags are ignored and no onTimelineChanged is reported, unlike ExoPlayer; buffering
        // and the final state are queued together, where ExoPlayer reaches ready only after
        // loading.
        mMediaSource = mediaSource;
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(getWindowCount() == 0 ? STATE_ENDED : STATE_READY);
    }

    @Override
    public int getCurrentWindowIndex() {
        return mWindowIndex;
    }

    /** @return the window before the current one in the playlist, or -1 at the first */
    public int getPreviousWindowIndex() {
        return mWindowIndex > 0 ? mWindowIndex - 1 : -1;
    }

    /** @return the window after the current one in the playlist, or -1 at the last */
    public int getNextWindowIndex() {
        return mWindowIndex + 1 < getWindowCount() ? mWindowIndex + 1 : -1;
    }

    /** @return the position in the current window, in milliseconds */
    public long getContentPosition() {
        return mPositionMs;
    }

    /**
     * Drops the listeners (reports not yet delivered are dropped too) and the playlist; the player
     * is idle.
     */
    public void release() {
        mListeners.clear();
        mMediaSource = null;
        mPlaybackState = STATE_IDLE;
    }

    private int getWindowCount() {
        // A ConcatenatingMediaSource nested inside another counts as one window here, where
        // ExoPlayer counts each of its windows.
        if (mMediaSource instanceof ConcatenatingMediaSource) {
            return ((ConcatenatingMediaSource) mMediaSource).getSize();
        }
        return mMediaSource == null ? 0 : 1;
    }

    private void setPlaybackState(int playbackState) {
        mPlaybackState = playbackState;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = mPlayWhenReady;
        final int playbackState = mPlaybackState;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
    }

    /**
     * Reports an event on the main thread to the listeners registered now that are still
     * registered then.
     */
    private void notifyListeners(@NonNull Consumer<EventListener> event) {
        final List<EventListener> listeners = new ArrayList<>(mListeners);
        mHandler.post(() -> {
            for (EventListener listener : listeners) {
                if (mListeners.contains(listener)) {
                    event.accept(listener);
                }
            }
        });
    }
}
