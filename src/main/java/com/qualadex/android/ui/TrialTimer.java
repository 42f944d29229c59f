/*
 * A text view that counts down to a wall-clock expiry time with a CountDownTimer ticking each
 * second, and formats the time left as days plus hh:mm:ss. Starting again replaces the running
 * countdown, and detaching from the window cancels it so no ticks reach a view that is gone.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the time left in the user's trial, counting down each second ("2d 04:13:09"), and tells
 * its listener when the trial has run out.
 */
public class TrialTimer extends AppCompatTextView {

    /**
     * Told once the count down reaches the trial's end.
     */
    public interface OnFinishedListener {
        void onFinished();
    }

    @Nullable
    private CountDownTimer mCountDownTimer;

    @Nullable
    private OnFinishedListener mOnFinishedListener;

    public TrialTimer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishedListener(@Nullable OnFinishedListener listener) {
        mOnFinishedListener = listener;
    }

    /**
     * Starts counting down to the given time (milliseconds since the epoch), replacing any count
     * down running.
     */
    public void startCountDownTimer(long expiryTimeMillis) {
        stopCountDownTimer();
        // The time left is measured against the wall clock, so a past expiry gives a negative
        // value; it shows as 00:00:00 and reaches the timer as zero, so onFinish runs right away.
        long left = expiryTimeMillis - System.currentTimeMillis();
        setText(format(left));
        mCountDownTimer = new CountDownTimer(Math.max(left, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setText(format(0));
                if (mOnFinishedListener != null) {
                    mOnFinishedListener.onFinished();
                }
            }
        }.start();
    }

    public void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCountDownTimer();
        super.onDetachedFromWindow();
    }

    static String format(long millis) {
        // Negative input counts as zero, and days are split off before hours so hours stay under
        // 24; e.g. 187989000 ms is 2 days plus 15189 s, shown as "2d 04:13:09". Under a day the
        // prefix is left out.
        long seconds = Math.max(millis, 0) / 1000;
        long days = TimeUnit.SECONDS.toDays(seconds);
        seconds -= TimeUnit.DAYS.toSeconds(days);
        // Locale.US keeps the digits ASCII whatever the device language.
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }
}
