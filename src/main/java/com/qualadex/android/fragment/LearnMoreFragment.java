/*
 * Shows a certification's "learn more" text in the about screen's layout, with the version line
 * hidden. updateView fills the title and content, and onCreateView calls it once after inflating.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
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
import com.qualadex.android.ui.ContentSmartView;

/**
 * The "learn more" screen of a certification (destination "internal_learn_more"): the navigation
 * item's name as the title and the text of the product variable
 * {@code certification_learn_more} (markup), else the built-in text.
 */
public class LearnMoreFragment extends BaseFragment {

    public static LearnMoreFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        LearnMoreFragment fragment = new LearnMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about, container, false);
        // The layout is shared with the about screen, whose version line does not belong here.
        mView.findViewById(R.id.version).setVisibility(View.GONE);
        // updateView ignores its content type, so 0 is just a placeholder argument.
        updateView(0);
        return mView;
    }

    @Override
    public void updateView(int contentType) {
        // Without a navigation item, or with a null name, the built-in title is used.
        String title = mNavigationItemAsset != null ? mNavigationItemAsset.getName() : null;
        ((TextView) mView.findViewById(R.id.title)).setText(title != null ? title : getString(R.string.learn_more));
        // The built-in string is what loadProductVar is given as the default when the product
        // variable is absent.
        String content = AssetHelper.loadProductVar(mContext, "certification_learn_more", getString(R.string.certification_learn_more));
        ((ContentSmartView) mView.findViewById(R.id.content)).setContent(null, content);
    }
}
