/*
 * Loads a WebPageAsset by the navigation item's resource id on a background loader and renders it
 * in a ContentWebView. onActivityCreated starts the loader, and onLoadFinished stores the result
 * and calls updateView. updateView sets the toolbar title and then either renders the stored
 * content or loads the page's URL. onCreateView sets the web view's text color first, so rendered
 * content follows the app's primary text color.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

/**
 * Shows a web page (destination "web_page": the navigation item's resource id; its extra string is
 * the title): the page's content, or the page's web address when it has no content.
 */
public class WebPageFragment extends BaseFragment {

    private static final int LOADER_WEB_PAGE = 1;

    private WebPageAsset mWebPage;

    public static WebPageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderManager.initLoader(LOADER_WEB_PAGE, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != LOADER_WEB_PAGE) {
            return super.onCreateLoader(id, args);
        }
        return new AsyncTaskLoader<WebPageAsset>(mContext) {
            @Override
            protected void onStartLoading() {
                // Each start reloads from the database; the loader caches nothing.
                forceLoad();
            }

            @Override
            public WebPageAsset loadInBackground() {
                // Reads through the loader's own context on its worker thread.
                return AssetHelper.loadWebPage(getContext().getContentResolver(), mNavigationItemAsset.getResourceId());
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_web_page, container, false);
        ContentWebView webView = mView.findViewById(R.id.web_view);
        // Masks off the alpha byte and formats the remaining 24 bits as six hex digits; for
        // example, color 0xFF212121 becomes #212121.
        webView.setTextColor(String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(mContext, R.color.text_primary)));
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (loader.getId() == LOADER_WEB_PAGE) {
            mWebPage = (WebPageAsset) data;
            updateView(LOADER_WEB_PAGE);
        }
    }

    @Override
    public void updateView(int contentType) {
        Debug.v(mWebPage);
        if (mView == null) {
            return;
        }
        ContentWebView webView = mView.findViewById(R.id.web_view);
        String title = mNavigationItemAsset.getExtraString();
        // With no page, the title is still the item's extra string, which may be empty.
        if (mWebPage == null) {
            setToolbarTitle(title);
            webView.setContent(null, getString(R.string.content_not_found));
            return;
        }
        // A non-empty extra string takes precedence over the page's own name.
        setToolbarTitle(!TextUtils.isEmpty(title) ? title : mWebPage.getName());
        // Content wins when present. The URL is loaded only when the content is empty and a URL
        // exists; when both are empty, setContent receives the empty content.
        if (!TextUtils.isEmpty(mWebPage.getContent()) || TextUtils.isEmpty(mWebPage.getUrl())) {
            webView.setContent(mWebPage, mWebPage.getContent());
        } else {
            webView.loadUrl(mWebPage.getUrl());
        }
    }
}
