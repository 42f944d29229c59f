/*
 * Drives the change-password form. onCreate loads the active user and at once starts
 * UserUtils.changePassword, and the host activity shows any failure message. onCreateView builds
 * the password field and action button from the base class helpers. The button stays disabled
 * while the field is empty. On click, a valid password goes to UserAccountActivity.updatePassword;
 * any other state puts an error on the field instead.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Update password screen of the {@link UserAccountActivity} (user account screen 104): sets a new
 * password (at least 8 characters) for the signed-in user. Opening it asks the server for the
 * password reset token that the change needs (kept with the user).
 */
public class UpdatePasswordFragment extends BaseUserAccountFragment {

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no stored active user, nothing is requested, and the form still opens.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null) {
            UserUtils.changePassword(mContext, user, new NetworkClient.Callback() {
                @Override
                public void success(Response response) {
                    // Nothing is done with the response; this branch only logs.
                    Debug.v("Reset token received");
                }

                @Override
                public void failed(Response response) {
                    // The host check keeps the failure silent when this fragment sits in any other
                    // activity.
                    if (mContext instanceof UserAccountActivity) {
                        ((UserAccountActivity) mContext).showMessage(response.message);
                    }
                }
            });
        }
    }

    @Override
    void onActionButtonClick() {
        // Only VALID submits. EMPTY gets the required-field error, and every other state gets the
        // invalid-password error.
        if (mPasswordState == InputFieldState.VALID) {
            // The base class's click handling runs before the update call.
            super.onActionButtonClick();
            ((UserAccountActivity) mContext).updatePassword(getFieldText(mPasswordInput));
        } else {
            setFieldError(mPasswordInputHolder, mPasswordState == InputFieldState.EMPTY ? mErrorFieldRequired : mErrorPasswordInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        if (view.getId() == R.id.update_password) {
            onActionButtonClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_update_password, container, false);
        setupPasswordInput();
        mPasswordInputHolder.setHint(getString(R.string.password_8_characters));
        setupActionButton(R.id.update_password);
        updateActionButtonState();
        return mView;
    }

    @Override
    void updateActionButtonState() {
        // Enabled for any non-empty text, even invalid text, so a tap can reach
        // onActionButtonClick and show the invalid-password error.
        setActionButtonEnabled(mPasswordState != InputFieldState.EMPTY);
    }
}
