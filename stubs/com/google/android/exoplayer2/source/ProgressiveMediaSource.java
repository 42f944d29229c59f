package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer's media source of one media file (served ExoPlayer releases lack ExoPlayerFactory, which the app calls): keeps the file's URI; nothing is
 * read from it.
 */
public final class ProgressiveMediaSource implements MediaSource {
    private final Uri mUri;

    private ProgressiveMediaSource(@NonNull Uri uri) {
        mUri = uri;
    }

    @NonNull
    public Uri getUri() {
        return mUri;
    }

    /** Makes a {@link ProgressiveMediaSource} for each URI. */
    public static final class Factory {
        /** The data source factory is not used: nothing is read. */
        public Factory(@NonNull DataSource.Factory dataSourceFactory) {
        }

        @NonNull
        public ProgressiveMediaSource createMediaSource(@NonNull Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
