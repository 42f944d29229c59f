package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.loader.AdsLoader;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * BaseFragment is the base class for all fragment classes.
 * Provides chrome functionality for fragments.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    /**
     * Bundle key strings
     */
    public static final String KEY_ID = "key_id";

    /**
     * Loader IDs.
     */
    private static final int LOADER_ADS_ID = 20;

    /**
     * Context for this fragment.  This is the Activity context,
     * not Application context.
     */
    public Context mContext;

    /**
     * FragmentManager for this fragment.  This is the the appropriate child fragment manager
     * from the parent activity.</br> (e.g. getSupportFragmentManager() or getChildFragmentManager())
     */
    public FragmentManager mFragmentManager;

    /**
     * FragmentManager for this fragment.  This is the child fragment manager
     * from itself.  (e.g. getChildFragmentManager())
     */
    protected FragmentManager mChildFragmentManager;

    /**
     * LoaderManager for this fragment.
     */
    protected LoaderManager mLoaderManager;

    /**
     * Handler used to post actions.
     */
    protected Handler mHandler;

    /**
     * Reference to NavigationItemAsset for this fragment.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * Reference to main view for this fragment.
     * This is initialized by the child fragment class.
     */
    protected View mView;

    /**
     * Holds reference to the title of this section for the toolbar.
     */
    protected String mTitle;

    /**
     * Handle broadcast receiver.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * View containing Ad
     */
    private FrameLayout mAdContainer;

    /**
     * View displaying Ad.
     */
    private AdView mAdView;

    /**
     * List of network callbacks for this fragment.
     */
    private ArrayList<ConnectivityManager.NetworkCallback> mNetworkCallbacks = new ArrayList<>();

    /**
     * Destroy ads for this fragment.
     */
    private void destroyAds() {
        // Tears down the current banner and empties its container. It runs from onPause (onResume
        // requests it again) and before each new request, so at most one AdView is alive at a time.
        Debug.v();

        if (mAdView != null) {
            mAdView.destroy();
        }

        if (mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
    }

    /**
     * Requests an ad from AdMob with the given ad unit ID.
     *
     * @param adInfo AdInfo to load into the fragment.
     */
    private void requestAd(@NonNull AdsLoader.AdInfo adInfo) {
        Debug.v();

        // Nothing is destroyed or requested when displayAds is false, so any banner already
        // showing stays in place.
        if (adInfo.displayAds) {
            // The previous AdView is destroyed before the field is replaced. Otherwise the old
            // view would be orphaned while it still holds resources.
            destroyAds();

            AdRequest adRequest = new AdRequest.Builder().build();

            // The view is built with the Activity context held in mContext, because AdView needs
            // an Activity to display and handle clicks.
            mAdView = new AdView(mContext);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(adInfo.unitId);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Debug.v();

                    // The banner is attached only once an ad has loaded, so the container stays
                    // empty until then and after a load failure. removeAllViews keeps a late
                    // callback from stacking a second banner.
                    if (mAdContainer != null) {
                        mAdContainer.removeAllViews();
                        mAdContainer.addView(mAdView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Debug.v(i);
                }

                @Override
                public void onAdOpened() {
                    Debug.v();
                }

                @Override
                public void onAdLeftApplication() {
                    Debug.v();
                }

                @Override
                public void onAdClosed() {
                    Debug.v();
                }
            });
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Update the toolbar.
     */
    private void updateToolbar() {
        // The toolbar is only touched when the host is a BaseActivity and a NavigationItemAsset
        // was supplied; otherwise this does nothing.
        Debug.v();

        if (mContext instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mContext;

            if (mNavigationItemAsset != null) {
                String navDestination = mNavigationItemAsset.getNavigationDestination();

                boolean isStaticContentViewSupported = NavigationDestination.isStaticContentViewSupported(navDestination);

                baseActivity.updateToolbarContent(isStaticContentViewSupported);
            }
        }
    }

    /**
     * Return the NavigationItemAsset associated with this fragment.
     * Can be null.
     *
     * @return NavigationItemAsset associated with this fragment, or null.
     */
    public NavigationItemAsset getNavigationItemAsset() {
        return mNavigationItemAsset;
    }

    /**
     * Return the toolbar title associated with this fragment.
     * Can be null.
     *
     * @return Toolbar title associated with this fragment.
     */
    public String getToolbarTitle() {
        return mTitle;
    }

    /**
     * Called whenever the activity's onCreate() method has returned.
     * This is called after the fragment's onCreate() method.<br/><br/>
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.v("mView: %s", mView);

        // mView must be set by the subclass in onCreateView before this runs. If the layout has no
        // ad_container view, no ads loader is started.
        if (mView != null) {
            // Get view elements
            mAdContainer = mView.findViewById(R.id.ad_container);

            Debug.v("mAdContainer: %s", mAdContainer);

            if (mAdContainer != null) {
                // Kick off loader to fetch ads config
                mLoaderManager.initLoader(LOADER_ADS_ID, null, this);
            }
        }
    }

    /**
     * Called when the fragment is first created.
     * Called before onCreateView.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Without this call onCreateOptionsMenu is never invoked, and updateToolbar would not run.
        setHasOptionsMenu(true);

        // Save context and managers/handlers of the parent activity
        mContext = getActivity();
        mFragmentManager = getFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        // The LoaderManager is scoped to this fragment, so loaders started here live and die with
        // the fragment rather than the activity.
        mLoaderManager = LoaderManager.getInstance(this);
        // The no-argument Handler binds to the thread that calls onCreate, which is the main
        // thread. Network callbacks posted through it therefore reach the UI thread.
        mHandler = new Handler();

        Bundle arguments = getArguments();

        if (arguments != null) {
            // This key must match the one written by
            // BasePreferredSubscriptionFragment.setArguments and any other argument builders. A
            // mismatch leaves mNavigationItemAsset null.
            mNavigationItemAsset = arguments.getParcelable("key_navigation_item_asset");
        }

        Debug.v("navigationItem: %s", mNavigationItemAsset);

        // Setup broadcast receiver that listens for content refresh complete
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);

                String action = intent.getAction();

                // A switch on a String throws NullPointerException if the intent has no action.
                // Only the sync-completed action is handled here.
                switch (action) {
                    // This action string must match the filter registered in onResume, or the
                    // receiver never fires.
                    case "com.qualadex.cfp.SYNC_CONTENT_COMPLETED": {
                        Debug.v();

                        syncContentCompleted();
                    }
                    break;
                }
            }
        };
    }

    /**
     * Called when fragment is created for the first time.<br/><br/>
     *
     * Implementations are responsible to return a newly created
     * Loader.<br/><br/>
     *
     * @param id   LoaderID
     * @param args Bundle
     * @return New Loader instance that is ready to start loading.
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        // Create the appropriate new loader based on id
        switch (id) {
            case LOADER_ADS_ID:
                return new AdsLoader(mContext);

            default:
                // Loader IDs not handled here get a plain Loader, which delivers no data.
                // Subclasses that use their own IDs must override this method.
                return new Loader(mContext);
        }
    }

    /**
     * Called from the appropriate child fragment or activity
     * when this fragment is first created.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The MenuInflater used to inflate the menu
     *                 (e.g. inflater.inflate(R.menu.menu_item, menu);)
     * @see Fragment#onCreateOptionsMenu(Menu, MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();

        // Update toolbar elements
        updateToolbar();
    }

    /**
     * Called when the fragment is destroyed.
     *
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Unregister any network callbacks
        unregisterForNetworkCallbacks();
    }

    /**
     * Called when a load operation has finished.<br/><br/>
     * <p>
     * Subclasses should call super.onLoadFinished(loader, data) in
     * order to process the default callbacks for *Asset objects
     *
     * @param loader Loader that has finished.
     * @param data   Object returned by loader.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(loader);

        switch (loader.getId()) {
            // Results from other loaders fall through untouched, so subclasses overriding this
            // must still call super for ads to appear.
            case LOADER_ADS_ID:
                if (data instanceof AdsLoader.AdInfo) {
                    requestAd((AdsLoader.AdInfo) data);
                }
                break;
        }
    }

    /**
     * Called when a loader is being reset.</br>
     * No longer safe to use the data object.</br><br/>
     * <p>
     * Subclasses should handle Loader reset actions
     *
     * @param loader Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Debug.v();
    }

    /**
     * Called from the activity menu item callbacks
     * when a menu item is selected.
     *
     * @param item Item that was selected.
     * @return Return true if the menu item click handled here, otherwise false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v(item);

        boolean handled = true;

        switch (item.getItemId()) {
            // Handle toolbar action
            case R.id.action_talk_to_an_expert: {
                // The cast assumes the host is an Activity. It fails with ClassCastException if
                // mContext were anything else.
                new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();
            }
            break;

            default:
                // Unhandled items are passed to the framework default, which returns false so the
                // activity can try them.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Called when the fragment is no longer resumed by the user.
     *
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Unregister this fragment from listening to broadcasts
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");

            // This is paired with the registration in onResume. Both use the same receiver
            // instance, so every resume/pause cycle registers and unregisters once.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }

        // Destroy ads
        destroyAds();
    }

    /**
     * Called when the fragment is visible to the user and
     * actively running.<br/><br/>
     *
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Register for broadcasts
        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.qualadex.cfp.SYNC_CONTENT_COMPLETED");

            Debug.v("Registering receiver");

            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        // Ask again for the banner that onPause destroyed: the loader hands its ads config over again
        if (mAdContainer != null) {
            mLoaderManager.initLoader(LOADER_ADS_ID, null, this);
        }

        // Show the toolbar
        ((BaseActivity) mContext).hideToolbar(false);
    }

    /**
     * This method should be called from derived classes when a network
     * callback wants to be made.  This listens for network connectivity, but
     * only for the lifetime of the fragment.
     * <br><br>
     * When network connectivity is restored or lost</br>
     * {@link NetworkConnectivityNotification#networkStatusChanged(boolean) networkStatusChanged}
     * will automatically be called.
     *
     * @param callback Implement to receive network connectivity callbacks.
     * @return A NetworkCallback, or null if no ConnectivityManager is available.
     * This should be used only if you need to unregister the callback before the
     * fragment's lifetime is over.  Otherwise it is unregistered when the fragment
     * is destroyed.
     */
    @Nullable
    ConnectivityManager.NetworkCallback registerForNetworkCallbacks(@NonNull NetworkConnectivityNotification callback) {
        Debug.v();

        ConnectivityManager.NetworkCallback networkCallback = null;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Debug.v();

                    // Connectivity callbacks arrive on a system thread. Posting to mHandler moves
                    // networkStatusChanged onto the main thread before it touches views.
                    if (mHandler != null) {
                        mHandler.post(() -> callback.networkStatusChanged(true));
                    }
                }

                @Override
                public void onLost(Network network) {
                    Debug.v();

                    if (mHandler != null) {
                        mHandler.post(() -> callback.networkStatusChanged(false));
                    }
                }
            };

            // An empty NetworkRequest uses the builder's default capabilities, so any matching
            // network becomes available or lost.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();

            cm.registerNetworkCallback(networkRequest, networkCallback);

            // Every registered callback is recorded so that onDestroy can unregister it. If no
            // ConnectivityManager is available, nothing is registered and null is returned.
            mNetworkCallbacks.add(networkCallback);
        }

        return networkCallback;
    }

    /**
     * Pass in the appropriate NavigationItemAsset and FragmentFactory
     * will trigger the correct fragment to be displayed.
     *
     * @param navigationItemAsset NavigationItemAsset for the destination Fragment.
     */
    public void setFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Sets the current search view query.
     *
     * @param query Query string.
     */
    void setSearchViewQuery(@Nullable String query) {
        ((BaseActivity) mContext).setSearchViewQuery(query, false);
    }

    /**
     * Sets the title of the toolbar for the current fragment.
     * The activity's toolbar is only updated when it is not a home activity.
     *
     * @param title Title to set for the toolbar.  Can be null to unset.
     */
    public void setToolbarTitle(@Nullable String title) {
        mTitle = title;

        // The home activities keep their own title, so the title is only stored here and not
        // pushed to them.
        boolean isHomeActivity = (mContext instanceof HomeActivity) || (mContext instanceof HomeWidgetActivity);
        Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, mTitle);

        // Update associated activity toolbar (if applicable)
        if (!isHomeActivity) {
            ((BaseActivity) mContext).setToolbarTitle(mTitle);
        }
    }

    /**
     * Called when a content sync has completed.
     * This can be overridden in derived classes to perform any
     * refreshes necessary based on new content updates.
     */
    public void syncContentCompleted() {
        Debug.v();
    }

    /**
     * Overloaded method to unregister a particular network callback
     * handler for this fragment.
     * <br><br>
     * Registered callbacks are automatically unregistered when
     * the fragment is destroyed.
     *
     * @param networkCallback Callback to unregister.
     */
    void unregisterForNetworkCallbacks(@NonNull ConnectivityManager.NetworkCallback networkCallback) {
        Debug.v();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // The callback is removed from the list before unregistering, so onDestroy will not
            // try to unregister it a second time.
            mNetworkCallbacks.remove(networkCallback);

            cm.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Unregister all network callbacks for this fragment.
     */
    private void unregisterForNetworkCallbacks() {
        Debug.v();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The list is not cleared after this loop. Unregistered callbacks therefore stay
        // referenced until the fragment is collected.
        if ((cm != null) && (mNetworkCallbacks.size() > 0)) {
            for (ConnectivityManager.NetworkCallback networkCallback : mNetworkCallbacks) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * Updates / reloads data for this fragment.
     *
     * @param contentType Type of content that changed.
     */
    public abstract void updateView(int contentType);
}
