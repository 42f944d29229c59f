/*
 * Starts the app's home. onCreate reads the start results from the intent, asks for runtime
 * permissions, titles the toolbar and, on a fresh create only, commits the home fragment. It then
 * either forwards an incoming destination or acts on the start results, never both, so a deep link
 * skips the start's message and popups. A local broadcast receiver, registered from onResume to
 * onPause, swaps in a fresh home fragment when a content sync finishes. A sync that completes
 * while the screen is paused is not seen.
 */
package com.qualadex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.sync.SyncUtils;

/**
 * The home screen, the root of the app's task (FragmentFactory.startHomeActivity starts it from the
 * splash screen): it shows the "home" destination (HomeFragment with the home sections) and then
 * acts on what the start worked out ({@link SplashLoaderResults}): a message, the need to go
 * online, the one-time upgrade screen and a questionnaire to answer. A navigation item it was
 * opened with (a deep link, a shortcut, a push message) opens over the home screen. When a content
 * sync completes, the home screen is built again from the new content.
 */
public class HomeActivity extends BaseActivity {

    /**
     * The key under which FragmentFactory.startHomeActivity passes the start's results.
     */
    public static final String ARGS_SPLASH_LOADER_RESULTS = "args_splash_loader_results";

    /**
     * Null when the intent had no extras bundle or the bundle lacked the results. It is only acted
     * on during a fresh create.
     */
    @Nullable
    private SplashLoaderResults mSplashLoaderResults;

    @Override
    public int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    boolean hasToolbarIcon() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // The results sit in a nested bundle under FragmentFactory's key, not directly in the
        // intent's extras.
        Bundle extras = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        if (extras != null) {
            mSplashLoaderResults = extras.getParcelable(ARGS_SPLASH_LOADER_RESULTS);
        }
        Debug.v(mSplashLoaderResults);

        // The app's runtime permissions are asked for from home.
        PermissionHelper.checkRuntimePermissions(this);

        setupToolbar();
        setToolbarTitle(AssetHelper.loadProductVar(this, getString(R.string.home_screen_app_name), App.getInstance(this).getProductName()));

        // On recreation the fragment manager restores the home fragment and any screen over it, so
        // none of this runs again and the start results are not acted on a second time.
        if (savedInstanceState == null) {
            NavigationItemAsset home = new NavigationItemAsset();
            home.setNavigationDestination(NavigationDestination.HOME);
            home.setName(App.getInstance(this).getProductName());
            FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, home));

            String destination = mNavigationItemAsset.getNavigationDestination();
            // A null destination, the landing destination or a home destination counts as a plain
            // home start; anything else is forwarded. For example, a destination of "topic" opens
            // that topic over home, and the start results are then ignored.
            if (destination != null && !NavigationDestination.LANDING.equals(destination) && !NavigationDestination.isHome(destination)) {
                // Opened for a destination (deep link, shortcut, message): it opens over home.
                FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
            } else if (mSplashLoaderResults != null) {
                actOnSplashLoaderResults(mSplashLoaderResults);
            }
        }
    }

    /**
     * Acts on what the start worked out: shows its message; when the user must go online, says so
     * (and nothing else); else shows the upgrade screen once, or opens the questionnaire.
     */
    private void actOnSplashLoaderResults(@Nullable SplashLoaderResults results) {
        if (results == null) {
            return;
        }
        // The message is shown in every case, ahead of whatever the branches below open.
        showMessage(results.message);
        // The branches exclude each other. When requiresOnlineConnection is set, neither the
        // upgrade screen nor the questionnaire opens, even if they are also set.
        if (results.requiresOnlineConnection) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.online_connection_required_title)
                    .setMessage(R.string.online_connection_required_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (results.showUpgrade) {
            // The viewed mark is set before the upgrade screen opens.
            UserHelper.setViewedUpgradeScreenPopup(this);
            FragmentFactory.showUpgradeScreen(this, getString(R.string.property_upgrade_screen_source_start_popup), null);
        } else if (results.questionnaireNavigationItem != null) {
            FragmentFactory.setFragment(this, results.questionnaireNavigationItem);
        }
    }

    /**
     * Rebuilds the home screen when a content sync completes (the first start shows it before the
     * content arrives), as long as home is the screen shown.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = getCurrentFragment();
            Debug.v("fragment: %s", fragment);
            // This acts only when the back stack holds at most one entry, meaning home itself is
            // showing and no screen has been pushed over it.
            if (fragment instanceof BaseFragment && mFragmentManager.getBackStackEntryCount() <= 1) {
                NavigationItemAsset home = ((BaseFragment) fragment).getNavigationItemAsset();
                if (home != null && NavigationDestination.isHome(home.getNavigationDestination())) {
                    // Popping inclusively with a null name empties the whole back stack at once,
                    // leaving the new home fragment as the only screen. It is built from the old
                    // fragment's navigation item, so its destination and name are kept.
                    mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(HomeActivity.this, home));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only for the sync-completed action. Pairing this with the
        // unregister in onPause means a paused screen is never rebuilt and the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver, new IntentFilter(SyncUtils.SYNC_CONTENT_COMPLETED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
    }
}
