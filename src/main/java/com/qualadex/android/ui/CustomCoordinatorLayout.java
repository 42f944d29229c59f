/*
 * Builds and runs an app-wide bottom menu inside a CoordinatorLayout: a plain FAB, a FAB that
 * opens an overflow list, or a navigation bar with an overflow "more" button. It also holds
 * primary and secondary action buttons, a resizable asset tray that shows topic content, and a
 * dimmed overlay for the overflow list and for annotations. setupMenu must run first, since it
 * stores the menu type and the ViewActions callbacks and builds the views. setSyncableAsset then
 * loads bookmark, note and tray state for the current asset. Menu taps go through
 * onMenuItemSelected to local actions or fragment navigation, and ScrollBehavior hides or shows
 * the menu on vertical nested scrolls.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.samskivert.mustache.Mustache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Number of slots in the navigation bar. When there are more items than this, one slot goes to
     * the "more" button, so with 5 items the bar shows 2 and the overflow holds 3.
     */
    private static int MAX_ICONS_IN_NAV = 3;
    /**
     * Upward fling speed, in pixels per second as GestureDetector reports it, that the rendered
     * tray content must pass to switch the tray to full screen. Upward flings have a negative
     * velocityY, so the check negates it.
     */
    private static float FLING_VELOCITY_THRESHOLD = 6000;

    /**
     * Stored as the tag of each item's icon ImageView. setupMenuItemIcon reads it to decide
     * whether a missing icon falls back to the default (bar items) or hides the icon (overflow
     * items).
     */
    private static int ICON_TAG_NAVIGATION = 1;
    private static int ICON_TAG_OVERFLOW = 2;

    /**
     * One of the MenuType values, set by setupMenu. Until then it is 0, which matches no MenuType
     * case.
     */
    private int mMenuType;
    private Context mContext;
    private FrameLayout mOverlay;
    private ImageButton mImageButtonPrimary;
    private Button mImageButtonSecondary;
    private View mAssetTrayLayout;
    private ImageButton mImageButtonAssetTray;
    private LinearLayout mMenuNavigationItemsLayout;
    private View mToolbarLayout;
    private LinearLayout mMenuOverflowItemsLayout;
    private ImageButton mImageButtonFab;
    private ViewActions mViewActions;
    private NoteState mNoteState;
    private BookmarkState mBookmarkState;
    private View mImageNote;
    private View mImageBookmark;
    private Syncable mSyncable;
    /**
     * Every menu item view built by setupMenu, from both the bar and the overflow. Each is tagged
     * with its NavigationItemAsset, and setItemState scans this list by destination.
     */
    private ArrayList<View> mMenuItems = new ArrayList<>();
    /**
     * Replaced as a whole by updateAssetTray. openAssetTray builds one button per entry each time
     * the tray opens.
     */
    private ArrayList<AssetAssociable> mAssetTrayAssets = new ArrayList<>();
    /**
     * Index of the tray button selected last. It is kept across close and reopen, and reset to 0
     * only when the rebuilt list is too short.
     */
    private int mAssetTraySelectedAssetIndex = 0;

    // A plain FAB triggers the primary action; otherwise the button toggles the overflow menu.
    private final View.OnClickListener mMnuClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Debug.v();

            if (mMenuType == MenuType.FAB) {
                mViewActions.onButtonPrimaryClick();
            } else if (mOverlay != null) {
                // The overlay's visibility is the only record of whether the overflow menu is
                // open. Analytics fire only on opening.
                if (mOverlay.getVisibility() == VISIBLE) {
                    closeMenu();
                } else {
                    openMenu();
                    Analytics.getInstance().trackEvent(R.string.event_viewed_floating_action_screen);
                }
            }
        }
    };

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();

        mContext = context;

        // Lets children draw outside their own bounds.
        setClipChildren(false);
    }

    /**
     * Sets the view to VISIBLE in onAnimationStart, so the caller can leave it GONE and it appears
     * only as the fade begins. clearAnimation first drops any animation still attached, so
     * repeated calls restart cleanly. Used for the menu overlay and the annotation overlay.
     */
    private void animateIn(View view) {
        Debug.v();

        view.clearAnimation();

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Opening marks the tray as opened first, so a toggle during the height animation closes it.
     * It then animates the height, rebuilds the buttons and selects the remembered asset. If the
     * tray button or layout is missing, it only closes the overflow menu.
     */
    private void openAssetTray() {
        Debug.v();

        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Opening");

            updateAssetTrayButton(true);

            // Each frame writes the animated height into the layout params and assigns them again,
            // because setLayoutParams is what requests a new layout. Mutating the params alone
            // would not resize the tray.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
                    layoutParams.height = (Integer) animator.getAnimatedValue();
                    mAssetTrayLayout.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            valueAnimator.start();

            // MAKE BUTTONS

            final ViewGroup viewGroup = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
            // The holder is emptied because buttons are rebuilt on every open; without this, each
            // reopen would add a second set.
            viewGroup.removeAllViews();

            final HorizontalScrollView scrollView = mAssetTrayLayout.findViewById(R.id.asset_tray);
            // Resets the strip to the start before the selected button is smooth-scrolled into the
            // centre.
            scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);

            if (mAssetTrayAssets.size() > 0) {
                for (int i = 0; i < mAssetTrayAssets.size(); i++) {
                    AssetAssociable assetAssociable = mAssetTrayAssets.get(i);

                    final Button button = (Button) LayoutInflater.from(mContext).inflate(R.layout.asset_tray_button, viewGroup, false);
                    button.setTag(assetAssociable);
                    button.setText(assetAssociable.getAssetAssociationButtonText());
                    // Every button starts NORMAL; only the selected one is switched to BOLD by
                    // setSelectedAssetTrayAsset.
                    button.setTypeface(null, Typeface.NORMAL);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Debug.v("button clicked: %s", view);

                            // Walks all buttons so exactly one ends up bold. The clicked one is
                            // marked selected and its index stored, and the others are set back to
                            // NORMAL. The loop variable shadows the outer button.
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                Button button = ((Button) viewGroup.getChildAt(i));

                                boolean selected = button == view;
                                if (selected) {
                                    mAssetTraySelectedAssetIndex = i;
                                }

                                setSelectedAssetTrayAsset(scrollView, button, selected);
                            }
                        }
                    });
                    viewGroup.addView(button);
                }

                // The selected index is kept from the last selection, so reopening the tray
                // re-selects the same asset. If the rebuilt button list is shorter, the first
                // asset is selected instead.
                if (mAssetTraySelectedAssetIndex >= viewGroup.getChildCount()) {
                    mAssetTraySelectedAssetIndex = 0;
                }
                final Button selectedButton = (Button) viewGroup.getChildAt(mAssetTraySelectedAssetIndex);
                setSelectedAssetTrayAsset(scrollView, selectedButton, true);
            }
        }

        closeMenu();
    }

    /**
     * Only the selected button does more than change typeface, and only for a TopicAsset. Its
     * title and content go into the smart views, and the title, divider and collapse graphic are
     * hidden because they belong to full-screen mode. The strip then centres the button and the
     * drag and fling handlers are set up again.
     */
    private void setSelectedAssetTrayAsset(@NonNull HorizontalScrollView scrollView,
                                           @NonNull Button button,
                                           boolean selected) {
        Debug.v("selected: %b", selected);

        button.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

        if (selected) {
            AssetAssociable assetAssociable = (AssetAssociable) button.getTag();
            if (assetAssociable instanceof TopicAsset) {
                final TopicAsset topicAsset = (TopicAsset) assetAssociable;

                mAssetTrayLayout.findViewById(R.id.graphic_collapse).setVisibility(GONE);

                final ContentSmartView titleSmartView = ((ContentSmartView) mAssetTrayLayout.findViewById(R.id.view_topic_title));
                titleSmartView.setTextTypeFace(Typeface.BOLD);
                titleSmartView.setContent(topicAsset, topicAsset.getAssetAssociationButtonText(), "title");
                titleSmartView.setVisibility(GONE);

                mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(GONE);

                ((ContentSmartView) mAssetTrayLayout.findViewById(R.id.view_topic_content)).setContent(topicAsset, topicAsset.getContent(), "content");

                // Scroll target is the button's centre minus half of this layout's width. For
                // example, x=500 and width=200 in a 1080-wide layout give 500+100-540 = 60.
                scrollView.smoothScrollTo((int) (button.getX() + (button.getWidth() / 2) - (getWidth() / 2)), 0);

                setInitialAssetTrayFullScreenAction();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setInitialAssetTrayFullScreenAction() {
        Debug.v();

        mAssetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_MOVE changes anything, but returning true for every event, including
                // ACTION_DOWN, is what keeps the move events arriving at this view.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    int rawY = (int) event.getRawY();
                    // rawY is a screen coordinate. Dragging the handle above the upper zone
                    // switches to full screen; anywhere lower resizes the tray.
                    if (rawY < getAssetTrayZoneUpper()) {
                        Debug.v("Asset tray entering to full screen");

                        assetTrayFullscreenMode(true);

                        updateAssetTrayButton(true);
                    } else {
                        Debug.v("Asset tray resizing on drag");

                        assetTrayFullscreenMode(false);

                        ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();

                        int minHeight = getAssetTrayZoneLower();

                        // getY is relative to the drag handle, so dragging upward gives a negative
                        // value and grows the tray. For example, height 600 and y=-40 give 640;
                        // with a minimum of 300, a result of 250 is clamped to 300.
                        int resizedHeight = (int) (layoutParams.height - event.getY());

                        Debug.v("minHeight: %d", minHeight);
                        Debug.v("resizedHeight: %d", resizedHeight);

                        layoutParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;

                        mAssetTrayLayout.setLayoutParams(layoutParams);

                        updateAssetTrayButton(true);
                    }
                }
                return true;
            }
        });

        View renderView = ((ContentSmartView) mAssetTrayLayout.findViewById(R.id.view_topic_content)).getRenderedView();
        if (renderView != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                    Debug.v("onFling velocity: %s", velocityY);

                    // velocityY is negative for upward flings, so -velocityY above the threshold
                    // means a fast upward fling; downward flings do nothing.
                    if (-velocityY > FLING_VELOCITY_THRESHOLD) {
                        // Going up.
                        assetTrayFullscreenMode(true);
                    }

                    return true;
                }
            });

            renderView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning false lets the content view still handle the touch, such as
                    // scrolling, while the detector only observes.
                    return false;
                }
            });
        }
    }

    /**
     * Switching to full screen sets the height to the full value. Switching back leaves the height
     * alone, so callers must set it themselves. Both directions toggle the toolbar, the title,
     * divider and collapse graphic, and the button strip with its background. Each call installs a
     * fresh listener on the collapse graphic.
     */
    private void assetTrayFullscreenMode(boolean fullscreenMode) {
        Debug.v("fullscreenMode: %b", fullscreenMode);

        if (fullscreenMode) {
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            // The larger of this layout's width and height, so the tray covers its longer side in
            // either orientation.
            layoutParams.height = getAssetTrayFullHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
        }

        setToolbarVisibility(fullscreenMode ? GONE : VISIBLE);

        mAssetTrayLayout.findViewById(R.id.view_topic_title).setVisibility(fullscreenMode ? VISIBLE : GONE);
        mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(fullscreenMode ? VISIBLE : GONE);

        View graphicCollapseView = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
        graphicCollapseView.setVisibility(fullscreenMode ? VISIBLE : GONE);
        graphicCollapseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.v();

                ViewGroup.LayoutParams layoutParams2 = mAssetTrayLayout.getLayoutParams();
                // Collapsing from full screen returns to the standard opened height, not the
                // height the user dragged to before.
                layoutParams2.height = getAssetTrayOpenedHeight();
                mAssetTrayLayout.setLayoutParams(layoutParams2);

                assetTrayFullscreenMode(false);
            }
        });

        mAssetTrayLayout.findViewById(R.id.asset_tray).setVisibility(fullscreenMode ? GONE : VISIBLE);
        mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1).setVisibility(fullscreenMode ? GONE : VISIBLE);
    }

    /**
     * A GONE button strip means the tray is in full screen, so that mode is left first to restore
     * the toolbar and strip. The height is then set to closed at once, without animation, and the
     * tag is marked closed. The overflow menu is closed even when the tray views are missing.
     */
    private void closeAssetTray() {
        Debug.v();

        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Closing");

            View trayScrollView = mAssetTrayLayout.findViewById(R.id.asset_tray);
            if (trayScrollView != null && trayScrollView.getVisibility() == GONE) {
                assetTrayFullscreenMode(false);
            }

            ViewGroup.LayoutParams layoutParams2 = mAssetTrayLayout.getLayoutParams();
            layoutParams2.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
            mAssetTrayLayout.setLayoutParams(layoutParams2);

            updateAssetTrayButton(false);
        }

        closeMenu();
    }

    private void toggleAssetTray() {
        Debug.v();

        // The tag is set only by updateAssetTrayButton. A null tag, from a tray never opened or
        // closed, is not OPENED, so the first tap opens it.
        final Object tag = mAssetTrayLayout.getTag();
        if (AssetTrayState.ASSET_TRAY_OPENED.equals(tag)) {
            closeAssetTray();
        } else {
            openAssetTray();
        }
    }

    /**
     * The overflow list gets bottom padding equal to the tray's current height so its items sit
     * above the tray, then the overlay fades in.
     */
    private void openMenu() {
        Debug.v();

        setupFabAsCloseMenu();

        if (mAssetTrayLayout != null) {
            mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
        }

        if (mOverlay != null) {
            animateIn(mOverlay);
        }
    }

    /**
     * Hides the overlay immediately, without the fade used on opening, and restores the open-menu
     * FAB icon.
     */
    private void closeMenu() {
        Debug.v();

        setupFabAsOpenMenu();

        if (mOverlay != null) {
            mOverlay.setVisibility(GONE);
        }
    }

    /**
     * Unpurchased items always go to the "upgrade" destination. Purchased items with a known
     * destination are handled here, and any other destination goes to FragmentFactory.
     * ViewActions.onMenuItemSelected is called afterwards in every case.
     */
    private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        if (navigationItemAsset.isPurchased()) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "create_bookmark": {
                    if (mSyncable != null && mBookmarkState != null) {

                        // The event is chosen from the state before the change: a deleted bookmark
                        // means the user is bookmarking now.
                        mViewActions.sendMenuAnalytics(mBookmarkState.isDeleted() ? R.string.event_bookmarked_asset : R.string.event_removed_bookmark);

                        // The state returned by AssetHelper becomes the new state, which refreshes
                        // the menu item and the bookmark indicator.
                        updateBookmarkState(AssetHelper.updateBookmarkState(mContext, mSyncable, null, !mBookmarkState.isDeleted()));
                    }
                    break;
                }
                case "create_note": {
                    showNote();
                    break;
                }
                case "share": {
                    if (!shareAsset()) {
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "email": {
                    Activity activity = Utils.getActivity(mContext);
                    if (activity != null) {
                        // Only topics get a prefilled subject and body, built from the product
                        // name and the topic id. Other assets open a plain support email with no
                        // extra analytics.
                        if (mSyncable instanceof TopicAsset) {
                            new Utils.SupportEmailIntentBuilder(activity)
                                    .setSubject(activity.getString(R.string.improve_this_topic_subject, App.getInstance(activity).getProductName(), mSyncable.getId()))
                                    .setBody(activity.getString(R.string.improve_this_topic_body, mSyncable.getId()))
                                    .startIntent();

                            mViewActions.sendMenuAnalytics(R.string.event_clicked_on_improve_this_topic);
                        } else {
                            new Utils.SupportEmailIntentBuilder(activity)
                                    .startIntent();
                        }
                    }
                    break;
                }
                default: {
                    // Casts the context to Activity, so this layout must be inflated with an
                    // Activity context.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    break;
                }
            }
        } else {
            NavigationItemAsset upgradeAsset = new NavigationItemAsset();
            upgradeAsset.setNavigationDestination("upgrade");
            FragmentFactory.setFragment((Activity) mContext, upgradeAsset);
        }

        // Forward events so necessary analytics and necessary integration can happen....
        mViewActions.onMenuItemSelected(navigationItemAsset);
    }

    /**
     * Returns false when the base URL is missing or not a web URL, when the sharing key is empty,
     * or when no share URL can be built; the caller then shows a toast. Once an intent is built it
     * returns true, whether or not any app can handle it.
     */
    private boolean shareAsset() {
        Debug.v();

        String urlBase = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_base_url), null);

        String sharingKey = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_key), null);

        // When the product defines no title, falls back to an "information from" string built from
        // the product name.
        String sharingTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_message_title), mContext.getString(R.string.information_from_x, App.getInstance(mContext).getProductName()));

        String sharingMessage = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_message_body), null);

        if (urlBase == null || !Patterns.WEB_URL.matcher(urlBase).matches() || TextUtils.isEmpty(sharingKey)) {
            Debug.v("One or more required product vars are not set up");
            return false;
        }

        String shareUrl = Utils.getShareUrl(mSyncable, urlBase, sharingKey);
        if (shareUrl == null) {
            return false;
        }

        String shareMessage;

        // A product-defined body is a Mustache template with "generic" (the screen name) and
        // "url". defaultValue("") renders absent or null values, such as a null screen name, as
        // empty text.
        if (sharingMessage != null) {
            Map<String, Object> context = new HashMap<>();
            context.put("generic", getScreenName());
            context.put("url", shareUrl);
            shareMessage = Mustache.compiler().defaultValue("").compile(sharingMessage).execute(context);
        } else {
            shareMessage = mContext.getString(R.string.im_using_x_access_here, App.getInstance(mContext).getProductName(), shareUrl);
        }

        Intent intent = ShareCompat.IntentBuilder.from((Activity) mContext)
                .setType("text/plain")
                .setSubject(sharingTitle)
                .setText(shareMessage)
                .getIntent();
        // Starting the chooser only when an activity resolves avoids the exception startActivity
        // throws when no handler exists.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
        }

        return true;
    }

    @Nullable
    private String getScreenName() {
        // Returns a monograph's generic name or a topic's title, and null for any other or missing
        // asset.
        String screenName = null;

        if (mSyncable != null) {
            if (mSyncable instanceof MonographAsset) {
                screenName = ((MonographAsset) mSyncable).getGenericName();
            } else if (mSyncable instanceof TopicAsset) {
                screenName = ((TopicAsset) mSyncable).getTitle();
            }
        }

        return screenName;
    }

    private void showNote() {
        Debug.v();

        // Does nothing until setSyncableAsset has run. The dialog receives a bare
        // NavigationItemAsset that carries only the screen name. Saved changes come back through
        // the listener and update the menu item and indicator.
        if (mSyncable != null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(getScreenName());

            NoteDialogFragment fragment = NoteDialogFragment.newInstance(navigationItemAsset, mNoteState, mSyncable, null);
            fragment.setOnUpdateListener(new NoteDialogFragment.OnUpdateListener() {
                @Override
                public void onUpdate(@NonNull NoteState noteState) {
                    Debug.v();

                    updateNoteState(noteState);
                }
            });
            // Requires a FragmentActivity context to reach the support fragment manager.
            fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), NoteDialogFragment.class.getSimpleName());
        }
    }

    /**
     * A full-size, translucent black layer that starts GONE. Callers add it to this layout and
     * fade it in with animateIn.
     */
    private FrameLayout createOverlay() {
        FrameLayout overlay = new FrameLayout(mContext);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
        overlay.setVisibility(GONE);

        return overlay;
    }

    /**
     * Updates every menu item whose destination matches, so duplicates all change, and does
     * nothing when none match. Each view in mMenuItems must carry its NavigationItemAsset as its
     * tag.
     */
    private void setItemState(String destination, boolean active) {
        Debug.v("destination: %s, active: %b", destination, active);

        for (View itemView : mMenuItems) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) itemView.getTag();

            if (navigationItemAsset.getNavigationDestination().equals(destination)) {
                setupMenuItemText(itemView, active);
                setupMenuItemIcon(itemView, active);
            }
        }
    }

    /**
     * Skipped for a plain FAB, so an icon set through setFabIcon stays. For the other menu types
     * this overrides it whenever the menu closes.
     */
    private void setupFabAsOpenMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_open_menu));
            }
        }
    }

    private void setupFabAsCloseMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_close_menu));
            }
        }
    }

    private void setupMenuItemText(@NonNull View view, boolean active) {
        final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();

        String text;
        // The active name is used only when the item is active and the name is non-empty;
        // otherwise the regular name is used. The chosen text also becomes the content description
        // for accessibility.
        if (active && !TextUtils.isEmpty(navigationItemAsset.getActiveName())) {
            text = navigationItemAsset.getActiveName();
        } else {
            text = navigationItemAsset.getName();
        }

        TextView textView = view.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(text);
        }

        view.setContentDescription(text);
    }

    /**
     * An active item tries its active icon first and falls back to the regular icon. Because bar
     * icons also fall back to the default drawable, only overflow icons can end up hidden. The
     * icon's tag must be the Integer set in setupMenu.
     */
    private void setupMenuItemIcon(@NonNull View view, boolean active) {
        ImageView imageView = view.findViewById(R.id.icon);

        if (imageView != null) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();

            Drawable drawable = null;

            if (active) {
                // Try active icon first.
                drawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getActiveNavigationIconId(), (int) imageView.getTag() == ICON_TAG_NAVIGATION);
            }

            if (drawable == null) {
                // Fall back to regular icon.
                drawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getNavigationIconId(), (int) imageView.getTag() == ICON_TAG_NAVIGATION);
            }

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setVisibility(GONE);
            }
        }
    }

    @Nullable
    private Drawable getDrawableFromNavigationItemIconId(int navigationIconId, boolean primaryIcon) {
        int iconResourceId = 0;
        if (navigationIconId != 0) {
            iconResourceId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + navigationIconId);
        }

        if (iconResourceId == 0 && primaryIcon) {
            iconResourceId = R.drawable.icon_btn_default;
        }

        return iconResourceId != 0 ? getDrawableAndStyleFromResourceId(iconResourceId) : null;
    }

    @Nullable
    private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int drawable) {
        Drawable styledDrawable = null;

        if (drawable != 0) {
            styledDrawable = ContextCompat.getDrawable(mContext, drawable);
            if (styledDrawable != null) {
                // mutate gives this drawable its own state, so the colour filter does not tint
                // other drawables loaded from the same resource. SRC_ATOP recolours only the
                // icon's opaque pixels with the tertiary text colour.
                styledDrawable.mutate();
                styledDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.text_tertiary), PorterDuff.Mode.SRC_ATOP));
            }
        }

        return styledDrawable;
    }

    private void updateNoteState(@Nullable NoteState noteState) {
        Debug.v();

        mNoteState = noteState;

        // Any non-null note state counts as having a note. The indicator image is never shown for
        // the navigation menu type, where the menu item's active state shows it instead.
        boolean hasNote = mNoteState != null;

        setItemState("create_note", hasNote);
        if (mImageNote != null && mMenuType != MenuType.NAVIGATION) {
            mImageNote.setVisibility(hasNote ? VISIBLE : GONE);
        }
    }

    private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
        Debug.v();

        mBookmarkState = bookmarkState;

        // A bookmark counts as present only when its state exists and is not marked deleted.
        boolean hasBookmark = mBookmarkState != null && !mBookmarkState.isDeleted();

        setItemState("create_bookmark", hasBookmark);
        if (mImageBookmark != null && mMenuType != MenuType.NAVIGATION) {
            mImageBookmark.setVisibility(hasBookmark ? VISIBLE : GONE);
        }
    }

    /**
     * Stores the list and shows the tray button only when the list is non-empty.
     * updateButtonAssetTray also closes the tray, so new assets never appear in an already-open
     * tray.
     */
    private void updateAssetTray(@NonNull ArrayList<AssetAssociable> assetAssociables) {
        Debug.v();

        mAssetTrayAssets = assetAssociables;

        updateButtonAssetTray(assetAssociables.size() > 0);
    }

    private int getAssetTrayClosedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
    }

    private int getAssetTrayOpenedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
    }

    private int getAssetTrayFullHeight() {
        return Math.max(getHeight(), getWidth());
    }

    /**
     * Used as the smallest height the tray can be dragged to.
     */
    private int getAssetTrayZoneLower() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
    }

    /**
     * Compared against a raw screen Y while dragging; dragging above it enters full screen.
     */
    private int getAssetTrayZoneUpper() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
    }

    /**
     * Swaps the icon and writes the tag that toggleAssetTray reads; this tag is the only open or
     * closed record for the tray. Callers reach it only after checking, or being triggered from,
     * the tray views.
     */
    private void updateAssetTrayButton(boolean opened) {
        Debug.v("opened: %b", opened);

        mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext, opened ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open));
        mAssetTrayLayout.setTag(opened ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
    }

    /*
     * INTERFACES.
     */
    public interface ViewActions {
        void onButtonPrimaryClick();

        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

        void onButtonAssetTrayClick();

        void sendMenuAnalytics(@StringRes int resId);
    }

    /*
     * INNER CLASSES.
     */
    public class ScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

        /**
         * Each field stays non-null from start until the opposite direction begins, and the
         * opposite method cancels and clears it. A second scroll in the same direction is ignored
         * until the direction reverses.
         */
        private Animation mHideAnimation, mShowAnimation;

        ScrollBehavior() {
            Debug.v();
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                   @NonNull final V child,
                                   @NonNull View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int dxUnconsumed,
                                   int dyUnconsumed,
                                   int type) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            Debug.v();

            // Movements of 1 pixel or less either way are ignored, so small jitter does not toggle
            // the menu.
            if ((dyConsumed > 1 || dyUnconsumed > 1) && mHideAnimation == null) {
                hideLayout(child);
            } else if ((dyConsumed < -1 || dyUnconsumed < -1) && mShowAnimation == null) {
                showLayout(child);
            }
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull V child,
                                           @NonNull View directTargetChild,
                                           @NonNull View target,
                                           int axes,
                                           int type) {
            Debug.v("onStartNestedScroll");

            // Accepting vertical axes is what makes the layout deliver onNestedScroll for vertical
            // content scrolls.
            return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
            Debug.v("onStopNestedScroll");
        }

        /**
         * Hiding dismisses the overflow overlay, cancels any show animation and plays the hide
         * animation. When it ends, the menu is made INVISIBLE and the tray is collapsed.
         */
        private void hideLayout(@NonNull final V child) {
            Debug.v();

            if (mOverlay != null) {
                mOverlay.setVisibility(GONE);
            }

            if (mShowAnimation != null) {
                mShowAnimation.cancel();
                mShowAnimation = null;
            }

            mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_out);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(INVISIBLE);
                    closeAssetTray();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(mHideAnimation);
        }

        /**
         * Cancels a pending hide and plays the show animation, making the menu VISIBLE when it
         * ends. The FAB icon is reset at once because hiding may have removed the overlay without
         * closing the menu.
         */
        private void showLayout(@NonNull final V child) {
            if (mHideAnimation != null) {
                mHideAnimation.cancel();
                mHideAnimation = null;
            }

            mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_in);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(mShowAnimation);
            setupFabAsOpenMenu();
        }
    }

    /*
     * ANNOTATIONS.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {

        int FAB = 1;
        int FAB_MENU = 2;
        int NAVIGATION = 3;
    }

    /**
     * String values stored as the tray layout's tag to record whether it is open.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AssetTrayState.ASSET_TRAY_CLOSED, AssetTrayState.ASSET_TRAY_OPENED})
    @interface AssetTrayState {

        String ASSET_TRAY_CLOSED = "closed";
        String ASSET_TRAY_OPENED = "opened";
    }

    /*
     * PUBLIC METHODS.
     */
    public void setupMenu(int menuType, @Nullable String navigationGroupAssetName, @NonNull ViewActions viewActions) {
        Debug.v("menuType: %d, menuString: %s", menuType, navigationGroupAssetName);

        mMenuType = menuType;
        mViewActions = viewActions;

        BaseAsset navigationGroupAsset;
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        if (navigationGroupAssetName != null) {
            navigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(), navigationGroupAssetName);
            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, navigationGroupAsset.getId(), null);
            }
        }
        Debug.v("navigationItemAssets: %s", navigationItemAssets);

        int numberNavigationItems = navigationItemAssets.size();

        boolean showNavigation = false;
        int numberNavigationItemsPreDecremented = 0;
        boolean showOverflow = false;
        // Bar content and the overflow column sit at the right, except for the navigation type,
        // which uses the left.
        int gravity = Gravity.RIGHT;
        int menuLayoutResourceId = 0;
        int offsetVertical = 0;
        // FAB shows no items. FAB_MENU puts every item in the overflow and inflates nothing when
        // there are no items. NAVIGATION keeps up to 3 in the bar; with 4 or more it keeps 2 plus
        // the "more" button.
        switch (menuType) {
            case MenuType.FAB: {
                numberNavigationItems = 0;
                menuLayoutResourceId = R.layout.menu_fab;
                break;
            }
            case MenuType.FAB_MENU: {
                showOverflow = numberNavigationItems > 0;
                menuLayoutResourceId = showOverflow ? R.layout.menu_fab : 0;

                offsetVertical = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
                numberNavigationItems = 0;
                break;
            }
            case MenuType.NAVIGATION: {
                showNavigation = true;

                //- Check if menu needs an overflow by determining whether
                //- menu size exceeds MAX_ICONS_IN_NAV.
                if (numberNavigationItems <= MAX_ICONS_IN_NAV) {
                    numberNavigationItemsPreDecremented = 0;
                }
                else {
                    showOverflow = true;

                    // Reserve one space in the nav bar for the menu button.
                    numberNavigationItemsPreDecremented = 1;
                    numberNavigationItems = MAX_ICONS_IN_NAV - 1;
                }

                gravity = Gravity.LEFT;
                offsetVertical = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
                menuLayoutResourceId = R.layout.menu_navigation;
                break;
            }
        }

        // The overlay is built only once. Tapping the dimmed area closes the menu. The overflow
        // column sits at the bottom, on the gravity side, with horizontal padding and the type's
        // vertical offset.
        if (showOverflow && mOverlay == null) {
            mOverlay = createOverlay();
            mOverlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMenu();
                }
            });
            addView(mOverlay);

            FrameLayout content = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | gravity;
            content.setLayoutParams(layoutParams);
            int offsetHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
            content.setPadding(offsetHorizontal, 0, offsetHorizontal, offsetVertical);
            mOverlay.addView(content);

            mMenuOverflowItemsLayout = new LinearLayout(mContext);
            mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
            mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));
            content.addView(mMenuOverflowItemsLayout);
        }

        Debug.v("layoutId: %d", menuLayoutResourceId);

        // The layout is inflated only when the type needs one and no menu views exist yet, which
        // keeps repeated setupMenu calls from adding a second menu.
        if (menuLayoutResourceId != 0 && mMenuNavigationItemsLayout == null && mImageButtonFab == null) {
            ViewGroup group = (ViewGroup) ViewGroup.inflate(mContext, menuLayoutResourceId, null);
            addView(group);

            // Looked up on this whole layout rather than the group, so the toolbar holder can come
            // from this layout's own children.
            mToolbarLayout = findViewById(R.id.toolbar_holder);

            mMenuNavigationItemsLayout = group.findViewById(R.id.navigation_bar_menu);
            if (!showNavigation) {
                View view1 = group.findViewById(R.id.navigation_bar_bg_1);
                if (view1 != null) {
                    view1.setVisibility(GONE);
                }

                View view2 = group.findViewById(R.id.navigation_bar_bg_2);
                if (view2 != null) {
                    view2.setVisibility(GONE);
                }

                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.setVisibility(GONE);
                }
            }

            mImageButtonFab = group.findViewById(R.id.button_fab);
            if (mImageButtonFab != null) {
                mImageButtonFab.setOnClickListener(mMnuClickListener);
            }

            mImageButtonPrimary = group.findViewById(R.id.button_action_primary);
            // The primary and secondary buttons and the tray start hidden.
            // updateButtonAssetTray(false) also runs closeAssetTray.
            updateButtonPrimary(0, false);

            mImageButtonSecondary = group.findViewById(R.id.button_action_secondary);
            updateButtonSecondary((AssetAssociable) null);

            mAssetTrayLayout = group.findViewById(R.id.asset_tray_layout);
            mImageButtonAssetTray = group.findViewById(R.id.button_asset_tray);

            updateButtonAssetTray(false);

            View moreMenu = null;
            // The "more" button is added first, at index 0, and opens the overflow through the
            // same listener as the FAB.
            if (mMenuNavigationItemsLayout != null && showOverflow) {
                moreMenu = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
                moreMenu.setContentDescription(mContext.getString(R.string.menu));
                moreMenu.findViewById(R.id.item_view).setOnClickListener(mMnuClickListener);
                ((ImageView) moreMenu.findViewById(R.id.icon)).setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical));
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.addView(moreMenu);
                }
            }

            // The group was inflated without a root, so it gets its layout params only from
            // addView, which for a CoordinatorLayout creates CoordinatorLayout.LayoutParams.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) group.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM | gravity;

            ScrollBehavior scrollBehavior = new ScrollBehavior<View>();
            ((CoordinatorLayout.LayoutParams) group.getLayoutParams()).setBehavior(scrollBehavior);

            for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                // Place first few items in nav menu, the rest in the overflow.
                View menuItemView = null;
                View itemView;
                int iconTag;

                // Every item is inserted at the same index, so later items land before earlier
                // ones. With overflow, A and B in the bar read [more, B, A]; without overflow, A,
                // B and C read [C, B, A]. Overflow items are also added at index 0, so the last
                // item sits at the top of the column.
                if (numberNavigationItems > 0) {
                    menuItemView = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
                    itemView = menuItemView.findViewById(R.id.item_view);
                    iconTag = ICON_TAG_NAVIGATION;
                    if (mMenuNavigationItemsLayout != null) {
                        mMenuNavigationItemsLayout.addView(menuItemView, numberNavigationItemsPreDecremented);
                    }
                    numberNavigationItems--;
                } else {
                    menuItemView = ViewGroup.inflate(mContext, R.layout.menu_action_item_overflow, null);
                    itemView = menuItemView.findViewById(R.id.item_view);
                    iconTag = ICON_TAG_OVERFLOW;

                    FrameLayout.LayoutParams itemViewLayoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();
                    // Aligns the overflow item inside its frame to the same side as the menu.
                    itemViewLayoutParams.gravity = gravity;

                    if (mMenuOverflowItemsLayout != null) {
                        mMenuOverflowItemsLayout.addView(menuItemView, 0);
                    }
                }

                ImageView imageView = menuItemView.findViewById(R.id.icon);

                menuItemView.setTag(navigationItemAsset);
                // Three tags are set: the asset on menuItemView for setItemState, the icon kind on
                // the ImageView for setupMenuItemIcon, and the destination string on itemView.
                imageView.setTag(iconTag);

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Debug.v();

                        // Hides the overlay and resets the FAB icon directly, then runs the
                        // selected action.
                        if (mOverlay != null) {
                            mOverlay.setVisibility(GONE);
                        }

                        setupFabAsOpenMenu();

                        onMenuItemSelected(navigationItemAsset);
                    }
                });
                itemView.setTag(navigationItemAsset.getNavigationDestination());

                mMenuItems.add(menuItemView);

                setupMenuItemIcon(menuItemView, false);
                setupMenuItemText(menuItemView, false);
            }
        }

        // Leaves the overlay hidden and the FAB showing its open-menu icon, whichever branches
        // ran.
        closeMenu();
    }

    /**
     * For FAB_MENU and NAVIGATION, this icon is replaced the next time the menu opens or closes;
     * only a plain FAB keeps it.
     */
    public void setFabIcon(@DrawableRes int drawable) {
        Debug.v("drawableResourceId: %d", drawable);

        if (mImageButtonFab != null) {
            mImageButtonFab.setImageResource(drawable);
        }
    }

    public void setSyncableAsset(@NonNull Syncable syncableAsset) {
        Debug.v();

        // Loads bookmark, note and tray state for the asset. Bookmark and note update their menu
        // items and any registered indicators, and the tray button shows only if associated assets
        // exist.
        mSyncable = syncableAsset;

        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
        updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
    }

    public void syncUi(@NonNull String navigationDestination, @IdRes int drawableResourceId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, drawableResourceId);

        // The id is looked up within this layout; a miss passes null, which only clears the stored
        // indicator.
        syncUi(navigationDestination, findViewById(drawableResourceId));
    }

    /**
     * Registers an external indicator view for notes or bookmarks; other destinations are ignored.
     * The view starts hidden and becomes visible only when state is loaded, here if an asset is
     * already set, otherwise at setSyncableAsset. Only the note indicator gets a click action.
     */
    public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);

        switch (navigationDestination) {
            case "create_note": {
                mImageNote = view;

                if (mImageNote != null) {
                    mImageNote.setVisibility(GONE);
                    mImageNote.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNote();
                        }
                    });

                    if (mSyncable != null) {
                        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
                    }
                }
                break;
            }
            case "create_bookmark": {
                mImageBookmark = view;

                if (mImageBookmark != null) {
                    mImageBookmark.setVisibility(GONE);

                    if (mSyncable != null) {
                        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
                    }
                }
                break;
            }
        }
    }

    /**
     * Icon id 0 clears the image. The click closes the menu before calling back, and needs
     * mViewActions to be set.
     */
    public void updateButtonPrimary(@DrawableRes int iconResourceId, boolean show) {
        Debug.v();

        if (mImageButtonPrimary != null) {
            mImageButtonPrimary.setImageDrawable(iconResourceId != 0 ? ContextCompat.getDrawable(mContext, iconResourceId) : null);
            mImageButtonPrimary.setVisibility(show ? VISIBLE : GONE);
            mImageButtonPrimary.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    mViewActions.onButtonPrimaryClick();
                }
            });
        }
    }

    /**
     * Shows the asset's button text and passes that asset back on click; null hides the button and
     * clears its text.
     */
    public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
        Debug.v("assetAssociable: %s", assetAssociable);

        if (mImageButtonSecondary != null) {
            if (assetAssociable != null) {
                mImageButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
                mImageButtonSecondary.setVisibility(VISIBLE);
                mImageButtonSecondary.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                        mViewActions.onButtonSecondaryClick(assetAssociable);
                    }
                });
            } else {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(GONE);
            }
        }
    }

    /**
     * Same as the asset version, but the click passes null. Null or empty text hides the button.
     */
    public void updateButtonSecondary(@Nullable String buttonText) {
        Debug.v("buttonText: %s", buttonText);

        if (mImageButtonSecondary != null) {
            if (!TextUtils.isEmpty(buttonText)) {
                mImageButtonSecondary.setText(buttonText);
                mImageButtonSecondary.setVisibility(VISIBLE);
                mImageButtonSecondary.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                        mViewActions.onButtonSecondaryClick(null);
                    }
                });
            } else {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(GONE);
            }
        }
    }

    /**
     * Sets the visibility of both the tray button and the tray, and always collapses the tray
     * afterwards. A tap toggles the tray before notifying the host.
     */
    public void updateButtonAssetTray(boolean show) {
        Debug.v();

        if (mImageButtonAssetTray != null) {
            mImageButtonAssetTray.setVisibility(show ? VISIBLE : GONE);
            mImageButtonAssetTray.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Debug.v();

                    // Show / Hide asset tray.
                    toggleAssetTray();

                    mViewActions.onButtonAssetTrayClick();
                }
            });
        }

        if (mAssetTrayLayout != null) {
            mAssetTrayLayout.setVisibility(show ? VISIBLE : GONE);
        }

        closeAssetTray();
    }

    public void setToolbarVisibility(int visibility) {
        if (mToolbarLayout != null) {
            mToolbarLayout.setVisibility(visibility);
        }
    }

    /**
     * Each call builds a new overlay, separate from the menu overlay, so it never conflicts with
     * the overflow state. Tapping the dimmed area or the close view removes it from this layout.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String title) {
        Debug.v();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        final FrameLayout overlay = createOverlay();
        final OnClickListener dismissListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView(overlay);
            }
        };
        overlay.setVisibility(GONE);
        overlay.setOnClickListener(dismissListener);
        addView(overlay);

        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.view_annotation_overlay, overlay, false);
        // setOnClickListener(null) still makes the view clickable, so taps on the card are
        // consumed and do not reach the overlay's dismiss listener.
        content.setOnClickListener(null);
        content.findViewById(R.id.close).setOnClickListener(dismissListener);

        ((ContentWebView) content.findViewById(R.id.content_web_view)).setContent(annotationAsset, annotationAsset.getBody());

        // Without a title, the layout's own title text stays.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) content.findViewById(R.id.title)).setText(title);
        }

        overlay.addView(content);
        // The card slides up from the bottom while animateIn fades the dimmed overlay in.
        content.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));

        animateIn(overlay);
    }
}
