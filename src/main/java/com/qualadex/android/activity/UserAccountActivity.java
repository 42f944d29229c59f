/*
 * Hosts the account screens and runs sign-in, sign-up, password reset and password update through
 * UserUtils network callbacks. onCreate picks a mode from the navigation item's extra int. For
 * 100, 101 and 105 it sets up Smart Lock, which may sign in automatically from a saved credential,
 * and Facebook login. For 107 it signs in with a one-time token from the launching link. Each
 * successful sign-in or sign-up sets mResultCode, then completeOnUserSuccess may save the
 * credential to Smart Lock, and closeUserAccountActivity returns that code only if an active user
 * with an authentication token is stored. Failures re-enable the current fragment's buttons and
 * show a dialog or message, and each network call is timed by a Firebase Performance trace stopped
 * in both callbacks.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Extends ViewActivity, from which mContext, mFragmentManager, mNavigationItemAsset, setupToolbar,
 * showHomeAsUp and showMessage are inherited and used throughout.
 */
public class UserAccountActivity extends ViewActivity {

    /**
     * Intent extra key; completeOnUserSuccess puts a success message under it on the activity's
     * own intent, which closeUserAccountActivity then hands back as the result data.
     */
    public static final String USER_ACTION = "user_action";
    /**
     * Boolean intent extra read by checkForSavedCredentials; when true, saved credentials are not
     * requested and Smart Lock auto sign-in is disabled instead.
     */
    public static final String KEY_SMARTLOCK_AUTOLOGIN_DISABLED = "key_smart_lock_autologin_disabled";
    /**
     * Result codes handed back to the caller through mResultCode; signIn picks among the login and
     * Facebook codes, and signUp sets RESULT_USER_SIGNED_UP.
     */
    public static final int RESULT_USER_LOGGED_IN = 201;
    public static final int RESULT_USER_SIGNED_UP = 202;
    public static final int RESULT_USER_LOGGED_OUT = 203;
    public static final int RESULT_USER_LOGGED_IN_FACEBOOK = 204;
    public static final int RESULT_USER_SIGNED_UP_FACEBOOK = 205;
    private static final String IDENTITY_ACCOUNT_TYPE_HLT = "https://identity.example";

    /**
     * Starts as RESULT_CANCELED, so leaving before any successful sign-in reports a cancel; it is
     * overwritten only in the success callbacks of signIn and signUp.
     */
    private int mResultCode = RESULT_CANCELED;
    private CredentialRequest mCredentialRequest;
    /**
     * Never changed in this class; it gates both Smart Lock setup in setupSmartLock and credential
     * saving in completeOnUserSuccess.
     */
    private boolean mEnableSmartLock = true;
    private CredentialsClient mCredentialsApiClient;
    /**
     * Set only in setupFacebookLogin, so it stays false in modes where onCreate does not call that
     * method.
     */
    private boolean mFacebookLoginEnabled;
    private LoginManager mFacebookLoginManager;
    private CallbackManager mFacebookCallbackManager;
    /**
     * Counts failed sign-in responses for the life of the activity and is never reset. From the
     * third failure on, the failure dialog offers a password reset instead of the server message.
     */
    private int mFailedLoginAttempts;

    /**
     * Read permissions requested from Facebook at login; the double-brace initializer builds an
     * anonymous ArrayList subclass holding only email.
     */
    private ArrayList<String> mFacebookPermissions = new ArrayList<String>() {{
        add("email");
    }};

    /**
     * Relies on setupSmartLock having built mCredentialsApiClient and mCredentialRequest just
     * before. It either disables auto sign-in, or requests saved credentials asynchronously. A
     * found credential may sign in directly. A RESOLUTION_REQUIRED failure launches the account
     * picker under code 76, whose answer arrives in onActivityResult. Anything else is only
     * logged.
     */
    private void checkForSavedCredentials() {
        Debug.v();
        boolean autologinDisabled = getIntent().getBooleanExtra(KEY_SMARTLOCK_AUTOLOGIN_DISABLED, false);
        Debug.v("autologinDisabled: %b", autologinDisabled);
        if (autologinDisabled) {
            mCredentialsApiClient.disableAutoSignIn();
        } else {
            mCredentialsApiClient.request(mCredentialRequest).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    CredentialRequestResponse response = task.getResult();
                    if (response != null) {
                        Debug.v("Credentials found.");
                        Credential credential = response.getCredential();
                        String accountType = credential.getAccountType();

                        Debug.v("Account type: %s", accountType);
                        // Only a credential with no account type is signed in; one with an account
                        // type set falls through with no action, leaving the user on the current
                        // screen.
                        if ((accountType == null)) {
                            signInWithSmartLockCredentials(credential);
                        }
                    }
                } else {
                    Exception e = task.getException();
                    if (e instanceof ResolvableApiException
                            && ((ResolvableApiException) e).getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        Debug.v("Request has resolution");
                        try {
                            // Request code 76: Smart Lock account picker
                            rae.startResolutionForResult(this, 76);
                        } catch (IntentSender.SendIntentException ex) {
                            // If the picker cannot be launched, the user is simply left on the
                            // current screen to sign in by hand.
                            Debug.v("Failed to send resolution.", ex);
                        }
                    } else {
                        Debug.v("No credentials found.");
                    }
                }
            });
        }
    }

    /**
     * The exit path after sign-in. It finishes with mResultCode and the activity intent, which
     * carries USER_ACTION when set, only if the stored active user has an authentication token.
     * Otherwise the activity stays open and the account-required dialog is shown. Back on the
     * first screen also routes here, so without a token the screen is left only through that
     * dialog's exit button.
     */
    private void closeUserAccountActivity() {
        Debug.v();
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null && user.getAuthenticationToken() != null) {
            setResult(mResultCode, getIntent());
            finish();
        } else {
            signUpRequiredDialog();
        }
    }

    /**
     * Called after signIn or signUp has set mResultCode and copied the typed password onto user.
     * Every branch ends in closeUserAccountActivity, either directly or through onActivityResult
     * for request code 75 after the save prompt.
     */
    private void completeOnUserSuccess(@NonNull UserAsset user) {
        Debug.v(user);
        getIntent().putExtra(USER_ACTION, getString(R.string.ua_message_user_signin_successfully));

        // Facebook and one-time-token sign-ins pass a null password, so they skip saving and close
        // at once.
        if (mEnableSmartLock && mCredentialsApiClient != null
                && !TextUtils.isEmpty(user.getPassword())) {

            // Build a Smart Lock credential and store it.
            Credential credential =
                    new Credential.Builder(user.getEmail()).setPassword(user.getPassword()).build();

            // Save Smart Lock credential on device.
            mCredentialsApiClient.save(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // Credential saved
                    Debug.v("Credentials saved.");
                    closeUserAccountActivity();
                } else {
                    Exception e = task.getException();
                    // A resolvable failure shows the save prompt instead of closing; closing then
                    // waits for its result under code 75 in onActivityResult.
                    if (e instanceof ResolvableApiException) {
                        // Try to resolve the save request.
                        Debug.v("Request has resolution");
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Request code 75: Smart Lock save prompt
                            rae.startResolutionForResult(this, 75);
                        } catch (IntentSender.SendIntentException ex) {
                            Debug.v("Failed to send resolution.", ex);
                            closeUserAccountActivity();
                        }
                    } else {
                        Debug.v("Request has no resolution");
                        closeUserAccountActivity();
                    }
                }
            });
        } else {
            closeUserAccountActivity();
        }
    }

    /**
     * Re-enables the current fragment's buttons after a flow ends without leaving the screen.
     */
    private void enableAllButtons() {
        enableAllButtons(true);
    }

    /**
     * Facebook login is enabled only if the SDK is initialized, has a non-empty application ID,
     * and the product variable named by R.string.facebook_login_disabled is not true, with false
     * passed as its default. When enabled, login results reach the registered callback through
     * mFacebookCallbackManager, which onActivityResult feeds.
     */
    private void setupFacebookLogin() {
        boolean facebookLoginDisabledByTutorsvc = AssetHelper.loadProductVar(mContext, getString(R.string.facebook_login_disabled), false);
        mFacebookLoginEnabled = FacebookSdk.isInitialized() && !TextUtils.isEmpty(FacebookSdk.getApplicationId()) && !facebookLoginDisabledByTutorsvc;

        Debug.v("facebookLoginEnabled: %b", mFacebookLoginEnabled);
        if (mFacebookLoginEnabled) {
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mFacebookLoginManager = LoginManager.getInstance();
            mFacebookLoginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    Debug.v("Facebook auth was canceled!");
                    // The message is shown only while mContext is set, but buttons are re-enabled
                    // regardless so the screen is usable again.
                    if (mContext != null) {
                        showMessage(R.string.facebook_auth_canceled);
                    }
                    enableAllButtons();
                }

                @Override
                public void onError(FacebookException exception) {
                    Debug.v("Error authenticating with Facebook: %s", exception.getMessage());
                    if (mContext != null) {
                        // Messages containing connection_failure, matched case-insensitively under
                        // Locale.US, get the connectivity hint; any other or null message gets the
                        // generic Facebook error.
                        if (exception.getMessage() != null && exception.getMessage().toLowerCase(Locale.US).contains("connection_failure")) {
                            showMessage(getString(R.string.check_your_internet_connection));
                        } else {
                            showMessage(getString(R.string.facebook_auth_error));
                        }
                    }
                    enableAllButtons();
                }

                @Override
                public void onSuccess(LoginResult result) {
                    Debug.v("Facebook auth token received!");
                    if (mContext != null) {
                        // Only the Facebook access token is sent; email, password and admin token
                        // are null, so signIn later picks a Facebook result code and
                        // completeOnUserSuccess skips Smart Lock.
                        signIn(null, null, result.getAccessToken().getToken(), null);
                    }
                }
            });
        }
    }

    /**
     * Builds a password-credential request limited to the account type constant, creates the
     * client, then checks for saved credentials at once; the order matters because
     * checkForSavedCredentials uses both fields.
     */
    private void setupSmartLock() {
        if (mEnableSmartLock) {
            mCredentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes(IDENTITY_ACCOUNT_TYPE_HLT)
                    .build();

            mCredentialsApiClient = Credentials.getClient(this);

            checkForSavedCredentials();
        }
    }

    /**
     * Shared by automatic Smart Lock sign-in and the account picker result. Buttons are disabled
     * first so a second sign-in cannot start while this one runs, and the id is lower-cased before
     * being sent as the email.
     */
    private void signInWithSmartLockCredentials(@NonNull Credential credential) {
        Debug.v("id: %s", credential.getId());
        enableAllButtons(false);
        signIn(credential.getId().toLowerCase(), credential.getPassword(), null, null);
    }

    /**
     * OK only dismisses, keeping the user on the account screens; the exit button finishes with
     * mResultCode but without the intent data that closeUserAccountActivity passes.
     */
    private void signUpRequiredDialog() {
        Debug.v();
        new CustomDialogFragment.Builder(mContext)
                .setTitle(R.string.account_required)
                .setSubTitle(R.string.create_account_to_use_app)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.exit_app, (dialog, which) -> {
                    setResult(mResultCode);
                    finish();
                })
                .create()
                .show();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_onboarding;
    }

    @Override
    boolean hasToolbarIcon() {
        // Mode 106 is the only one without a toolbar icon; onCreate and onCreateOptionsMenu branch
        // on the same value.
        return mNavigationItemAsset.getExtraInt() != 106;
    }

    public boolean isFacebookLoginEnabled() {
        return mFacebookLoginEnabled;
    }

    /**
     * Handles both Smart Lock request codes. Every result, including those two, is then also
     * forwarded to the Facebook callback manager when Facebook login was set up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        switch (requestCode) {
            case 76:
                if (resultCode == RESULT_OK) {
                    Debug.v("Account picked.");
                    //The user picked an account, so get it from the result
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    signInWithSmartLockCredentials(credential);
                } else {
                    Debug.v("Canceled by user");
                }
                break;
            // The save prompt's outcome does not change the flow: saved or cancelled, the activity
            // tries to close.
            case 75:
                Debug.v(resultCode == RESULT_OK ? "Credentials saved." : "Canceled by user");
                closeUserAccountActivity();
                break;
        }

        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pops one fragment while more than one is on the back stack. With one or zero entries it
     * tries to close, which shows the account-required dialog if no token is stored.
     * updatePassword's success also calls this to step back.
     */
    @Override
    public void onBackPressed() {
        Debug.v();
        final int count = mFragmentManager.getBackStackEntryCount();
        Debug.v("count: %d", count);
        if (count > 1) {
            mFragmentManager.popBackStackImmediate();
        } else {
            closeUserAccountActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        setupToolbar();

        // Outside mode 106 the up arrow is hidden at first and shown only while the back stack
        // holds more than one entry, matching the pop threshold in onBackPressed.
        if (mNavigationItemAsset.getExtraInt() != 106) {
            showHomeAsUp(false);
            mFragmentManager.addOnBackStackChangedListener(() -> showHomeAsUp(mFragmentManager.getBackStackEntryCount() > 1));
        }

        // A non-empty extra string on the navigation item is shown as a message when the screen
        // opens.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            showMessage(mNavigationItemAsset.getExtraString());
        }

        // Other modes, including 106, set up neither Smart Lock nor Facebook, so
        // isFacebookLoginEnabled stays false and mFacebookLoginManager, which startFacebookLogin
        // uses, stays null.
        switch (mNavigationItemAsset.getExtraInt()) {
            case 100:
            case 101:
            case 105:
                setupSmartLock();
                setupFacebookLogin();
                break;
            case 107:
                // Sign in with the one-time token from the launching link
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // The token is read from the otp query parameter. Without a data URI no
                    // sign-in is attempted and the screen stays as it is.
                    String adminLoginToken = uri.getQueryParameter("otp");
                    signIn(null, null, null, adminLoginToken);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only extra 106 gets the default options menu
        if (mNavigationItemAsset.getExtraInt() == 106) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is never reported as handled
        return super.onOptionsItemSelected(item) && (item.getItemId() != android.R.id.home);
    }

    /**
     * Sends the reset email. On success, the dialog's OK switches to the mode 100 fragment,
     * passing the email as its extra string. On failure a message is shown and buttons are
     * re-enabled. The trace stops in both callbacks even when mContext is gone.
     */
    public void resetPassword(@NonNull final String email) {
        Debug.v("email: %s", email);
        Trace trace = FirebasePerformance.startTrace("UserAccountResetPassword");

        UserUtils.sendResetEmail(this, email, new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                if (mContext != null) {
                    showMessage(getString(R.string.ua_message_user_unable_to_reset_password));
                    enableAllButtons();
                }
                trace.stop();
            }

            @Override
            public void success(Response response) {
                Debug.v();
                if (mContext != null) {
                    new CustomDialogFragment.Builder(mContext)
                            .setSubTitle(R.string.ua_message_email_has_been_sent)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                NavigationItemAsset navItem = new NavigationItemAsset(mNavigationItemAsset);
                                navItem.setExtraInt(100);
                                navItem.setExtraString(email);
                                FragmentFactory.setFragment(UserAccountActivity.this, navItem);
                            })
                            .create()
                            .show();
                }
                trace.stop();
            }
        });
    }

    /**
     * Callers here pass either email plus password, a Facebook token, or an admin token, with the
     * rest null; all four go on a fresh UserAsset for UserUtils.startSession. On success the
     * active user is reloaded from storage, the result code chosen and the given password copied
     * onto it before completeOnUserSuccess. On failure the attempt counter grows and a dialog is
     * shown.
     */
    public void signIn(@Nullable final String email, @Nullable final String password, @Nullable final String facebookAuthToken, @Nullable final String adminLoginToken) {
        Debug.v();
        Trace trace = FirebasePerformance.startTrace("UserAccountSignIn");
        UserAsset userAsset = new UserAsset();
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        userAsset.setFacebookAuthenticationToken(facebookAuthToken);
        userAsset.setAdminLoginToken(adminLoginToken);

        UserUtils.startSession(this, userAsset, new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v("status: %d, reason: %s, failed attempts: %d", response.status, response.message, mFailedLoginAttempts);
                if (mContext != null) {
                    mFailedLoginAttempts++;
                    enableAllButtons();

                    // Track failed login (for analytics)
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_reason), response.message);
                    Analytics.getInstance().trackEvent(R.string.event_failed_to_login, properties);

                    String title = null;
                    String subTitle = null;
                    // Status 422 looks up a two-line message from product variables; if either
                    // line is found, it replaces the default dialog below with a single got-it
                    // button.
                    if (422 == response.status) {
                        title = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sign_in_screen_login_error_popup_user_doesnt_exists_line_1), null);
                        subTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sign_in_screen_login_error_popup_user_doesnt_exists_line_2), null);
                        title = (title == null) ? null : title;
                        subTitle = (subTitle == null) ? null : subTitle;
                    }

                    CustomDialogFragment.Builder dialogBuilder = new CustomDialogFragment.Builder(mContext);
                    if (title == null && subTitle == null) {
                        // Example: the first and second failures show the server message; the
                        // third and later offer a reset through the mode 103 fragment with the
                        // email passed in, which is null for Facebook or one-time-token sign-ins.
                        if (mFailedLoginAttempts < 3) {
                            dialogBuilder.setTitle(R.string.ua_message_user_unable_to_signin)
                                    .setSubTitle(response.message)
                                    .setPositiveButton(android.R.string.ok, null);
                        } else {
                            dialogBuilder.setTitle(R.string.ua_incorrect_password)
                                    .setSubTitle(R.string.ua_failed_login_reset_password)
                                    .setNeutralButton(R.string.not_now, null)
                                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                        NavigationItemAsset navItem = new NavigationItemAsset(mNavigationItemAsset);
                                        navItem.setExtraInt(103);
                                        navItem.setExtraString(email);
                                        FragmentFactory.setFragment(UserAccountActivity.this, navItem);
                                    });
                        }
                    } else {
                        dialogBuilder.setTitle(title)
                                .setSubTitle(subTitle)
                                .setPositiveButton(R.string.got_it, null);
                    }

                    dialogBuilder.create().show();
                }
                trace.stop();
            }

            @Override
            public void success(Response response) {
                Debug.v();
                if (mContext != null) {
                    UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    Debug.v(user);
                    // If no active user can be loaded, nothing further happens and the screen
                    // stays open.
                    if (user != null) {
                        Debug.v("Successfully started session.");
                        if (!TextUtils.isEmpty(facebookAuthToken)) {
                            // A Facebook sign-in whose sign-in count is exactly 1 is reported as a
                            // Facebook sign-up, and any other count as a Facebook login; all other
                            // sign-ins report RESULT_USER_LOGGED_IN.
                            mResultCode = (user.getSignInCount() == 1) ? RESULT_USER_SIGNED_UP_FACEBOOK : RESULT_USER_LOGGED_IN_FACEBOOK;
                        } else {
                            mResultCode = RESULT_USER_LOGGED_IN;
                        }
                        user.setPassword(password);
                        completeOnUserSuccess(user);
                    }
                }
                trace.stop();
            }
        });
    }

    /**
     * Registers a new user. On success it sets RESULT_USER_SIGNED_UP and continues like sign-in
     * through completeOnUserSuccess, so the new email and password may be offered to Smart Lock.
     */
    public void signUp(@NonNull final String name, @NonNull final String email, @NonNull final String password) {
        Debug.v();
        Trace trace = FirebasePerformance.startTrace("UserAccountSignUp");
        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName(name);
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        UserUtils.registerUser(this, userAsset, new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v("status: %d, error: %s", response.status, response.message);
                if (mContext != null) {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(getString(R.string.property_reason), response.message);
                    properties.put(getString(R.string.property_method), getString(R.string.value_native));
                    Analytics.getInstance().trackEvent(R.string.event_sign_up_fail, properties);

                    enableAllButtons();

                    CustomDialogFragment.Builder dialogBuilder = new CustomDialogFragment.Builder(mContext);

                    String errorMessage = response.message;

                    // An error message containing the taken-email text offers to switch to the
                    // mode 100 fragment with that email; any other or null message is shown as the
                    // failure subtitle.
                    if (errorMessage != null && errorMessage.contains(getString(R.string.api_user_account_email_has_already_been_taken))) {
                        dialogBuilder
                                .setSubTitle(R.string.ua_account_already_exists)
                                .setNeutralButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    NavigationItemAsset navItem = new NavigationItemAsset(mNavigationItemAsset);
                                    navItem.setExtraInt(100);
                                    navItem.setExtraString(email);
                                    FragmentFactory.setFragment(UserAccountActivity.this, navItem);
                                });
                    } else {
                        dialogBuilder
                                .setTitle(R.string.ua_message_user_unable_to_register)
                                .setSubTitle(response.message)
                                .setPositiveButton(android.R.string.ok, null);
                    }

                    dialogBuilder.create().show();
                }
                trace.stop();
            }

            @Override
            public void success(Response response) {
                if (mContext != null) {
                    UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    Debug.v(user);
                    if (user != null) {
                        mResultCode = RESULT_USER_SIGNED_UP;
                        user.setPassword(password);
                        completeOnUserSuccess(user);
                    }
                }
                trace.stop();
            }
        });
    }

    /**
     * Disables buttons until a Facebook callback re-enables them or sign-in completes.
     * mFacebookLoginManager is set only when setupFacebookLogin enabled it, so
     * isFacebookLoginEnabled tells callers whether this can run.
     */
    public void startFacebookLogin() {
        enableAllButtons(false);
        mFacebookLoginManager.logInWithReadPermissions(UserAccountActivity.this, mFacebookPermissions);
    }

    /**
     * Changes the stored active user's password. On success it shows a message and steps back
     * through onBackPressed. With no active user, no request is made.
     */
    public void updatePassword(@NonNull String password) {
        Debug.v();
        Trace trace = FirebasePerformance.startTrace("UserAccountUpdatePassword");
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null) {
            UserUtils.updatePassword(this, user, password, new NetworkClient.Callback() {
                @Override
                public void failed(Response response) {
                    Debug.v(response.message);
                    if (mContext != null) {
                        if (!TextUtils.isEmpty(response.message)) {
                            showMessage(response.message);
                        }
                        enableAllButtons();
                    }
                    trace.stop();
                }

                @Override
                public void success(Response response) {
                    Debug.v();
                    if (mContext != null) {
                        showMessage(R.string.ua_message_password_updated);
                        onBackPressed();
                    }
                    trace.stop();
                }
            });
        }
    }

    /**
     * Acts only when the fragment in R.id.container is a BaseUserAccountFragment; any other
     * fragment, or none, leaves the buttons as they are.
     */
    private void enableAllButtons(boolean enable) {
        Debug.v();
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons(enable);
        }
    }
}
