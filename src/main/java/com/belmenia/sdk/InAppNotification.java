/*
 * Shows a message banner as a separate panel window laid over the top of an activity, configured
 * through Builder. show() retries every 100 ms until the activity's decor view has a window token,
 * then setVisible(true) starts the auto-dismiss timer and either downloads the thumbnail first or
 * calls showInAppMessage. showInAppMessage adds the container to the WindowManager, fills its
 * views, posts positioning and the slide-in animation, and registers a configuration-change
 * receiver. The view is removed by the timer, by a swipe, by dismiss(), or when the owner view
 * detaches. mIsVisible, isReceiverRegistered and the pending handler messages are the state these
 * paths share.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belmenia.R;
import com.belmenia.sdk.vendor.SwipeDismissTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

final class InAppNotification {
    private static final String TAG = "InAppNotification";
    /**
     * Codes for the messages ViewHandler handles; they only need to differ from one another.
     */
    private static final int MSG_POST_CONFIGURATION_CHANGED = 2;
    private static final int MSG_DISMISS_MESSAGE_VIEW = 3;
    private static final int MSG_POST_SET_VISIBLE = 4;

    private final Context mContext;
    /**
     * Handler() binds to the looper of the constructing thread, so the notification must be built
     * on a thread with a looper, normally the main thread.
     */
    private final Handler mHandler = new ViewHandler(this);
    private final View mOwnerView;
    private final FrameLayout mContainer;
    private final View.OnClickListener onClickListener;
    private final OnShowListener onShowListener;
    private final OnDismissListener onDismissListener;
    private final String title;
    private final String text;
    private Bitmap image;
    private final String imageUrl;
    private final int viewTimeout;
    /**
     * True from the end of showInAppMessage until a dismissal path clears it; setVisible uses it
     * to ignore requests that would not change the state.
     */
    private boolean mIsVisible;
    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mContainerLayoutParams;
    private final int[] mOwnerViewRawLocation = new int[2];
    /**
     * Reused buffer for getLocationInWindow, so that repositioning allocates nothing.
     */
    private final int[] mTempIntArray = new int[2];
    private final IntentFilter mConfigurationChangedFilter = new IntentFilter(
            Intent.ACTION_CONFIGURATION_CHANGED);
    /**
     * Calling removeMessages before sending collapses a burst of configuration changes into one
     * pending reposition. Changes arriving while the banner is hidden are ignored.
     */
    private final BroadcastReceiver mConfigurationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mIsVisible) {
                return;
            }
            mHandler.removeMessages(MSG_POST_CONFIGURATION_CHANGED);
            mHandler.sendEmptyMessage(MSG_POST_CONFIGURATION_CHANGED);
        }
    };
    private final boolean autoDismiss;
    /**
     * Created once and reused, so that removeCallbacks in destroyInAppMessage can cancel a pass
     * that has not yet run.
     */
    private Runnable mPostedVisibleInitializer;
    /**
     * Guards registerReceiver and unregisterReceiver, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Holds the notification weakly, so that delayed messages still queued do not keep a finished
     * notification in memory.
     */
    private static final class ViewHandler extends Handler {

        WeakReference<InAppNotification> inAppNotificationWeakReference;

        public ViewHandler(InAppNotification inAppNotification) {
            this.inAppNotificationWeakReference = new WeakReference<InAppNotification>(inAppNotification);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (inAppNotificationWeakReference.get() == null) {
                return;
            }

            InAppNotification inAppNotification = inAppNotificationWeakReference.get();

            switch (msg.what) {
                case MSG_POST_CONFIGURATION_CHANGED:
                    inAppNotification.onPostConfigurationChanged();
                    break;
                case MSG_DISMISS_MESSAGE_VIEW:
                    inAppNotification.setVisible(false);
                    break;
                case MSG_POST_SET_VISIBLE:
                    // A set-visible retry is dropped if the owner view is still not attached to a
                    // window.
                    if (inAppNotification.mOwnerView.getWindowToken() == null) {
                        break;
                    }
                    inAppNotification.setVisible(true);
                    break;
            }
        }
    }

    private InAppNotification(Builder builder) {
        if (builder.ownerView.getContext() == null) {
            throw new IllegalArgumentException("MessageView's parent must have a valid context");
        }
        // The container, the WindowManager and the receiver registration all use the application
        // context, not the activity.
        mContext = builder.ownerView.getContext().getApplicationContext();
        if (mContext == null) {
            throw new IllegalArgumentException("Unable to get ApplicationContext from parent view");
        }

        mOwnerView = builder.ownerView;
        title = builder.title;
        text = builder.text;
        image = builder.image;
        imageUrl = builder.imageUrl;
        onClickListener = builder.onClickListener;
        onShowListener = builder.onShowListener;
        onDismissListener = builder.onDismissListener;
        viewTimeout = builder.viewTimeout;
        autoDismiss = builder.autoDismiss;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The container and its layout params are built here, so they exist before any show or
        // reposition.
        mContainer = createContainer();
    }

    private FrameLayout createContainer() {
        // The window is not focusable and not touch-modal, so touches outside the banner still
        // reach the activity. TYPE_APPLICATION_PANEL needs the token of an application window,
        // which showInAppMessage supplies. The width is later replaced by the owner view's width.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        params.gravity = Gravity.TOP;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;

        mContainerLayoutParams = params;

        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setMeasureAllChildren(true);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into the frame, so child 0 is its root view; the animations and
        // the swipe listener act on that child.
        layoutInflater.inflate(R.layout.carnival_view_message, frameLayout);
        return frameLayout;
    }

    /**
     * Unregisters the receiver and marks the banner hidden at once. Removal of the window waits
     * for the 250 ms slide-out. Only the animated path calls onDismissListener; if the animation
     * cannot be loaded, the container is removed directly.
     */
    private void destroyInAppMessage() {
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(mConfigurationChangedReceiver);
            isReceiverRegistered = false;
        }
        mIsVisible = false;

        Animation exitAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
        if (exitAnimation != null) {
            exitAnimation.setDuration(250);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation steadyAnimation) { }

                @Override
                public void onAnimationRepeat(Animation openAnimation) { }

                @Override
                public void onAnimationEnd(Animation openAnimation) {
                    // Removal is posted, so it runs after the animation callback has returned.
                    mHandler.post(new Runnable() {
                        public void run() {
                            // The container may already have been removed by the detach listener,
                            // so removal is skipped when it has no window token.
                            if (mContainer.getWindowToken() != null) {
                                mWindowManager.removeView(mContainer);
                            }

                            if (onDismissListener != null) {
                                onDismissListener.onDismiss(InAppNotification.this);
                            }
                        }
                    });
                }
            });
            View animatingView = mContainer.getChildAt(0);
            if (animatingView != null) {
                animatingView.startAnimation(exitAnimation);
            }
        } else {
            if (mContainer.getWindowToken() != null) {
                mWindowManager.removeView(mContainer);
            }
        }
        // Cancels the positioning and slide-in pass if the banner is dismissed before that pass
        // runs.
        mHandler.removeCallbacks(mPostedVisibleInitializer);
    }

    /**
     * When the activity's decor view leaves its window, the banner is removed synchronously with
     * removeViewImmediate. A listener is added each time showInAppMessage runs.
     */
    private void destroyItselfWhenViewIsDetached() {
        mOwnerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mContainer.getWindowToken() != null) {
                    mWindowManager.removeViewImmediate(mContainer);
                }
            }
        });
    }

    /**
     * Re-arms the timer rather than adding a second one. Example: with viewTimeout 5000, a
     * configuration change 3 s after showing moves the dismissal to 8 s after showing. Nothing is
     * scheduled when autoDismiss is false.
     */
    private void dismissControlsDelayed(int millis) {
        if (autoDismiss) {
            mHandler.removeMessages(MSG_DISMISS_MESSAGE_VIEW);
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_MESSAGE_VIEW, millis);
        }
    }

    /**
     * Runs after addView on every show. It fills the title and body, wires the button, and hides
     * the thumbnail when there is no bitmap.
     */
    private void formatContainer() {
        final TextView title = mContainer.findViewById(R.id.titleTextView);
        final TextView body = mContainer.findViewById(R.id.bodyTextView);
        final Button action = mContainer.findViewById(R.id.interactionButton);
        final ImageView imageView = mContainer.findViewById(R.id.thumbnailImageView);

        title.setText(this.title);

        body.setText(this.text);

        action.setOnClickListener(onClickListener);

        if (image == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageBitmap(formatThumbnail(image));
        }
        // Let's add swipe to dismiss
        SwipeDismissTouchListener listener = new SwipeDismissTouchListener(mContainer.getChildAt(0), null, new SwipeDismissTouchListener.DismissCallbacks() {

            @Override
            public boolean canDismiss(Object token) {
                return true;
            }

            @Override
            public void onDismiss(View view, Object token) {
                mContainer.setVisibility(View.GONE);
                mIsVisible = false;
                if (isReceiverRegistered) {
                    mContext.unregisterReceiver(mConfigurationChangedReceiver);
                    isReceiverRegistered = false;
                }
                // new Handler() uses the looper of the thread running the callback. The removal
                // runs after the swipe callback returns.
                new Handler().post(new Runnable() {
                    public void run() {
                        if (mContainer.getWindowToken() != null) {
                            mWindowManager.removeView(mContainer);
                        }
                    }
                });
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(InAppNotification.this);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            //only enable touch listener for api level 12 and higher
            action.setOnTouchListener(listener);
        }

    }

    /**
     * Draws a rounded rectangle, then draws the bitmap with SRC_IN, which keeps bitmap pixels only
     * where the rectangle was painted. The rectangle extends 50 px past the right edge, so only
     * the left corners are rounded. Example: for a 100x100 bitmap the rectangle is 150 wide, and
     * the output's right edge stays square. COMPLEX_UNIT_PX returns 3 unchanged, giving a 3-pixel
     * radius.
     */
    private Bitmap formatThumbnail(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 3, mContext.getResources()
                .getDisplayMetrics());
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(0, 0, bitmap.getWidth() + 50, bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private int getStatusBarHeight(Context context) {
        // Fallback height in pixels, used when the platform has no status_bar_height dimension.
        int statusBarHeight = 64;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Downloads the thumbnail on a background thread. onPostExecute runs on the main thread,
     * stores the bitmap and calls setVisible(true) again. Because image is now non-null, that call
     * goes straight to showInAppMessage and restarts the dismiss timer.
     */
    private void loadImageUrlBeforeShowing() {

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap decoded = BitmapFactory.decodeStream(input);
                    // decodeStream returns null for data it cannot decode. A 1x1 placeholder, like
                    // the one used on IOException, keeps image non-null, so the download is not
                    // attempted again.
                    return decoded != null ? decoded : Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                } catch (IOException e) {
                    Carnival.getLogger().e(Global.LOG_TAG, "IO Error loading message thumbnail:" + e.getLocalizedMessage());
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                }

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                image = result;
                setVisible(true);
            }
        }.execute();
    }

    private void onPostConfigurationChanged() {
        dismissControlsDelayed(viewTimeout);
        refreshPositioningVariables();
    }

    /**
     * Places the banner at the owner view's window x, and at its window y plus the status bar
     * height. Example: a decor view at (0, 0) with a 72 px status bar gives y = 72 under gravity
     * TOP. The WindowManager is updated only while the container is added, which mIsVisible
     * indicates.
     */
    private void refreshPositioningVariables() {
        if (mOwnerView.getWindowToken() == null) {
            return;
        }

        final int ownerViewWidth = mOwnerView.getWidth();
        final int statusBarHeight = getStatusBarHeight(mOwnerView.getContext());

        mOwnerView.getLocationOnScreen(mOwnerViewRawLocation);

        final int[] tempIntArray = mTempIntArray;
        mOwnerView.getLocationInWindow(tempIntArray);

        mContainerLayoutParams.x = tempIntArray[0];
        mContainerLayoutParams.width = ownerViewWidth;
        mContainerLayoutParams.y = tempIntArray[1] + statusBarHeight;
        if (mIsVisible) {
            mWindowManager.updateViewLayout(mContainer, mContainerLayoutParams);
        }
    }

    /**
     * With no owner window token, at most one retry message is queued (hasMessages prevents
     * duplicates) before returning. The timer is armed before the mIsVisible check, so showing an
     * already visible banner restarts its countdown. Hiding a banner that is not visible does
     * nothing.
     */
    private void setVisible(final boolean visible) {
        if (visible) {
            if (mOwnerView.getWindowToken() == null) {
                if (!mHandler.hasMessages(MSG_POST_SET_VISIBLE)) {
                    mHandler.sendEmptyMessage(MSG_POST_SET_VISIBLE);
                }
                return;
            }
            dismissControlsDelayed(viewTimeout);
        }

        if (mIsVisible == visible) {
            return;
        }

        if (visible) {
            // A bitmap given to the Builder takes precedence; the URL is fetched only when there
            // is no bitmap and the URL is non-empty.
            if (image == null && !TextUtils.isEmpty(imageUrl)) {
                loadImageUrlBeforeShowing();
            } else {
                showInAppMessage();
            }
        } else {
            destroyInAppMessage();
        }
    }

    private void showInAppMessage() {
        // The token is taken from the owner view on the first show and kept for later shows.
        if (mContainerLayoutParams.token == null) {
            mContainerLayoutParams.token = mOwnerView.getWindowToken();
        }

        mWindowManager.addView(mContainer, mContainerLayoutParams);
        formatContainer();

        if (mPostedVisibleInitializer == null) {
            mPostedVisibleInitializer = new Runnable() {
                @Override
                public void run() {
                    refreshPositioningVariables();
                    Animation openAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
                    if (openAnimation != null) {
                        View animatingView = mContainer.getChildAt(0);
                        openAnimation.setDuration(250);
                        if (animatingView != null) {
                            animatingView.startAnimation(openAnimation);
                        }
                    }
                }
            };
        }
        // Positioning and the slide-in run on a later pass of the handler's looper, after addView
        // has been called.
        mHandler.post(mPostedVisibleInitializer);

        if (!isReceiverRegistered) {
            mContext.registerReceiver(mConfigurationChangedReceiver, mConfigurationChangedFilter);
            isReceiverRegistered = true;
        }

        mIsVisible = true;
        destroyItselfWhenViewIsDetached();

        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    public void dismiss() {
        setVisible(false);
    }

    /**
     * Retries every 100 ms for as long as the decor view lacks a window token; there is no limit
     * on the number of attempts.
     */
    public void show() {
        if (mOwnerView.getWindowToken() != null) {
            setVisible(true);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            }, 100);
        }
    }

    protected interface OnShowListener {
        void onShow(InAppNotification message);
    }

    protected interface OnDismissListener {
        void onDismiss(InAppNotification message);
    }

    /**
     * Builder class will assist in the construction of the InAppNotification object.
     */
    protected static final class Builder {

        private View ownerView;
        private String title, text, imageUrl;
        private Bitmap image;
        private View.OnClickListener onClickListener;
        private OnShowListener onShowListener;
        private OnDismissListener onDismissListener;
        /**
         * The defaults are a 5000 ms display time with auto-dismiss on.
         */
        private int viewTimeout = 5000;
        private boolean autoDismiss = true;

        public Builder(@NonNull Activity ownerActivity) {
            // The decor view's window token is the one the panel window attaches to, and its
            // position and width drive the layout.
            this.ownerView = ownerActivity.getWindow().getDecorView();
        }

        public InAppNotification build() {
            return new InAppNotification(this);
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setAutoDismiss(boolean flag) {
            autoDismiss = flag;
        }

        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setViewTimeout(int viewTimeout) {
            this.viewTimeout = viewTimeout;
            return this;
        }
    }
}
