package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer's playback controls (served ExoPlayer releases lack ExoPlayerFactory, which the app calls): one play/pause button for the player it holds.
 * Its visibility listener hears each change of its visibility.
 */
public class PlayerControlView extends FrameLayout {
    /** Hears when the controls are shown or hidden. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final ImageButton mPlayPauseButton;
    @Nullable
    private Player mPlayer;
    @Nullable
    private VisibilityListener mVisibilityListener;
    private final Player.EventListener mPlayerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }
    };

    public PlayerControlView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPlayPauseButton = new ImageButton(context);
        // Only toggles play-when-ready, where ExoPlayer's play button also prepares an idle player
        // and seeks an ended one back to its start.
        mPlayPauseButton.setOnClickListener(view -> {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
            }
        });
        addView(mPlayPauseButton);
        updatePlayPauseButton();
    }

    public void setPlayer(@Nullable Player player) {
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
        }
        mPlayer = player;
        if (player != null) {
            player.addListener(mPlayerListener);
        }
        updatePlayPauseButton();
    }

    public void setVisibilityListener(@Nullable VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChange(visibility);
        }
    }

    /** Shows pause while the player is set to play, play otherwise. */
    private void updatePlayPauseButton() {
        // Pause shows whenever play-when-ready is set, even when idle or ended, where ExoPlayer
        // shows it only while buffering or ready.
        boolean playing = mPlayer != null && mPlayer.getPlayWhenReady();
        mPlayPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
