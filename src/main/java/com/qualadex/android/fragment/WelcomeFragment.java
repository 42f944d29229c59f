/*
 * Entry screen of the account flow that forwards to the next account screen. Each button click
 * copies the current navigation item, sets its extra int to the target screen (101 to create an
 * account, 100 to sign in) and hands it to setFragment. The Facebook button instead calls the host
 * activity directly. onCreateView builds the title from the app's product name and passes the
 * button text to the base class's Facebook button setup.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Welcome screen of the {@link UserAccountActivity} (user account screen 105): the way into
 * creating an account, signing in, or Facebook sign-in when the activity allows it.
 */
public class WelcomeFragment extends BaseUserAccountFragment {

    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        switch (view.getId()) {
            case R.id.create_account:
                navigationItemAsset.setExtraInt(101);
                setFragment(navigationItemAsset);
                break;
            case R.id.sign_in:
                navigationItemAsset.setExtraInt(100);
                setFragment(navigationItemAsset);
                break;
            // Casts the context without a check, so this screen must be hosted by
            // UserAccountActivity.
            case R.id.facebook_button:
                ((UserAccountActivity) mContext).startFacebookLogin();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Without a product name, the generic welcome text is shown; with one, the name is put
        // into welcome_to_x.
        String productName = App.getInstance(mContext).getProductName();
        ((TextView) mView.findViewById(R.id.title)).setText(productName != null ? getString(R.string.welcome_to_x, productName) : getString(R.string.welcome));
        mView.findViewById(R.id.create_account).setOnClickListener(this);
        mView.findViewById(R.id.sign_in).setOnClickListener(this);
        setupFacebookButton(R.string.sign_in_with_facebook);
        return mView;
    }
}
