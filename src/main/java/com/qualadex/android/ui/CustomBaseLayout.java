package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Layout that can show user onboarding tooltips, optionally pointing at a tagged target view.
 */
@SuppressWarnings("LongParameterList")
public class CustomBaseLayout extends FrameLayout {

    /**
     * Bit flags so one result can carry both orientation and layout changes at once. NO_CHANGE is
     * always set, so callers test only the other two bits.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface UiState {
        int NO_CHANGE = 1; // 0b0001
        int ORIENTATION_CHANGE = 2; // 0b0010
        int LAYOUT_CHANGE = 4; // 0b0100
    }

    private FrameLayout mLayoutHolder;
    /**
     * Zero means no size recorded yet, so the first check never reports an orientation change.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Starts at -1 so the first check always differs from any computed position and reports a
     * layout change.
     */
    private float mTargetX = -1;
    private float mTargetY = -1;

    // Watches the layout for the target view.
    // This will check for the target view when the new layout is ready and will render the tooltip.
    private TargetViewObserver mTargetViewObserver;

    public CustomBaseLayout(@NonNull Context context) {
        super(context);
        Debug.v();
        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Debug.v();
        init(context);
    }

    /**
     * Updates the stored screen size and target position and reports what changed.
     *
     * @param context  The {@link Context}.
     * @param targetView The tag of the view to get the `x` and `y` position of, or `null`.
     * @return uiState UiState.
     */
    @UiState
    private int checkUiState(@NonNull Context context, @Nullable Object targetView) {
        Debug.v();

        // Uses this layout's size, not the display's. Tooltip placement and clamping are done in
        // these coordinates.
        final int screenWidth = getWidth();
        final int screenHeight = getHeight();
        Debug.v("screenWidth w: %s, screenHeight: %s", screenWidth, screenHeight);

        // A position of (0, 0) means "no target" to renderView, which then centers the tooltip
        // instead of pointing at a view.
        float targetX = 0;
        float targetY = 0;

        if (targetView != null) {
            final View view = findViewWithTag(targetView);
            Debug.v("view: %s", view);
            if (view != null) {
                // The context must be an Activity, or this cast throws.
                final Window window = ((Activity) context).getWindow();
                final Rect rect = new Rect();
                // Offsets of the visible display frame within the screen.
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                final int topOffset = rect.top;
                final int leftOffset = rect.left;
                Debug.v("topOffset: %s, leftOffset: %s", topOffset, leftOffset);

                final int[] coords = new int[2];
                view.getLocationOnScreen(coords);
                // Center of the target relative to the visible frame. For example, a view at
                // screen x 300 with width 100 and a left offset of 0 gives targetX 350.
                targetX = coords[0] - leftOffset + view.getWidth() / 2f;
                targetY = coords[1] - topOffset + view.getHeight() / 2f;
            }
        }
        Debug.v("targetX: %s, targetY: %s", targetX, targetY);

        @UiState
        int uiState = UiState.NO_CHANGE;

        // Skipped on the first call, when no earlier size exists to compare against.
        if (mScreenWidth != 0 && mScreenHeight != 0) {
            // Check if orientation has changed.
            if (mScreenWidth != screenWidth || mScreenHeight != screenHeight) {
                uiState |= UiState.ORIENTATION_CHANGE;
            }
        }

        if (mTargetX != targetX || mTargetY != targetY) {
            uiState |= UiState.LAYOUT_CHANGE;
        }

        // Stored before rendering, so the next layout pass reports no change unless something
        // really moved.
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mTargetX = targetX;
        mTargetY = targetY;

        Debug.v("uiState: %d", uiState);
        return uiState;
    }

    /**
     * Cleans up the layout.
     *
     * @param tooltip true to remove the tooltip view, otherwise false.
     * @param target  true to remove the target view, otherwise false.
     * @param listener true to remove the layout listener, otherwise false.
     * @param userClosed true to notify the tour listener that the tooltip was dismissed, otherwise false.
     */
    private void cleanUp(boolean tooltip, boolean target, boolean listener, boolean userClosed) {
        Debug.v("tooltip: %b, target: %b, listener: %b, userClosed: %b", tooltip, target, listener, userClosed);

        if (listener) {
            if (mTargetViewObserver != null) {
                Debug.v("Removing layout listener");
                // The listener is removed from the layout it was registered on, which is held by
                // the observer.
                mTargetViewObserver.mCustomBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mTargetViewObserver.mLayoutListener);
            }
        }

        if (target && mLayoutHolder != null) {
            final View targetView = mLayoutHolder.findViewById(R.id.pulse);
            Debug.v("Removing target view: %s", targetView);
            if (targetView != null) {
                mLayoutHolder.removeView(targetView);
            }
        }

        if (tooltip && mLayoutHolder != null) {
            final View tooltipView = mLayoutHolder.findViewById(R.id.tooltip);
            Debug.v("Removing tooltip view: %s", tooltipView);
            if (tooltipView != null) {
                mLayoutHolder.removeView(tooltipView);
            }
        }

        if (userClosed && mTargetViewObserver != null) {
            if (mTargetViewObserver.mTourInterface != null) {
                Debug.v("Notifying listeners");
                mTargetViewObserver.mTourInterface.onDismiss();
                // The observer is only dropped when there is a tour listener to notify and its
                // layout listener was removed. Otherwise it stays and can still be used for
                // listener removal.
                if (listener) {
                    mTargetViewObserver = null;
                }
            }
        }
    }

    /**
     * Initialize the object.
     *
     * @param context The {@link Context}.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(@NonNull Context context) {
        Debug.v();
        mLayoutHolder = new FrameLayout(context);
        // Keeps the overlay holder drawn above every sibling child.
        mLayoutHolder.setZ(Float.MAX_VALUE);
        addView(mLayoutHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Any touch on the holder outside the tooltip dismisses the tour entirely and stops
        // listening for layout.
        mLayoutHolder.setOnTouchListener((v, event) -> {
            Debug.v("Touch outside the tooltip");
            cleanUp(true, true, true, true);
            return super.onTouchEvent(event);
        });
    }

    /**
     * Renders the user onboarding tip view.
     *
     * @param context  The {@link Context}.
     * @param tourConfig The {@link TourHelper.TourConfig}.
     * @param title      The title or `null`.
     * @param text        The text or `null`.
     * @param targetView     The tag of the view to get the `x` and `y` position of, or `null`.
     * @param disableTarget  true to skip rendering the pulse view on the target.
     * @param action     The {@link NavigationItemAsset} associated with the tooltip button.
     * @param tour  The tour name.
     * @param userId  The user id.
     * @param sequenceNumber  The sequence number.
     * @param params  Extra parameters passed along to the tracked event.
     */
    @SuppressWarnings({"PMD.GodClass", "PMD.NPathComplexity"})
    private void renderView(@NonNull Context context, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object targetView, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, targetView, tour, userId, sequenceNumber);

        // This also updates the stored size and target, which the positioning code below reads.
        int uiState = checkUiState(context, targetView);

        // A change occurs when:
        // 1. The screen size has changed since the last check.
        // 2. The target view position has changed.
        boolean uiOrientationChange = (uiState & UiState.ORIENTATION_CHANGE) == UiState.ORIENTATION_CHANGE;
        boolean uiLayoutChange = (uiState & UiState.LAYOUT_CHANGE) == UiState.LAYOUT_CHANGE;
        Debug.v("uiOrientationChange: %b, uiLayoutChange: %b", uiOrientationChange, uiLayoutChange);

        // Global layout fires often, so re-rendering only happens when the size or the target
        // moved. This avoids duplicate views and repeated tracking.
        if (!uiOrientationChange && !uiLayoutChange) {
            // Bail. No changes.
            Debug.v("No change");
            return;
        }

        Debug.v("Rendering new layout");

        // The layout listener is kept, so the tooltip can follow later moves of the target.
        cleanUp(true, true, false, false); // Remove the existing tooltip and pulse views if needed.

        // Add the tooltip view to the layout holder.
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Relies on checkUiState giving exactly (0, 0) when there is no tag or no view was found.
        boolean renderTarget = !(mTargetX == 0 && mTargetY == 0);
        Debug.v("renderTarget: %b", renderTarget);

        View layoutTooltip = layoutInflater.inflate(R.layout.view_tooltip, mLayoutHolder, true);
        View viewTooltip = layoutTooltip.findViewById(R.id.tooltip);

        // Configure the tooltip view.
        TextView titleView = viewTooltip.findViewById(R.id.tooltip_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(Html.fromHtml(title));
        } else {
            titleView.setVisibility(GONE);
        }
        TextView textView = viewTooltip.findViewById(R.id.tooltip_text);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setVisibility(GONE);
        }
        Button buttonView = viewTooltip.findViewById(R.id.tooltip_button);
        if (action != null) {
            buttonView.setText(Html.fromHtml(action.getName()));
            String navigationDestination = action.getNavigationDestination();
            if (NavigationDestination.isHome(navigationDestination)) {
                // The drawable is mutated before tinting so the shared drawable state used
                // elsewhere is not tinted.
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_home);//NOPMD
                if (icon != null) {
                    icon.mutate();
                    icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.text_primary), PorterDuff.Mode.SRC_ATOP));
                }
                buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
            buttonView.setOnClickListener(v -> {
                Debug.v("Clicked on tooltip");
                FragmentFactory.setFragment((Activity) context, action);
                cleanUp(true, true, true, true);
            });
        } else {
            buttonView.setVisibility(GONE);
        }
        viewTooltip.findViewById(R.id.close).setOnClickListener(v -> {
            Debug.v("Clicked on close button");
            // Closing removes only the tooltip. The pulse and the layout listener stay, so a later
            // layout change can re-render the tooltip.
            cleanUp(true, false, false, true);
        });

        // Render now so the view dimensions can be calculated.
        layoutTooltip.measure(
                View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int tooltipWidth = viewTooltip.getMeasuredWidth();
        final int tooltipHeight = viewTooltip.getMeasuredHeight();
        Debug.v("tooltipWidth: %s, tooltipHeight: %s", tooltipWidth, tooltipHeight);

        View viewTooltipArrowTop = viewTooltip.findViewById(R.id.tooltip_arrow_top);
        View viewTooltipArrowBottom = viewTooltip.findViewById(R.id.tooltip_arrow_bottom);

        if (renderTarget) {
            Debug.v("Creating tooltip");

            final int tooltipMinWidth = context.getResources().getDimensionPixelSize(R.dimen.user_onboarding_tooltip_min);
            // Clamped so the arrow stays at least the minimum tooltip width away from either
            // screen edge.
            float tooltipPositionX = mTargetX;
            if (tooltipPositionX < tooltipMinWidth) {
                tooltipPositionX = tooltipMinWidth;
            } else if (tooltipPositionX > mScreenWidth - tooltipMinWidth) {
                tooltipPositionX = mScreenWidth - tooltipMinWidth;
            }

            // The arrow offset is measured from the horizontal center. For example, on a 1080 px
            // screen with x at 800 the offset is 260.
            final int arrowTopBottomX = (int) (tooltipPositionX - mScreenWidth / 2);

            // A target in the top half of the screen gets the tooltip below it, otherwise above
            // it, so the tooltip stays on screen.
            if (mTargetY < mScreenHeight / 2f) {
                // Position the tooltip below the pulse view.
                viewTooltipArrowBottom.setVisibility(GONE);
                viewTooltip.setY(mTargetY);
                viewTooltipArrowTop.setX(arrowTopBottomX);
            } else {
                // Position the tooltip above the pulse view.
                viewTooltipArrowTop.setVisibility(GONE);
                viewTooltip.setY(mTargetY - tooltipHeight);
                viewTooltipArrowBottom.setX(arrowTopBottomX);
            }

            // Add the target view to the layout holder.
            if (!disableTarget) {
                Debug.v("Creating pulse view");
                final float pulseLayoutSize = context.getResources().getDimension(R.dimen.user_onboarding_pulse_layout_size);
                View layoutPulse = layoutInflater.inflate(R.layout.pulse_view, mLayoutHolder, true);
                // Set pulse view position.
                View pulse = layoutPulse.findViewById(R.id.pulse);
                // Centers the pulse on the target point.
                pulse.setX(mTargetX - pulseLayoutSize / 2.0f);
                pulse.setY(mTargetY - pulseLayoutSize / 2.0f);
            }
        } else {
            viewTooltipArrowTop.setVisibility(GONE);
            viewTooltipArrowBottom.setVisibility(GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewTooltip.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            viewTooltip.setLayoutParams(layoutParams);
        }

        // Track the tour.
        TourHelper.trackEvent(context, tour, tourConfig, userId, sequenceNumber, title, text, params);

        // Update the unique key.
        TourHelper.updateUniqueKey(context, tour, userId, sequenceNumber);
    }

    /**
     * Listen for target view's layout notifications, then show the user onboarding tip.
     *
     * @param context  The {@link Context}.
     * @param listener The {@link TourHelper.TourInterface} or `null`.
     * @param tourConfig    The {@link TourHelper.TourConfig}.
     * @param title      The title or `null`.
     * @param text       The text or `null`.
     * @param targetView     The tag of the view to get the `x` and `y` position of, or `null`.
     * @param disableTarget  true to skip rendering the pulse view on the target.
     * @param action     The {@link NavigationItemAsset} associated with the tooltip button.
     * @param tour  The tour name.
     * @param userId  The user id.
     * @param sequenceNumber  The sequence number.
     * @param params  Extra parameters passed along to the tracked event.
     */
    @SuppressWarnings("PMD.LinguisticNaming")
    public void showUserOnboardingTip(@NonNull Context context, @Nullable TourHelper.TourInterface listener, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object targetView, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, targetView, tour, userId, sequenceNumber);
        // Remove any existing views and the layout listener.
        cleanUp(true, true, true, false);
        // Listen for layout notifications when the target view is ready.
        mTargetViewObserver = new TargetViewObserver(this, context, listener, tourConfig, title, text, targetView, disableTarget, action, tour, userId, sequenceNumber, params);
    }

    private static class TargetViewObserver {
        CustomBaseLayout mCustomBaseLayout;
        Context mContext;
        TourHelper.TourInterface mTourInterface;
        TourHelper.TourConfig mTourConfig;
        String mTitle;
        String mText;
        Object mTag;
        boolean mDisableTarget;
        NavigationItemAsset mAction;
        String mTour;
        int mUserId;
        int mSequenceNumber;
        Object[] mParams;
        ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

        TargetViewObserver(@NonNull CustomBaseLayout customBaseLayout, @NonNull Context context, @Nullable TourHelper.TourInterface listener, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object targetView, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
            Debug.v("title: %s, text: %s, tag: %s", title, text, targetView);
            mCustomBaseLayout = customBaseLayout;
            mContext = context;
            mTourInterface = listener;
            mTourConfig = tourConfig;
            mTitle = title;
            mText = text;
            mTag = targetView;
            mDisableTarget = disableTarget;
            mAction = action;
            mTour = tour;
            mUserId = userId;
            mSequenceNumber = sequenceNumber;
            mParams = params;
            mLayoutListener = () -> {
                Debug.v();
                check();
            };
            mCustomBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            // Checks at once in case the target is already laid out. Otherwise the next global
            // layout pass will trigger the check.
            check(); // May be ready.
        }

        private void check() {
            Debug.v();
            if (isTargetReady(mCustomBaseLayout, mTag)) {
                mCustomBaseLayout.renderView(mContext, mTourConfig, mTitle, mText, mTag, mDisableTarget, mAction, mTour, mUserId, mSequenceNumber, mParams);
            }
        }

        private boolean isTargetReady(CustomBaseLayout customBaseLayout, Object targetView) {
            Debug.v("tag: %s", targetView);
            boolean result = true;
            if (targetView != null) {
                final View view = customBaseLayout.findViewWithTag(targetView);
                Debug.v("view: %s", view);
                if (view == null) {
                    result = false;
                } else {
                    final int[] coords = new int[2];
                    view.getLocationOnScreen(coords);
                    // The views could be off the screen.
                    if (coords[0] <= 0 && coords[1] <= 0) {
                        result = false;
                    }
                }
            }
            Debug.v("ready: %b", result);
            return result;
        }
    }
}
