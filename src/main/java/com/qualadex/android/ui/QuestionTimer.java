package com.qualadex.android.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

import java.util.concurrent.TimeUnit;

/**
 * The time left to answer a timed question: the minutes and seconds and a bar that empties. When
 * the time runs out it shows the time-out mark and tells its listener; time that ran out while
 * the timer was stopped (the screen was away) is told when the timer starts again.
 */
public class QuestionTimer extends LinearLayout {

    /**
     * Told when the time of the question is up.
     */
    public interface QuestionTimerNotifications {

        /**
         * @param expiredWhileBackgrounded whether the time ran out while the timer was stopped.
         */
        void onTimesUp(boolean expiredWhileBackgrounded);
    }

    private final TextView mTimeText;
    private final ProgressBar mProgressBar;
    private View mTimeoutView;

    private long mRemainingTimeMillis;
    private long mTotalTimeMillis;
    private long mEndTimeMillis;
    @Nullable
    private QuestionTimerNotifications mNotifications;
    @Nullable
    private CountDownTimer mCountDownTimer;
    private boolean mTimesUp;

    public QuestionTimer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(1000);
        addView(mProgressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTimeText = new TextView(context);
        mTimeText.setPadding(getResources().getDimensionPixelSize(R.dimen.global_padding_small), 0, 0, 0);
        addView(mTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the time left and the question's whole time; the timer runs from {@link #startTimer()}.
     */
    public void setupTimer(long remainingTimeMillis, long totalTimeMillis, @Nullable QuestionTimerNotifications notifications) {
        Debug.v("remaining: %d, total: %d", remainingTimeMillis, totalTimeMillis);
        cancel();
        mRemainingTimeMillis = Math.max(0, remainingTimeMillis);
        mTotalTimeMillis = totalTimeMillis;
        mNotifications = notifications;
        mTimesUp = false;
        if (mTimeoutView != null) {
            removeView(mTimeoutView);
            mTimeoutView = null;
        }
        render(mRemainingTimeMillis);
    }

    /**
     * Runs the timer down from the time left.
     */
    public void startTimer() {
        Debug.v("remaining: %d", mRemainingTimeMillis);
        cancel();
        if (mTimesUp) {
            return;
        }
        if (mRemainingTimeMillis <= 0) {
            timesUp(true);
            return;
        }
        mEndTimeMillis = SystemClock.elapsedRealtime() + mRemainingTimeMillis;
        mCountDownTimer = new CountDownTimer(mRemainingTimeMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRemainingTimeMillis = millisUntilFinished;
                render(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mRemainingTimeMillis = 0;
                render(0);
                timesUp(false);
            }
        }.start();
    }

    /**
     * Stops the timer, keeping the time left.
     */
    public void stopTimer() {
        Debug.v();
        if (mCountDownTimer != null) {
            mRemainingTimeMillis = Math.max(0, mEndTimeMillis - SystemClock.elapsedRealtime());
        }
        cancel();
    }

    private void cancel() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void timesUp(boolean expiredWhileBackgrounded) {
        mTimesUp = true;
        if (mTimeoutView == null) {
            mTimeoutView = LayoutInflater.from(getContext()).inflate(R.layout.question_timer_view_pop_up, this, false);
            addView(mTimeoutView, 0);
        }
        if (mNotifications != null) {
            mNotifications.onTimesUp(expiredWhileBackgrounded);
        }
    }

    private void render(long remainingTimeMillis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTimeMillis + 999);
        mTimeText.setText(Utils.format("%d:%02d", seconds / 60, seconds % 60));
        mProgressBar.setProgress(mTotalTimeMillis > 0 ? (int) (1000 * remainingTimeMillis / mTotalTimeMillis) : 0);
    }
}
