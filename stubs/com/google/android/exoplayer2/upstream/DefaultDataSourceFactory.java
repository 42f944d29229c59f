package com.google.android.exoplayer2.upstream;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for ExoPlayer's default data source factory (served ExoPlayer releases lack ExoPlayerFactory, which the app calls). The stand-in player reads no data, so
 * the context and user agent are not used.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(@NonNull Context context, @NonNull String userAgent) {
    }
}
