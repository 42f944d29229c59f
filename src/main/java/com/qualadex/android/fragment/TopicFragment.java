/*
 * Loads one topic-like asset on a background loader, renders it, and then hands the shared screen
 * chrome to whichever page is currently resumed. onActivityCreated starts LOADER_CONTENT, whose
 * AsyncTaskLoader calls loadAsset off the main thread. onLoadFinished stores the result in
 * mSyncable and calls updateView, which fills the title, subtitle and content. bindScreen runs
 * only while resumed, called either from updateView or from the task posted in onResume, so
 * whichever of loading and resuming finishes last binds the screen. loadAsset and the protected
 * getters are the points to override for another asset type.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.HashMap;

/**
 * Shows a topic (destinations "topic" and "interactive_case_study": the navigation item's resource
 * id, or the topic it carries): its title and content, where the reader can highlight text, with
 * the screen's menu (the navigation group {@link #MENU_NAVIGATION_GROUP}: bookmark, note, share,
 * email) and the topic's asset tray. The page in view (the pagers resume only that one) owns the
 * toolbar's title and the menu, and is marked viewed.
 */
public class TopicFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

    /**
     * The navigation group whose items make the reading screens' menu.
     */
    public static final String MENU_NAVIGATION_GROUP = "content_actions";

    /**
     * The highlightable section (data-highlightable-id) that the content forms.
     */
    public static final String CONTENT_ANCHOR = "content";

    /**
     * Loader id; onCreateLoader and onLoadFinished hand any other id to the base class.
     */
    static final int LOADER_CONTENT = 1;

    /**
     * The asset shown, once loaded.
     */
    protected Syncable mSyncable;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(createArguments(navigationItemAsset));
        return fragment;
    }

    @NonNull
    static Bundle createArguments(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        return args;
    }

    /**
     * @return the asset to show, read from the database (on the loader's thread).
     */
    @Nullable
    protected Syncable loadAsset(@NonNull Context context) {
        int id = mNavigationItemAsset.getResourceId();
        // The resource id wins. Only when it is 0 does a TopicAsset carried as the extra supply
        // the id: resource id 0 with an extra topic of id 42 loads topic 42.
        if (id == 0 && mNavigationItemAsset.getExtraParcelable() instanceof TopicAsset) {
            id = ((TopicAsset) mNavigationItemAsset.getExtraParcelable()).getId();
        }
        return AssetHelper.loadTopicAsset(context, id);
    }

    @Nullable
    protected String getTitle(@NonNull Syncable syncable) {
        // Casts without a check, so an override of loadAsset that returns another asset type must
        // also override this and getContent.
        return ((TopicAsset) syncable).getTitle();
    }

    @Nullable
    protected String getContent(@NonNull Syncable syncable) {
        return ((TopicAsset) syncable).getContent();
    }

    /**
     * @return the text the screen shows under the title, or null.
     */
    @Nullable
    protected String getSubtitle(@NonNull Syncable syncable) {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the content loader, or reconnects to it if it exists; this fragment serves as the
        // loader callbacks.
        mLoaderManager.initLoader(LOADER_CONTENT, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted, as a pager numbers the page in its toolbar after it resumes it.
        mView.post(() -> {
            // Checked again because by the time the task runs, the page may have paused or the
            // asset may still be loading. In the latter case, onLoadFinished binds the screen
            // later through updateView.
            if (isResumed() && mSyncable != null) {
                bindScreen();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != LOADER_CONTENT) {
            return super.onCreateLoader(id, args);
        }
        return new AsyncTaskLoader<Syncable>(mContext) {
            @Override
            protected void onStartLoading() {
                // forceLoad on every start with no cached result, so each start reads the database
                // again.
                forceLoad();
            }

            @Override
            public Syncable loadInBackground() {
                // Runs on the loader's worker thread and uses the loader's own context rather than
                // mContext.
                return loadAsset(getContext());
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (loader.getId() == LOADER_CONTENT) {
            // A null result is kept as null, and updateView then shows the not-found title.
            mSyncable = (Syncable) data;
            updateView(LOADER_CONTENT);
        }
    }

    /**
     * Shows the loaded asset, or that there is none.
     */
    @Override
    public void updateView(int contentType) {
        Debug.v(mSyncable);
        // Nothing to fill when no view has been inflated yet.
        if (mView == null) {
            return;
        }
        TextView titleView = mView.findViewById(R.id.title);
        ContentSmartView contentView = mView.findViewById(R.id.content);
        if (mSyncable == null) {
            // Only the title changes here; the subtitle and content keep whatever they already
            // held.
            titleView.setText(R.string.content_not_found);
            return;
        }
        titleView.setText(getTitle(mSyncable));
        TextView subtitleView = mView.findViewById(R.id.subtitle);
        String subtitle = getSubtitle(mSyncable);
        subtitleView.setText(subtitle);
        // A null subtitle hides the row so it takes no space; the base getSubtitle always returns
        // null.
        subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
        contentView.setContent(mSyncable, getContent(mSyncable), CONTENT_ANCHOR);
        // When the page is not in view, binding is left to onResume, so an off-screen page in a
        // pager never takes over the toolbar or menu.
        if (isResumed()) {
            bindScreen();
        }
    }

    /**
     * Gives the screen to this page, the one in view: the toolbar's title, the menu's bookmark and
     * note on the loaded asset, and a topic's viewed state.
     */
    private void bindScreen() {
        // Reached from both updateView and onResume's posted task, so every step here may run more
        // than once for the same page.
        setToolbarTitle(getTitle(mSyncable));
        if (mSyncable instanceof TopicAsset) {
            AssetHelper.setTopicViewed(mContext, mSyncable.getId());
        }
        // Without a BaseActivity host there is no coordinator layout, and only the title and
        // viewed state are set.
        CustomCoordinatorLayout coordinatorLayout = mContext instanceof BaseActivity ? ((BaseActivity) mContext).getCoordinatorLayout() : null;
        if (coordinatorLayout != null) {
            coordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB_MENU, MENU_NAVIGATION_GROUP, this);
            coordinatorLayout.setSyncableAsset(mSyncable);
            // Links the menu actions keyed create_bookmark and create_note to this page's bookmark
            // and note indicator views.
            coordinatorLayout.syncUi("create_bookmark", mView.findViewById(R.id.bookmark_indicator));
            coordinatorLayout.syncUi("create_note", mView.findViewById(R.id.note_indicator));
        }
    }

    /*
     * The screen menu's actions.
     */

    @Override
    public void onButtonPrimaryClick() {
        // These menu callbacks only log.
        Debug.v();
    }

    @Override
    public void onButtonSecondaryClick(@Nullable AssetAssociable assetAssociable) {
        Debug.v(assetAssociable);
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    /**
     * Tracks a menu action with the asset it was taken on.
     */
    @Override
    public void sendMenuAnalytics(@StringRes int resId) {
        HashMap<String, String> properties = new HashMap<>();
        // Without a loaded asset, the event is tracked with an empty property map.
        if (mSyncable != null) {
            properties.put(getString(R.string.property_asset_id), String.valueOf(mSyncable.getId()));
            properties.put(getString(R.string.property_asset_type), mSyncable.getType());
        }
        Analytics.getInstance().trackEvent(resId, properties);
    }
}
