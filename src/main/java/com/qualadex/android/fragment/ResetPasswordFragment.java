/*
 * Uses the base account screen's email field and action button. The button is enabled only while
 * the email is valid. The action sends the entered email to UserAccountActivity's resetPassword,
 * or shows a required or invalid error on the field instead.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Reset password screen of the {@link UserAccountActivity} (user account screen 103): sends the
 * reset email to the address entered.
 */
public class ResetPasswordFragment extends BaseUserAccountFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        // The item goes under the same key the other account screens' newInstance methods use.
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        // The state is checked again here rather than relying on the button's enabled state.
        if (mEmailState == InputFieldState.VALID) {
            // super runs before the request. The next line needs the host to be
            // UserAccountActivity, since mContext is cast to it.
            super.onActionButtonClick();
            ((UserAccountActivity) mContext).resetPassword(getFieldText(mEmailInput));
        } else {
            // An empty field gets the required error; any other invalid state gets the
            // invalid-email error.
            setFieldError(mEmailInputHolder, mEmailState == InputFieldState.EMPTY ? mErrorFieldRequired : mErrorEmailInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        if (view.getId() == R.id.send_reset_email) {
            onActionButtonClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // IME_ACTION_DONE, as the email is this screen's only field.
        setupEmailInput(EditorInfo.IME_ACTION_DONE);
        setupActionButton(R.id.send_reset_email);
        // Sets the button's starting state from the email state before the view is returned.
        updateActionButtonState();
        return mView;
    }

    @Override
    void updateActionButtonState() {
        setActionButtonEnabled(mEmailState == InputFieldState.VALID);
    }
}
