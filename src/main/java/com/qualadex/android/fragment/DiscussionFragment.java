/*
 * Shows a discussion whose title and post come entirely from its navigation item, so it loads
 * nothing. The reply button builds a new item with the reply destination and hands it to
 * FragmentFactory. The view is filled once, in onCreateView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A discussion (destination internal_discussion): the navigation item's name as its title and its
 * extra string (HTML) as the post; the reply button opens internal_discussion_reply for the same
 * discussion.
 */
public class DiscussionFragment extends BaseFragment {

    public static DiscussionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        DiscussionFragment fragment = new DiscussionFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussion, container, false);
        ((TextView) mView.findViewById(R.id.title)).setText(mNavigationItemAsset.getName());
        String post = mNavigationItemAsset.getExtraString();
        ((TextView) mView.findViewById(R.id.body)).setText(TextUtils.isEmpty(post) ? "" : Html.fromHtml(post));
        mView.findViewById(R.id.reply_button).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, so a late click does nothing. Clicks
        // from other views are also ignored.
        if (v.getId() == R.id.reply_button && getActivity() != null) {
            // A new item made from this one gets the reply destination, so FragmentFactory opens
            // the reply screen for this discussion.
            NavigationItemAsset reply = new NavigationItemAsset(mNavigationItemAsset);
            reply.setNavigationDestination("internal_discussion_reply");
            FragmentFactory.setFragment(getActivity(), reply);
        }
    }

    @Override
    public void updateView(int contentType) {
    }
}
