package com.google.android.exoplayer2.source;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer's playlist of media sources (served ExoPlayer releases lack ExoPlayerFactory, which the app calls): one window per source, in the order
 * added.
 */
public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> mMediaSources = new ArrayList<>();

    public void addMediaSource(@NonNull MediaSource mediaSource) {
        mMediaSources.add(mediaSource);
    }

    public int getSize() {
        return mMediaSources.size();
    }
}
