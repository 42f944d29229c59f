package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer's media source of one media file (served ExoPlayer releases lack
 * ExoPlayerFactory, which the app calls): nothing is read from the file.
 */
public final class ProgressiveMediaSource implements MediaSource {
    private ProgressiveMediaSource() {
    }

    /** Makes a {@link ProgressiveMediaSource} for each URI. */
    public static final class Factory {
        /** The data source factory is not used: nothing is read. */
        public Factory(@NonNull DataSource.Factory dataSourceFactory) {
        }

        @NonNull
        public ProgressiveMediaSource createMediaSource(@NonNull Uri uri) {
            // The URI is dropped, where ExoPlayer's source keeps it and reads the file once
            // prepared.
            return new ProgressiveMediaSource();
        }
    }
}
