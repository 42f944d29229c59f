/*
 * Shows the content described by this fragment's navigation item in an HKHuman view, or an offline
 * or error message when it can't. onCreateView inflates the views, turns on the viewer controls
 * and starts the HKLoader, and onLoadFinished stores the resulting HKData and calls updateView.
 * updateView loads the content when the network is up or the module is already downloaded.
 * Otherwise it shows the offline message and registers a network callback, and
 * networkStatusChanged runs updateView again. Viewer callbacks hide the loading indicator and send
 * analytics events, and mStartTimeMillis carries the view start time to the dismissal event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;

import com.pelrivo.humansdk.HKHuman;
import com.pelrivo.humansdk.HKHumanInterface;
import com.pelrivo.humansdk.HumanUIOptions;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HKLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * The fragment is its own listener in three roles: the HKHuman view reports back through
 * HKHumanInterface, connectivity changes arrive through NetworkConnectivityNotification, and the
 * close button uses onClick.
 */
public class HKFragment
    extends BaseFragment
    implements
    NetworkConnectivityNotification,
    HKHumanInterface
{
    /**
     * Define member variables.
     */
    private static final int LOADER_HUMANKIT = 100;

    private HKHuman mHKHuman;
    /**
     * Stays null until the loader delivers, and a null result too. updateView shows the error
     * message while it is null, and sendAnalyticEvent sends an empty property map.
     */
    private HKData mHKData;
    /**
     * Zero until the first viewed event, and the dismissal event omits the viewing time while it
     * is zero. Each viewed event resets it, so after a reconnect reload the time counts from the
     * latest load.
     */
    private long mStartTimeMillis;
    private View mLoadingView;
    private TextView mMessageErrorView;
    private View mMessageOfflineView;
    private View mCloseButtonView;
    /**
     * Set only on the offline branch of updateView, which unregisters it at the start of every
     * call before deciding again.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Default constructor.
     */
    public HKFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param navigationItemAsset The navigation item asset associated with this fragment.
     * @return A new instance of fragment HKFragment.
     */
    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        HKFragment fragment = new HKFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Send an analytic event.
     *
     * @param eventId Event key string id property.
     */
    private void sendAnalyticEvent(@StringRes int eventId)
    {
        Debug.v();

        // A property id of 0 means no extra property, because the three-argument overload adds one
        // only for a non-zero id.
        sendAnalyticEvent(eventId, 0, null);
    }

    /**
     * Send an analytic event.
     *
     * @param eventId Event key string id property.
     * @param propertyId Event property key string id.
     * @param propertyValue Event property value.
     */
    private void sendAnalyticEvent(@StringRes int eventId, @StringRes int propertyId, @Nullable String propertyValue)
    {
        Debug.v();

        // Define event properties.
        HashMap<String, String> properties = new HashMap<>();
        // Without loaded data the event is still tracked, just with no properties.
        if (mHKData != null) {
            properties.put(mContext.getString(R.string.property_id), mHKData.getContentId());

            // Populate properties with available data.
            if (mHKData.getContentTitle() != null) {
                properties.put(mContext.getString(R.string.property_title), mHKData.getContentTitle());
            }

            // Calculate total time spent viewing the model.
            if (eventId == R.string.event_dismissed_model && mStartTimeMillis > 0) {
                long endTimeMillis = System.currentTimeMillis();
                long timeSpentOnScreenMillis = endTimeMillis - mStartTimeMillis;
                // Integer division truncates the value, so a start at 1,000 ms and an end at
                // 66,500 ms give 65,500 ms, which becomes 65 seconds.
                int timeSpentOnScreenSeconds = (int) (timeSpentOnScreenMillis / 1000);
                properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(timeSpentOnScreenSeconds));
            }

            // Record time when the model is viewed.
            if (eventId == R.string.event_viewed_model) {
                // This runs after the dismissal check, so a viewed event never reports a duration
                // and only restarts the clock.
                mStartTimeMillis = System.currentTimeMillis();
            }

            // Check if we need to add custom event property.
            if (propertyId != 0) {
                // propertyValue may be null here, and HashMap stores the null as the value.
                properties.put(mContext.getString(propertyId), propertyValue);
            }
        }

        // Track custom event.
        Analytics.getInstance().trackEvent(eventId, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void networkStatusChanged(boolean connected)
    {
        // The flag is only logged, because updateView checks availability itself on both connect
        // and disconnect.
        Debug.v("connected: %b", connected);

        // Network status has changed and we want to check if we can display the model now.
        updateView(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationComplete()
    {
        Debug.v();

        sendAnalyticEvent(R.string.event_completed_animation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChapterTransition(String chapterId)
    {
        Debug.v(chapterId);

        // The null guard covers a callback arriving before onCreateView has run. A chapter
        // transition ends the loading indicator just as onModuleLoaded does.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        sendAnalyticEvent(R.string.event_transitioned_chapter, R.string.property_chapter_id, chapterId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view)
    {
        Debug.v();

        int viewId = view.getId();
        if (viewId == R.id.close) {
            // The close button finishes the whole hosting activity, and the cast requires mContext
            // to be an Activity.
            Activity activity = (Activity) mContext;
            activity.finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Debug.v();

        Loader loader;

        if (id == LOADER_HUMANKIT) {
            // The navigation item's extra parcelable must be an AttachmentAsset, or this cast
            // throws.
            loader = new HKLoader(mContext, (AttachmentAsset) mNavigationItemAsset.getExtraParcelable());
        }
        else {
            loader =  super.onCreateLoader(id, args);
        }

        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_hk, container, false);

        // Setup views.
        mCloseButtonView = mView.findViewById(R.id.close);
        mCloseButtonView.setOnClickListener(this);

        mMessageErrorView = mView.findViewById(R.id.message_error);
        mMessageErrorView.setVisibility(View.GONE);

        mMessageOfflineView = mView.findViewById(R.id.offline_holder);
        mMessageOfflineView.setVisibility(View.GONE);

        mLoadingView = mView.findViewById(R.id.loading_view);
        // The loading view stays visible until onModuleLoaded, onChapterTransition, or the offline
        // or error branch of updateView hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        mHKHuman = mView.findViewById(R.id.human_body);
        // The interface is attached before any load, so every viewer callback reaches this
        // fragment.
        mHKHuman.setInterface(this);

        // All six viewer controls are switched on, each mapped to true.
        HashMap<HumanUIOptions, Boolean> options = new HashMap<>();
        options.put(HumanUIOptions.reset, true);
        options.put(HumanUIOptions.tools, true);
        options.put(HumanUIOptions.info, true);
        options.put(HumanUIOptions.animation, true);
        options.put(HumanUIOptions.objects, true);
        options.put(HumanUIOptions.slider, true);
        mHKHuman.setUIoptions(options);

        // Initialize loader.
        mLoaderManager.initLoader(LOADER_HUMANKIT, null, this);

        return mView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Debug.v();

        // The dismissal event includes the viewing time only if a viewed event earlier set
        // mStartTimeMillis.
        sendAnalyticEvent(R.string.event_dismissed_model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Debug.v();

        int id = loader.getId();
        if (id == LOADER_HUMANKIT) {
            // A null result is kept as it is, and updateView then shows the error message.
            mHKData = (HKData) data;

            // Update view.
            updateView(0);
        }
        else {
            // Loader ids other than LOADER_HUMANKIT go to the base class.
            super.onLoadFinished(loader, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onModuleLoaded()
    {
        Debug.v();

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onObjectDeselected(String objectId)
    {
        Debug.v(objectId);

        sendAnalyticEvent(R.string.event_deselected_object, R.string.property_object_id, objectId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onObjectSelected(String objectId)
    {
        Debug.v(objectId);

        sendAnalyticEvent(R.string.event_selected_object, R.string.property_object_id, objectId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScreenshot(Bitmap screenshot)
    {
        // Screenshots from the viewer are ignored.
        Debug.v();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateView(int contentId)
    {
        Debug.v("humankitData: %s", mHKData);

        if (mNetworkCallback != null) {
            // Dropping the old registration first keeps repeated calls from stacking callbacks. A
            // new one is registered only if the content still can't be shown.
            unregisterForNetworkCallbacks(mNetworkCallback);
        }

        if (mHKData != null) {
            // Hide error message.
            mMessageErrorView.setVisibility(View.GONE);

            // Check network availability.
            boolean networkAvailable = Utils.isNetworkAvailable(mContext);
            Debug.v("networkAvailable: %b", networkAvailable);

            // Check if model has already been downloaded.
            boolean moduleDownloaded = HKHelper.getInstance().isModuleDownloaded(mHKData.getContentId());
            Debug.v("moduleDownloaded: %b", moduleDownloaded);

            // Either condition is enough: with no network but a downloaded module, the module
            // loads from local storage and the viewed event is sent.
            if ((networkAvailable || moduleDownloaded)) {
                // Hide the offline message.
                mMessageOfflineView.setVisibility(View.GONE);

                // Load model.
                mHKHuman.load(mHKData.getContentId());

                // Track viewed event.
                sendAnalyticEvent(R.string.event_viewed_model);
            }
            else {
                // Hide the loading view.
                mLoadingView.setVisibility(View.GONE);

                // Display the offline message.
                mMessageOfflineView.setVisibility(View.VISIBLE);

                // Register for network callbacks so we can update the displayed message and display the model if
                // network becomes available.
                mNetworkCallback = registerForNetworkCallbacks(this);
            }
        }
        else {
            // Display error message.
            mMessageErrorView.setVisibility(View.VISIBLE);
            // On the error path nothing will load, so the loading indicator is hidden alongside
            // the error message.
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
