/*
 * Takes the email and password through the base account screen and checks them, email first,
 * before asking UserAccountActivity to sign in. The other buttons go to Facebook sign-in or,
 * through openAccountScreen, to other screens of the same flow. openAccountScreen builds an item
 * from the current one with the target screen number and, for the reset screen, the email typed so
 * far.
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
 * Sign-in screen of the {@link UserAccountActivity} (user account screen 100): email and password,
 * Facebook sign-in when the activity allows it, and the ways to the reset password and sign-up
 * screens.
 */
public class SignInFragment extends BaseUserAccountFragment {

    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Signs in with what was entered; an empty or malformed email, or an empty password, is
     * refused here with its field's error, before any request.
     */
    @Override
    void onActionButtonClick() {
        // The email is checked before the password, so with both wrong only the email error shows.
        if (mEmailState != InputFieldState.VALID) {
            setFieldError(mEmailInputHolder, mEmailState == InputFieldState.EMPTY ? mErrorFieldRequired : mErrorEmailInvalid);
        } else if (mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else {
            // super runs before the request. The next line needs the host to be
            // UserAccountActivity, since mContext is cast to it.
            super.onActionButtonClick();
            ((UserAccountActivity) mContext).signIn(getFieldText(mEmailInput), getFieldText(mPasswordInput), null, null);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Clicks from views without a case here are ignored.
        switch (view.getId()) {
            case R.id.sign_in:
                onActionButtonClick();
                break;
            // Goes straight to the activity, without the email and password checks.
            case R.id.facebook_button:
                ((UserAccountActivity) mContext).startFacebookLogin();
                break;
            case R.id.forgot_password:
                // The reset screen starts with the email entered so far.
                openAccountScreen(103, getFieldText(mEmailInput));
                break;
            case R.id.create_account:
                // The sign-up screen starts with no email.
                openAccountScreen(101, null);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // IME_ACTION_NEXT, as the password field follows.
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.sign_in);
        setupFacebookButton(R.string.sign_in_with_facebook);
        mView.findViewById(R.id.forgot_password).setOnClickListener(this);
        mView.findViewById(R.id.create_account).setOnClickListener(this);
        // Sets the button's starting state from both field states.
        updateActionButtonState();
        return mView;
    }

    @Override
    void updateActionButtonState() {
        // The same rule onActionButtonClick applies: a valid email and a non-empty password.
        setActionButtonEnabled(mEmailState == InputFieldState.VALID && mPasswordState != InputFieldState.EMPTY);
    }

    /**
     * Opens another screen of the account flow (its user account screen number) in place.
     */
    void openAccountScreen(int userAccountScreen, @Nullable String email) {
        // Built from the current item. The screen number goes in as its extra int and the email as
        // its extra string.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraInt(userAccountScreen);
        navigationItemAsset.setExtraString(email);
        // forgot_password passes 103 with the typed email, and create_account passes 101 with
        // null.
        setFragment(navigationItemAsset);
    }
}
