/*
 * Implements a swipe-to-dismiss gesture as a touch listener, which may sit on a different view
 * from the one it moves. A down records where the finger started. Moves past the slop turn on
 * swiping, and the view follows the finger. Up or cancel either animates the view out and calls
 * onDismiss at the end, or springs it back. mDownX and mSwiping persist between events and are
 * reset by each down.
 */
package com.belmenia.sdk.vendor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

/**
 * Lets a view be swiped sideways out of sight. A horizontal drag past the touch slop moves the
 * view with the finger and cancels the touched view's press; releasing it farther than half the
 * view's width away slides it out and reports the dismissal, a shorter drag brings it back. Taps
 * pass through untouched, so the touched view still gets its clicks.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Asked before a swipe starts, told once the view has slid out.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    /**
     * Length of both the slide-out and the spring-back animation.
     */
    private static final long ANIMATION_MILLIS = 200;

    private final View mView;
    @Nullable
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    /**
     * Touch slop in pixels for this display; smaller horizontal drags count as taps or jitter.
     */
    private final int mSlop;
    /**
     * Raw screen X, not view-relative X, because the moving view would otherwise shift its own
     * reference point.
     */
    private float mDownX;
    private boolean mSwiping;

    /**
     * @param view      the view that moves and is dismissed (it may differ from the touched view)
     * @param token     handed back to the callbacks
     * @param callbacks asked and told about the dismissal
     */
    public SwipeDismissTouchListener(View view, @Nullable Object token, DismissCallbacks callbacks) {
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        // Measured from the last down on every event; for the down itself the value is stale and
        // goes unused.
        float deltaX = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mSwiping = false;
                // Returning false leaves the down to the touched view, so its press and click
                // behave as usual.
                return false;
            case MotionEvent.ACTION_MOVE:
                // canDismiss is asked each move until it says yes; once swiping has started, it is
                // not asked again in this gesture.
                if (!mSwiping && Math.abs(deltaX) > mSlop && mCallbacks.canDismiss(mToken)) {
                    mSwiping = true;
                    // The touched view gets a copy of the event as a cancel, which ends its
                    // pressed state and stops the release from becoming a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    touched.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // The view follows the finger exactly: a 40 px drag to the left gives a
                    // translation of -40.
                    mView.setTranslationX(deltaX);
                }
                // Moves are consumed only while swiping, so ordinary scrolls and drags under the
                // slop still reach the view.
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                // Only a real release can dismiss; a cancel always springs back. With a width of
                // 300, a release at 160 px dismisses and a release at 120 px returns.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(deltaX) > mView.getWidth() / 2f;
                // The view slides out to at least its full width, in the direction of the drag: a
                // drag of -160 on a 300-wide view ends at -300.
                mView.animate().translationX(dismiss ? Math.signum(deltaX) * Math.max(mView.getWidth(), Math.abs(deltaX)) : 0)
                        .setDuration(ANIMATION_MILLIS)
                        .setListener(!dismiss ? null : new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mCallbacks.onDismiss(mView, mToken);
                            }
                        });
                return true;
            default:
                return false;
        }
    }
}
