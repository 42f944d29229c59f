/*
 * Shows the account state of the active user and routes each button. updateView reloads the user
 * from storage and switches between the account and sign-in button groups. onClick either swaps
 * this screen for another account screen through openAccountScreen, confirms and clears progress
 * through a dialog, or signs out. onCreateView calls updateView before returning, so the click
 * handlers read the user it last loaded.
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
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * Profile screen of the {@link UserAccountActivity} (user account screen 106): the signed-in
 * user's name and email, and the ways to update the password, reset the progress and sign out;
 * with no user signed in, the ways to sign in or create an account.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * The user last loaded by updateView; null when no active user is stored. The reset-progress
     * action passes it as it stands.
     */
    private UserAsset mUser;

    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Target screens follow the buttons: 104 for update password, 100 for sign in, 101 for
        // create account, the same numbers WelcomeFragment uses.
        switch (view.getId()) {
            case R.id.update_password:
                openAccountScreen(104);
                break;
            case R.id.sign_in:
                openAccountScreen(100);
                break;
            case R.id.create_account:
                openAccountScreen(101);
                break;
            case R.id.reset_progress:
                // The positive button's lambda reads mUser and mView when it is pressed, not when
                // the dialog is built.
                new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.reset_your_progress)
                        .setSubTitle(R.string.reset_your_progress_question)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.reset, (dialog, which) -> UserUtils.clearProgress(mContext, mView, mUser))
                        .create()
                        .show();
                break;
            case R.id.sign_out:
                // Disabled before logout, so further taps on the same button do not call logout
                // again.
                view.setEnabled(false);
                UserUtils.logout(mContext);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        mView.findViewById(R.id.update_password).setOnClickListener(this);
        mView.findViewById(R.id.reset_progress).setOnClickListener(this);
        mView.findViewById(R.id.sign_out).setOnClickListener(this);
        mView.findViewById(R.id.sign_in).setOnClickListener(this);
        mView.findViewById(R.id.create_account).setOnClickListener(this);
        // Fills the views before the screen is first shown; the 0 does not matter because
        // updateView ignores its content type.
        updateView(0);
        return mView;
    }

    /**
     * Shows the signed-in user; without one the account actions are hidden.
     */
    @Override
    public void updateView(int contentType) {
        mUser = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // A stored user without an authentication token counts as signed out; in that case the
        // email text is cleared with null.
        boolean signedIn = mUser != null && mUser.getAuthenticationToken() != null;
        Debug.v("user: %s, signedIn: %b", mUser, signedIn);
        ((TextView) mView.findViewById(R.id.name)).setText(signedIn ? mUser.getFirstName() : getString(R.string.not_signed_in));
        ((TextView) mView.findViewById(R.id.email)).setText(signedIn ? mUser.getEmail() : null);
        mView.findViewById(R.id.account_actions).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.sign_in_actions).setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens another screen of the account flow (its user account screen number) in place.
     */
    private void openAccountScreen(int userAccountScreen) {
        // Copies the current item and changes only its extra int, so the next screen keeps
        // everything else about the item.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraInt(userAccountScreen);
        setFragment(navigationItemAsset);
    }
}
