/*
 * Builds a one-screen interstitial from a navigation item alone. onCreateView takes the title and
 * body straight from the item's fields, and a click on the continue button ends the hosting
 * activity. Nothing is loaded, so updateView has nothing to refresh.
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
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A message between two steps (destination internal_transitions_message, in TransitionActivity):
 * the navigation item's name as its title, its extra string (HTML) as its text, and a button that
 * goes on by closing the screen.
 */
public class TransitionMessageFragment extends BaseFragment {

    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        TransitionMessageFragment fragment = new TransitionMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_transition_message, container, false);
        ((TextView) mView.findViewById(R.id.title)).setText(mNavigationItemAsset.getName());
        // An empty or null extra string gives a blank body instead of being passed to
        // Html.fromHtml.
        String text = mNavigationItemAsset.getExtraString();
        ((TextView) mView.findViewById(R.id.body)).setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
        mView.findViewById(R.id.continue_button).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // The activity check covers a click arriving after the fragment has been detached, when
        // getActivity returns null.
        if (v.getId() == R.id.continue_button && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void updateView(int contentType) {
    }
}
