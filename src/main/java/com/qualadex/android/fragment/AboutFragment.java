/*
 * Shows the product name and version at once in onCreateView, and the about text asynchronously.
 * onActivityCreated starts a loader that fetches the web page by the id stored in the arguments.
 * onLoadFinished puts that page's content into the content view. updateView restarts the loader so
 * the text is fetched again.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * The about screen (destination "about"): the product's name and the app's version, and the web
 * page of the resource id (the about text) when there is one.
 */
public class AboutFragment extends BaseFragment {

    private static final String KEY_WEB_PAGE_ID = "key_web_page_id";
    private static final int LOADER_ABOUT = 1;

    /**
     * Zero means there is no page; the loader then returns null and the content view is left as it
     * is.
     */
    private int mWebPageId;

    public static AboutFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int webPageId) {
        Debug.v(webPageId);
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(KEY_WEB_PAGE_ID, webPageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebPageId = getArguments() != null ? getArguments().getInt(KEY_WEB_PAGE_ID) : 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader and its result after a configuration change instead
        // of starting a new load.
        mLoaderManager.initLoader(LOADER_ABOUT, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Other ids are left to BaseFragment's loaders.
        if (id != LOADER_ABOUT) {
            return super.onCreateLoader(id, args);
        }
        return new AsyncTaskLoader<WebPageAsset>(mContext) {
            @Override
            protected void onStartLoading() {
                // No result is cached here, so every start runs a fresh background load.
                forceLoad();
            }

            @Override
            public WebPageAsset loadInBackground() {
                // Runs off the main thread and reads mWebPageId, which onCreate set before the
                // loader was created.
                return mWebPageId != 0 ? AssetHelper.loadWebPage(getContext().getContentResolver(), mWebPageId) : null;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) mView.findViewById(R.id.title)).setText(App.getInstance(mContext).getProductName());
        ((TextView) mView.findViewById(R.id.version)).setText(getString(R.string.version_x, Utils.getAppVersionString()));
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        // The mView check skips a result that arrives when there is no view. A null result (no
        // page) fails the instanceof test and is ignored.
        if (loader.getId() == LOADER_ABOUT && data instanceof WebPageAsset && mView != null) {
            ((ContentSmartView) mView.findViewById(R.id.content)).setContent(null, ((WebPageAsset) data).getContent());
        }
    }

    @Override
    public void updateView(int contentType) {
        // restartLoader drops the current load and starts a new one, which picks up content that
        // has changed since.
        mLoaderManager.restartLoader(LOADER_ABOUT, null, this);
    }
}
