/*
 * Builds the sign-up form: a first-name field from a stub, email and password fields and an action
 * button from base-class helpers, a Facebook button, and an optional terms-of-use sentence with
 * tappable links. Each field keeps an InputFieldState; every first-name keystroke recomputes that
 * state and calls updateActionButtonState, which enables the create button. onActionButtonClick
 * checks the password once more and then passes the trimmed field values to the host activity's
 * signUp. The host must be a UserAccountActivity, because mContext is cast to it for signing up
 * and for Facebook login.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Signup Fragment for the {@link UserAccountActivity UserAccountActivity}.
 */
public class SignUpFragment extends BaseUserAccountFragment {
    // Input Fields
    private TextInputEditText mFirstNameInput;

    // Input Field States
    private InputFieldState mFirstNameState = InputFieldState.EMPTY;

    /**
     * Instantiates new instance of {@link SignUpFragment SignUpFragment}.
     *
     * @return new instance of {@link SignUpFragment SignUpFragment}
     */
    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        // The navigation item is stored as a parcelable argument so that it survives fragment
        // re-creation.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets up the terms of use views if such terms of use exist.
     */
    private void setupTermsOfUse() {
        Debug.v();

        // Gather the various terms of use
        String[] termLabels = {
                getString(R.string.agree_to_conditions),
                getString(R.string.agree_to_terms_of_use),
                getString(R.string.privacy_policy_link)
        };
        // Holds only the labels of the terms that are configured, always in the order conditions,
        // terms, privacy.
        List<String> termKeys = new ArrayList<>();

        // Check if the app has conditions of use
        String conditionsOfUse = AssetHelper.loadProductVar(mContext, getString(R.string.conditions_of_use), null);
        // loadProductVar is given null as its default, so null means the product var is not set.
        // An empty string still counts as present and gets a label and a link.
        if (conditionsOfUse != null) {
            termKeys.add(termLabels[0]);
        }

        // Check if the app has terms and conditions
        String termsAndConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
        if (termsAndConditions != null) {
            termKeys.add(termLabels[1]);
        }

        // Check if the app has a privacy policy
        String privacyPolicy = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
        if (privacyPolicy != null) {
            termKeys.add(termLabels[2]);
        }

        // Create text for terms views
        int size = termKeys.size();
        // Returns before the terms_of_use view is touched, so that view keeps whatever visibility
        // the layout gave it.
        if (size == 0) {
            // The app has no terms to display
            return;
        }

        // Create full text
        StringBuilder builder = new StringBuilder(getString(R.string.by_continuing_you_agree_to_the));
        // With labels A, B and C the text becomes prefix + " A" + " B" + " and" + " C". With A and
        // B it is prefix + " A and B", and with one label it is prefix + " A". No commas are
        // added.
        for (int i = 0; i < size; i++) {
            // Add "and" before last entry
            if (i != 0 && i == size - 1) {
                builder.append(" ").append(getString(R.string.and));
            }

            // Add current entry
            builder.append(" ").append(termKeys.get(i));
        }

        // Create a span object with the full text
        String termsOfUseText = builder.toString();
        // The spans are attached afterwards by locating each label inside this finished text.
        SpannableString spannable = new SpannableString(termsOfUseText);

        /*
         * Add click listeners to each of the known terms of uses.
         */
        if (conditionsOfUse != null) {
            // The span captures the loaded text, so the dialog shows the content read when the
            // view was built.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Show conditions of use in a dialog fragment
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.conditions_of_use_popup)
                            .setSubTitle(conditionsOfUse)
                            .create()
                            .show();
                }
            };
            // indexOf finds the first occurrence of the label. The link therefore lands on the
            // earliest place the label text appears in the sentence, including inside the prefix.
            int index = termsOfUseText.indexOf(termLabels[0]);
            spannable.setSpan(clickableSpan, index, index + termLabels[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (termsAndConditions != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Show terms and conditions in a dialog fragment
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.terms_conditions)
                            .setSubTitle(termsAndConditions)
                            .create()
                            .show();
                }
            };
            int index = termsOfUseText.indexOf(termLabels[1]);
            spannable.setSpan(clickableSpan, index, index + termLabels[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (privacyPolicy != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Show privacy policy in a dialog fragment
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.privacy_policy_title)
                            .setSubTitle(privacyPolicy)
                            .create()
                            .show();
                }
            };
            int index = termsOfUseText.indexOf(termLabels[2]);
            spannable.setSpan(clickableSpan, index, index + termLabels[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView termsOfUseView = mView.findViewById(R.id.terms_of_use);
        // ClickableSpan only gets clicks when the TextView uses a movement method such as
        // LinkMovementMethod.
        termsOfUseView.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUseView.setText(spannable);
        termsOfUseView.setVisibility(View.VISIBLE);
    }

    @Override
    void onActionButtonClick() {
        // The button can be enabled while the password is INVALID, because updateActionButtonState
        // only requires it to be non-empty. This check is where an invalid password is stopped and
        // the error shown.
        if (mPasswordState == InputFieldState.VALID) {
            // The base click handling runs before the field values are read and sent.
            super.onActionButtonClick();

            // Start sign up operation
            String firstName = getFieldText(mFirstNameInput);
            String email = getFieldText(mEmailInput);
            String password = getFieldText(mPasswordInput);
            ((UserAccountActivity) mContext).signUp(firstName, email, password);
        } else {
            // Password is invalid
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // Only the Facebook and create-account ids are handled; clicks from any other view do
        // nothing.
        switch (view.getId()) {
            case R.id.facebook_button:
                // Start Facebook login operation
                ((UserAccountActivity) mContext).startFacebookLogin();
                break;
            case R.id.create_account:
                onActionButtonClick();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Setup first name input
        ViewStub viewStub = mView.findViewById(R.id.first_name_holder);
        // Inflating the stub replaces it in the hierarchy with its layout and returns the layout's
        // root. The cast requires that root to be a TextInputLayout.
        TextInputLayout firstNameHolder = (TextInputLayout) viewStub.inflate();
        mFirstNameInput = firstNameHolder.findViewById(R.id.first_name);
        // The keyboard shows a Next action that moves focus on to the email field's chain.
        mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mFirstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Not needed
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text gives EMPTY. Text made only of letters, whitespace, periods, commas,
                // apostrophes and hyphens gives VALID, so "Mary-Ann" is valid. Any other character
                // gives INVALID, so "Anna2" is invalid.
                mFirstNameState = TextUtils.isEmpty(s) ?
                        InputFieldState.EMPTY : s.toString().matches("^[A-Za-z\\s.,'-]+$") ?
                        InputFieldState.VALID : InputFieldState.INVALID;
                // The button state is recomputed on every text change, so it follows the field
                // live.
                updateActionButtonState();
            }
        });
        mFirstNameInput.setOnFocusChangeListener((view, hasFocus) -> {
            // Errors appear only when focus leaves the field. Gaining focus, or leaving with a
            // VALID name, falls through to the plain focused or unfocused style.
            if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
                // Let the user know they should enter their first name
                setFieldError(firstNameHolder, mErrorFieldRequired);
            } else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
                setFieldError(firstNameHolder, mErrorFirstNameInvalid);
            } else {
                // Update input field style
                setFieldFocused(firstNameHolder, mFirstNameInput, hasFocus);
            }
        });

        // Setup email input
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);

        // Setup password input
        setupPasswordInput();
        // The hint is set after the password field is set up, so this text is the hint the field
        // ends with.
        mPasswordInputHolder.setHint(getString(R.string.password_8_characters));

        // Setup action button
        setupActionButton(R.id.create_account);

        // Setup facebook button
        setupFacebookButton(R.string.sign_up_with_facebook);

        // Setup terms of use
        setupTermsOfUse();

        // The product var defaults to false, so the tangram graphic stays visible unless the flag
        // is explicitly set.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void updateActionButtonState() {
        // Example: a valid first name, a valid email and an INVALID but non-empty password enable
        // the button. Clicking it then shows the invalid-password error instead of signing up.
        setActionButtonEnabled(mFirstNameState == InputFieldState.VALID && mEmailState == InputFieldState.VALID && mPasswordState != InputFieldState.EMPTY);
    }
}
