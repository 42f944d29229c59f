package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;

/**
 * Base class for the various user account fragments containing auth controls.
 * <p>
 * This provides common functionality including button/input validation.
 */
public abstract class BaseUserAccountFragment extends BaseFragment {
    Button mActionButton;
    Button mFacebookButton;
    TextInputEditText mEmailInput;
    TextInputEditText mPasswordInput;
    TextInputLayout mEmailInputHolder;
    TextInputLayout mPasswordInputHolder;

    InputFieldState mEmailState = InputFieldState.EMPTY;
    InputFieldState mPasswordState = InputFieldState.EMPTY;
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;

    /**
     * Enables or disables all available control buttons.
     * <p>
     * NOTE: This does not enable {@link #mActionButton} if it detects an invalid state.
     *
     * @param enabled {@code true} to enable the buttons.
     */
    public void enableAllButtons(boolean enabled) {
        // Enabling goes through validation so the action button stays off for invalid input; the
        // Facebook button follows the flag directly.
        if (enabled) {
            updateActionButtonState();
        } else {
            setActionButtonEnabled(false);
        }

        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(enabled);
        }
    }

    /**
     * Pulls text content from the given {@link TextInputEditText}.
     * <p>
     * Additional formatting based on the type of text changes is also applied.
     *
     * @param editText text to pull content from.
     *
     * @return text content (or blank string if empty or null).
     */
    String getFieldText(@NonNull TextInputEditText editText) {
        Editable editable = editText.getText();
        String text = editable != null ? editable.toString() : "";

        if (editText.equals(mEmailInput)) {
            // Email text is lower-cased and trimmed, so comparisons and submissions ignore case
            // and surrounding spaces.
            text = text.toLowerCase().trim();
        }

        return text;
    }

    @Override
    public void updateView(int contentType) {
        // The account screens show no synced content, so a content change needs no reload.
    }

    void onActionButtonClick() {
        Utils.hideKeyboard(mContext, mActionButton);

        enableAllButtons(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }

    void onEmailInputFocusChanged(boolean hasFocus) {
        // On losing focus an empty field shows "required" and an invalid one shows the format
        // error; gaining focus, or leaving with valid input, clears the error.
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    /**
     * Updates the enabled state of {@link #mActionButton}.
     */
    void updateActionButtonState() {
        // NOTE: Implemented by subclasses.
    }

    /**
     * Sets the enabled/disabled state of {@link #mActionButton}.
     * <p>
     * This does NOT perform any input validation, so this should generally only be used
     * as a final step.
     *
     * @param enabled {@code true} to enable the button.
     */
    void setActionButtonEnabled(boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
        }
    }

    void setEmailInputValue(@NonNull final String value) {
        // Posted so the text is set after the view is ready; this also fires the watcher and
        // updates the email state.
        mEmailInput.post(() -> mEmailInput.setText(value));
    }

    void setFieldError(@NonNull TextInputLayout layout, @NonNull String error) {
        layout.setError(error);
    }

    void setFieldFocused(@NonNull TextInputLayout layout, @NonNull TextInputEditText editText, boolean hasFocus) {
        layout.setError(null);

        if (hasFocus) {
            Utils.showKeyboard(mContext, editText);
        }
    }

    void setupActionButton(@IdRes int id) {
        mActionButton = mView.findViewById(id);

        // The action button is marked selected as soon as it is set up.
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    void setupEmailInput(int imeOptions) {
        ViewStub viewStub = mView.findViewById(R.id.email_holder);
        // noinspection CastToConcreteClass
        mEmailInputHolder = (TextInputLayout) viewStub.inflate();
        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(imeOptions);

        mEmailInput.setOnFocusChangeListener((v, hasFocus) -> onEmailInputFocusChanged(hasFocus));
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty, invalid and valid are judged on the raw text, before getFieldText
                // lower-cases and trims it, so leading or trailing spaces count as invalid here.
                if (TextUtils.isEmpty(s)) {
                    mEmailState = InputFieldState.EMPTY;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    mEmailState = InputFieldState.INVALID;
                } else {
                    mEmailState = InputFieldState.VALID;
                }

                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // An email passed through the navigation item pre-fills the field.
        String email = mNavigationItemAsset.getExtraString();
        if (!TextUtils.isEmpty(email)) {
            setEmailInputValue(email);
        }
    }

    void setupFacebookButton(@StringRes int buttonText) {
        // Only inflate Facebook button if the activity allows.
        if (((UserAccountActivity) mContext).isFacebookLoginEnabled()) {
            ViewStub viewStub = mView.findViewById(R.id.facebook_holder);

            // A null stub means it was already inflated, so the button is not set up twice.
            if (viewStub != null) {
                viewStub.inflate();

                mFacebookButton = mView.findViewById(R.id.facebook_button);
                mFacebookButton.setText(buttonText);
                mFacebookButton.setOnClickListener(this);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    void setupPasswordInput() {
        ViewStub viewStub = mView.findViewById(R.id.password_holder);
        // noinspection CastToConcreteClass
        mPasswordInputHolder = (TextInputLayout) viewStub.inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);

        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> onPasswordInputFocusChanged(hasFocus));
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFieldState previousState = mPasswordState;

                if (TextUtils.isEmpty(s)) {
                    mPasswordState = InputFieldState.EMPTY;
                } else if (s.length() < 8) {
                    mPasswordState = InputFieldState.INVALID;
                } else {
                    mPasswordState = InputFieldState.VALID;
                }

                // The error is cleared only when the state first becomes valid, not on every
                // keystroke.
                if (mPasswordState == InputFieldState.VALID && previousState != mPasswordState) {
                    // Clear the error once a valid password is entered.
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }

                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordInput.setOnEditorActionListener((v, actionId, event) -> {
            // The GO key submits just like the action button, even while that button is disabled.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // Enter button pressed.
                onActionButtonClick();

                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Describes the various states of an {@link TextInputEditText}.
     */
    enum InputFieldState {
        /**
         * The default text field state.
         */
        EMPTY,

        /**
         * If the input does not match a given string pattern.
         */
        INVALID,

        /**
         * If the input matches a given string pattern.
         */
        VALID
    }
}
