/*
 * Base screen activity that, in onCreate, unpacks the bundle it was started with into the
 * navigation item, asset and extra fields, sets the subclass's layout and caches its toolbar
 * views; subclasses then call setupToolbar or inflateToolbarSearchView. Those toolbar methods, the
 * message and overlay helpers and back navigation all depend on the fields set in onCreate, so
 * none should run before it. The full screen video view and its callback are held together;
 * onBackPressed checks them first, then the fragment back stack, and finishes the activity last.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BaseActivity is the base class of the app's screens. It reads what FragmentFactory started it
 * with (the navigation item, the assets and the extras under {@link FragmentFactory#KEY_INTENT_EXTRA}),
 * sets the layout of {@link #getContentView()} and runs its toolbar (title, up arrow, search view,
 * hiding), messages, the full screen video of a web view and the annotation overlay, and reports
 * the navigation items picked in its lists.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationItemsCallback {

    /**
     * This activity, as the context its screens use.
     */
    public Context mContext;

    /**
     * The support fragment manager of this activity.
     */
    protected FragmentManager mFragmentManager;

    /**
     * The loader manager of this activity.
     */
    protected LoaderManager mLoaderManager;

    /**
     * The navigation item this screen opened with; an empty one when none was given.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * The assets this screen opened with (e.g. the flashcards of a quiz); empty when none.
     */
    protected ArrayList<BaseAsset> mAssets;

    /**
     * The extras (key_extras0, key_extras1...) this screen opened with.
     */
    protected ArrayList<Parcelable> mExtras = new ArrayList<>();

    /**
     * Found in the layout in onCreate; null when the layout has none, which every toolbar method
     * checks before using it.
     */
    protected Toolbar mToolbar;

    /**
     * The search view of the toolbar, once {@link #inflateToolbarSearchView()} made it.
     */
    protected SearchView mSearchView;

    /**
     * The holder around the toolbar; hideToolbar hides this in preference to the toolbar, so
     * anything else inside the holder goes with it. Null when the layout has no holder.
     */
    private View mToolbarHolder;

    /**
     * The video view added to the window's decor view; non-null only while a full screen video is
     * shown, which onBackPressed uses to close the video before anything else.
     */
    private View mFullscreenVideoView;

    /**
     * Told once, when the video view is removed; it is cleared right after so it is never told
     * twice.
     */
    private WebChromeClient.CustomViewCallback mFullscreenVideoCallback;

    /**
     * @return the layout of this screen; it holds the toolbar (R.id.toolbar in R.id.toolbar_holder)
     * and the fragment container (R.id.container), and may hold the coordinator layout
     * (R.id.coordinator_layout).
     */
    public abstract int getContentView();

    /**
     * @return whether the toolbar shows the up arrow.
     */
    boolean hasToolbarIcon() {
        // Package-private, so only subclasses in this package can override it to drop the up
        // arrow.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mContext = this;
        mFragmentManager = getSupportFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);

        // Everything arrives in one bundle; when it is missing, the fields keep their empty
        // defaults below.
        Bundle extras = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        mAssets = new ArrayList<>();
        if (extras != null) {
            // Without the app's class loader the bundle could not read back parcelables of app
            // classes such as NavigationItemAsset.
            extras.setClassLoader(NavigationItemAsset.class.getClassLoader());
            mNavigationItemAsset = extras.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
            ArrayList<BaseAsset> assets = extras.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
            if (assets != null) {
                mAssets = assets;
            }
            // No count is stored, so extras are read from index 0 until the first missing key;
            // with keys 0, 1 and 3 only two extras are read and key 3 is dropped.
            for (int i = 0; extras.containsKey(FragmentFactory.KEY_EXTRAS + i); i++) {
                mExtras.add(extras.getParcelable(FragmentFactory.KEY_EXTRAS + i));
            }
        }
        // Never null after this, so setupToolbar can call getName on it without a check.
        if (mNavigationItemAsset == null) {
            mNavigationItemAsset = new NavigationItemAsset();
        }
        Debug.v("navigationItem: %s, assets: %d, extras: %d", mNavigationItemAsset, mAssets.size(), mExtras.size());

        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(getContentView());
        mToolbarHolder = findViewById(R.id.toolbar_holder);
        mToolbar = findViewById(R.id.toolbar);
    }

    /**
     * Makes the toolbar the action bar, with the navigation item's name as the title and the up
     * arrow when {@link #hasToolbarIcon()}.
     */
    protected void setupToolbar() {
        Debug.v();
        // The toolbar becomes the action bar only once; later calls, such as the one in
        // inflateToolbarSearchView, only refresh the arrow and the title.
        if (mToolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(hasToolbarIcon());
            setToolbarTitle(mNavigationItemAsset.getName());
        }
    }

    /**
     * Shows or hides the up arrow.
     */
    protected void showHomeAsUp(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    /**
     * Goes through the action bar once setupToolbar ran, else straight to the toolbar; with
     * neither, the title is dropped.
     */
    public void setToolbarTitle(@Nullable String title) {
        Debug.v(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Hides or shows the toolbar.
     */
    public void hideToolbar(boolean hide) {
        if (mToolbarHolder != null) {
            mToolbarHolder.setVisibility(hide ? View.GONE : View.VISIBLE);
        } else if (mToolbar != null) {
            mToolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called by a fragment as it sets up its options menu: the toolbar shows the screen's own
     * content (the toolbar of the coordinator layout) only for destinations that support it.
     */
    public void updateToolbarContent(boolean isStaticContentViewSupported) {
        Debug.v("isStaticContentViewSupported: %b", isStaticContentViewSupported);
        // Screens whose layout has no coordinator layout ignore this call.
        CustomCoordinatorLayout coordinatorLayout = getCoordinatorLayout();
        if (coordinatorLayout != null) {
            coordinatorLayout.setToolbarVisibility(isStaticContentViewSupported ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return the screen's coordinator layout (R.id.coordinator_layout), or null when its layout
     * has none.
     */
    @Nullable
    public CustomCoordinatorLayout getCoordinatorLayout() {
        View view = findViewById(R.id.coordinator_layout);
        // The instanceof check yields null both when the view is missing and when it is of another
        // type.
        return view instanceof CustomCoordinatorLayout ? (CustomCoordinatorLayout) view : null;
    }

    /**
     * Puts a search view in the toolbar ({@link #mSearchView}), open and without its icon.
     */
    protected void inflateToolbarSearchView() {
        Debug.v();
        // setupToolbar runs first so the toolbar is the action bar before the search view is added
        // to it.
        setupToolbar();
        mSearchView = new SearchView(this);
        // The first call keeps the view expanded for good; the second opens it now.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        if (mToolbar != null) {
            mToolbar.addView(mSearchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Sets the query of the toolbar's search view; submit runs the search at once.
     */
    public void setSearchViewQuery(@Nullable String query, boolean submit) {
        Debug.v("query: %s, submit: %b", query, submit);
        // Does nothing until inflateToolbarSearchView has made the search view.
        if (mSearchView != null) {
            mSearchView.setQuery(query, submit);
        }
    }

    /**
     * Shows a short message at the bottom of the screen.
     */
    public void showMessage(@StringRes int messageId) {
        showMessage(getString(messageId));
    }

    public void showMessage(@Nullable String message) {
        Debug.v(message);
        // Null and empty messages are dropped without showing anything.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The snackbar anchors to the coordinator layout when there is one, else to the container;
        // a toast is the fallback when neither view exists.
        View view = getCoordinatorLayout();
        if (view == null) {
            view = findViewById(R.id.container);
        }
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a web view's video full screen, over the whole window.
     */
    public void showHTML5FullscreenVideo(@NonNull View view, @Nullable WebChromeClient.CustomViewCallback callback) {
        Debug.v();
        // A video already shown is closed first and its callback told, so at most one video view
        // is in the window.
        hideHTML5FullscreenVideo();
        mFullscreenVideoView = view;
        mFullscreenVideoCallback = callback;
        ((ViewGroup) getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        hideToolbar(true);
    }

    /**
     * Ends the full screen video, if one is shown.
     */
    public void hideHTML5FullscreenVideo() {
        // Does nothing when no video is shown, so onBackPressed and showHTML5FullscreenVideo can
        // call it without checking.
        if (mFullscreenVideoView != null) {
            Debug.v();
            ((ViewGroup) getWindow().getDecorView()).removeView(mFullscreenVideoView);
            mFullscreenVideoView = null;
            if (mFullscreenVideoCallback != null) {
                mFullscreenVideoCallback.onCustomViewHidden();
                mFullscreenVideoCallback = null;
            }
            hideToolbar(false);
        }
    }

    /**
     * Shows the annotation a reader tapped in a text (the text tapped as its title) over the screen.
     * Needs the screen's coordinator layout.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotation, @Nullable String textContent, @Nullable Syncable syncable) {
        Debug.v("annotation: %s, text: %s, syncable: %s", annotation, textContent, syncable);
        CustomCoordinatorLayout coordinatorLayout = getCoordinatorLayout();
        if (coordinatorLayout != null) {
            coordinatorLayout.showAnnotationOverlay(annotation, textContent);
        } else {
            // A screen without the coordinator layout shows the annotation as a dialog.
            new CustomDialogFragment.Builder(this)
                    .setTitle(textContent)
                    .setSubTitle(annotation.getBody())
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * @return the fragment shown in the container, or null.
     */
    @Nullable
    public Fragment getCurrentFragment() {
        // Relies on mFragmentManager, which onCreate sets.
        return mFragmentManager.findFragmentById(R.id.container);
    }

    /**
     * Told by the lists (NavigationItemAdapter) that the user picked an item, before the list opens
     * it: reports the pick.
     */
    @Override
    public void onNavigationItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        // One event with three properties, keyed by string resources: the item's id as a string,
        // its name and its navigation destination.
        Debug.v(navigationItemAsset);
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(getString(R.string.property_destination), navigationItemAsset.getNavigationDestination());
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    /**
     * A screen the user leaves has its changes (answers, bookmarks, notes...) uploaded in the
     * background (SyncUserService; it does nothing without a signed-in user).
     */
    @Override
    protected void onStop() {
        super.onStop();
        // isChangingConfigurations is true when the activity is only being recreated, e.g. on
        // rotation, so no upload is queued then.
        if (!isChangingConfigurations()) {
            SyncUserService.enqueueWork(this);
        }
    }

    /**
     * The account flow that a person with no signed-in user was sent to ended (or the new user's
     * onboarding after it): the app goes on signed in (SplashActivity.goOnSignedIn).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SplashActivity.goOnSignedIn(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result also goes to PermissionHelper, whatever the request code.
        PermissionHelper.handleResults(permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow acts as back, so it walks the fragment back stack instead of going to a
        // parent activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes back through the screens of the container; past the first one the activity closes. A
     * full screen video is closed first.
     */
    @Override
    public void onBackPressed() {
        Debug.v();
        if (mFullscreenVideoView != null) {
            hideHTML5FullscreenVideo();
        } else if (mFragmentManager.getBackStackEntryCount() > 1) {
            // The immediate pop lets getCurrentFragment on the next line see the fragment now on
            // top rather than the one just popped.
            mFragmentManager.popBackStackImmediate();
            Fragment fragment = getCurrentFragment();
            // The title is restored only for BaseFragment screens; others keep the title they had.
            if (fragment instanceof BaseFragment) {
                setToolbarTitle(((BaseFragment) fragment).getToolbarTitle());
            }
        } else {
            finish();
        }
    }
}
