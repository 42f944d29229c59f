package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer's player view (served ExoPlayer releases lack ExoPlayerFactory, which the app calls): shows no video, only its
 * {@link PlayerControlView}, which holds the player; a tap on the view shows or hides the
 * controls.
 */
public class PlayerView extends FrameLayout {
    private final PlayerControlView mController;

    public PlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mController = new PlayerControlView(context);
        addView(mController, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Only a tap shows or hides the controls here, where ExoPlayer's view also hides them
        // after a timeout.
        setOnClickListener(view -> mController.setVisibility(mController.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    public void setPlayer(@Nullable Player player) {
        mController.setPlayer(player);
    }

    public void setControllerVisibilityListener(@Nullable PlayerControlView.VisibilityListener listener) {
        mController.setVisibilityListener(listener);
    }
}
