/*
 * Fills an inherited dialog layout with a web page. The navigation item travels in the arguments,
 * and onCreateView loads the page by the item's resource id, picks a title and sets the inherited
 * mContent string. The inherited displayContent then renders that string. If no page loads, a
 * not-found message becomes the content.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;

/**
 * Shows a web page over the current screen (destination "web_page_overlay": the navigation item's
 * resource id): its title and content; a page with only a web address shows a link to it.
 */
public class WebPageDialogFragment extends BaseDialogFragment {

    public static WebPageDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        WebPageDialogFragment fragment = new WebPageDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.dialog_web_page, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);

        NavigationItemAsset navigationItemAsset = getArguments() != null ? getArguments().getParcelable("key_navigation_item_asset") : null;
        // The page is loaded on the calling (main) thread through the content resolver, which
        // needs mContext to be attached already.
        WebPageAsset webPage = navigationItemAsset != null ? AssetHelper.loadWebPage(mContext.getContentResolver(), navigationItemAsset.getResourceId()) : null;
        Debug.v("webPage: %s", webPage);
        String title = navigationItemAsset != null ? navigationItemAsset.getName() : null;
        if (webPage == null) {
            mContent = getString(R.string.content_not_found);
        } else {
            // The navigation item's name is used first; the page's own name is used only when the
            // item has none.
            if (TextUtils.isEmpty(title)) {
                title = webPage.getName();
            }
            // The page content is used whenever it is present, and also when there is no URL. Only
            // a page with empty content and a URL becomes a single link. Example: empty content, a
            // URL and the title "Dosing" give an anchor to the URL with the text Dosing; with no
            // title, the URL itself is the link text. Both parts are HTML-escaped, so quotes or
            // angle brackets cannot break the markup.
            mContent = !TextUtils.isEmpty(webPage.getContent()) || TextUtils.isEmpty(webPage.getUrl()) ? webPage.getContent()
                    : "<a href=\"" + Html.escapeHtml(webPage.getUrl()) + "\">" + Html.escapeHtml(TextUtils.isEmpty(title) ? webPage.getUrl() : title) + "</a>";
        }
        ((TextView) mDialogLayout.findViewById(R.id.title)).setText(title);
        // Must run after mContent is set, because it renders that field.
        displayContent();
        return mDialogLayout;
    }
}
