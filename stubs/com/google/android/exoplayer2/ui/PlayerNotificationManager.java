package com.google.android.exoplayer2.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer's media notification (served ExoPlayer releases lack ExoPlayerFactory, which the app calls): while the player it is given buffers or is
 * ready, posts a notification (through NotificationManager, on the app's channel and id) with
 * the title, text, large icon and content intent of the app's adapter, updated on each state
 * change and seek, and ongoing while the player is set to play; cancels it otherwise.
 */
public class PlayerNotificationManager {
    /** Gives the notification its content for the player's current window. */
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        @Nullable
        PendingIntent createCurrentContentIntent(Player player);

        @Nullable
        String getCurrentContentText(Player player);

        /** @return the icon now, or null and later {@link BitmapCallback#onBitmap} */
        @Nullable
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    /** Takes a large icon that was loaded later. */
    public final class BitmapCallback {
        private BitmapCallback() {
        }

        public void onBitmap(@Nullable Bitmap bitmap) {
            // Posts at once on the caller's thread, even for an icon asked for an earlier window,
            // where ExoPlayer posts on the main thread and drops a bitmap from an outdated
            // request.
            if (bitmap != null && isShown()) {
                post(bitmap);
            }
        }
    }

    private final Context mContext;
    private final String mChannelId;
    private final int mNotificationId;
    private final MediaDescriptionAdapter mAdapter;
    /**
     * Starts at 0 here, where ExoPlayer defaults to its own small notification icon.
     */
    @DrawableRes
    private int mSmallIcon;
    @Nullable
    private Player mPlayer;
    private int mPlaybackState = Player.STATE_IDLE;
    private final Player.EventListener mPlayerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            mPlaybackState = playbackState;
            update();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            update();
        }
    };

    public PlayerNotificationManager(@NonNull Context context, @NonNull String channelId, int notificationId,
                                     @NonNull MediaDescriptionAdapter mediaDescriptionAdapter) {
        mContext = context.getApplicationContext();
        mChannelId = channelId;
        mNotificationId = notificationId;
        mAdapter = mediaDescriptionAdapter;
    }

    public void setSmallIcon(@DrawableRes int smallIcon) {
        mSmallIcon = smallIcon;
    }

    /**
     * Follows the given player from its next report on; null cancels the notification.
     */
    public void setPlayer(@Nullable Player player) {
        // The notification waits for the player's next state report, where ExoPlayer reads the new
        // player's current state at once.
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
        }
        mPlayer = player;
        mPlaybackState = Player.STATE_IDLE;
        if (player != null) {
            player.addListener(mPlayerListener);
        }
        update();
    }

    private boolean isShown() {
        return mPlayer != null
                && (mPlaybackState == Player.STATE_BUFFERING || mPlaybackState == Player.STATE_READY);
    }

    /** Posts the notification with the adapter's icon, or cancels it. */
    private void update() {
        if (isShown()) {
            post(mAdapter.getCurrentLargeIcon(mPlayer, new BitmapCallback()));
        } else {
            NotificationManagerCompat.from(mContext).cancel(mNotificationId);
        }
    }

    private void post(@Nullable Bitmap largeIcon) {
        // A plain notification with no media style and no play, pause or skip actions, unlike
        // ExoPlayer's.
        NotificationManagerCompat.from(mContext).notify(mNotificationId,
                new NotificationCompat.Builder(mContext, mChannelId)
                        .setSmallIcon(mSmallIcon)
                        .setContentTitle(mAdapter.getCurrentContentTitle(mPlayer))
                        .setContentText(mAdapter.getCurrentContentText(mPlayer))
                        .setContentIntent(mAdapter.createCurrentContentIntent(mPlayer))
                        .setLargeIcon(largeIcon)
                        .setOngoing(mPlayer.getPlayWhenReady())
                        .build());
    }
}
