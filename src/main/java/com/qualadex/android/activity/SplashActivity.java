/*
 * Starts the app. It initializes analytics, passes launch extras to SplashActivityLoader as its
 * arguments, and waits for the loader's results. It then either hands them to the home screen and
 * finishes, or, for an account link, opens the account screens and stays open to receive their
 * result. goOnSignedIn is static and package-visible, so other activities can restart the app
 * through this screen after an account flow. The restart clears the task and comes back here with
 * the result code and user action, which reach the loader as arguments again.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

/**
 * The launcher: shows the splash screen while {@link SplashActivityLoader} prepares the app (the
 * app's singletons, the sync account, the user's states and purchases), then opens the home screen
 * with what it worked out (FragmentFactory.startHomeActivity) and closes. An app whose content was
 * never synced asks for a content sync as it starts. A launching link to the account opens the
 * account screens with the link (a one-time sign-in token, "otp", signs in) instead of home; the
 * app goes on when that flow ends.
 */
public class SplashActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * Id of the only loader this activity starts.
     */
    private static final int LOADER_SPLASH = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v(getIntent());
        // The app's start: the analytics services and the messaging SDK.
        Analytics.getInstance().initialize(getApplicationContext());
        setContentView(R.layout.activity_splash);

        // What the loader reads from the launch: a push message tap (skips the start's state sync
        // unless forced), a forced sync, the result code and message of the account screens.
        Bundle args = new Bundle();
        args.putBoolean("args_carnival_notification", getIntent().hasExtra("com.belmenia.sdk.MESSAGE_ID"));
        args.putBoolean("args_force_sync", getIntent().getBooleanExtra("args_force_sync", false));
        // Both default on an ordinary launch (result code 0, user action null); goOnSignedIn sets
        // them when it restarts the app.
        args.putInt(getString(R.string.property_result_code), getIntent().getIntExtra(getString(R.string.property_result_code), 0));
        args.putString("user_action", getIntent().getStringExtra("user_action"));
        // Content that was never synced (no app record) is asked for now; the sync adapter brings
        // it and the home screen is rebuilt when the sync completes.
        if (AssetHelper.loadAppAsset(getContentResolver(), 5) == null) {
            SyncUtils.syncContent();
        }
        // initLoader reuses a loader already registered under this id across configuration
        // changes, so the preparation is not started twice.
        LoaderManager.getInstance(this).initLoader(LOADER_SPLASH, args, this);
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults results) {
        Debug.v(results);
        // The result can arrive after the activity has begun finishing; nothing is started then.
        if (isFinishing()) {
            return;
        }
        NavigationItemAsset navigationItem = Utils.getNavigationItemAssetFromIntent(getIntent());
        // An account destination does not finish here: the activity stays alive for
        // onActivityResult when the flow ends. The last argument is 107 when the link carries an
        // otp query parameter, else 0.
        if (navigationItem != null && NavigationDestination.USER_ACCOUNT.equals(navigationItem.getNavigationDestination())) {
            Uri link = getIntent().getData();
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null,
                    link != null && link.getQueryParameter("otp") != null ? 107 : 0);
            return;
        }
        FragmentFactory.startHomeActivity(this, getIntent(), results);
        finish();
    }

    /**
     * The account flow of a launching link ended: the app goes on for the signed-in user, else it
     * closes (the account screens' "exit app").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!goOnSignedIn(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * Goes on after the account flow (request code 71) or a new user's onboarding (78) that the
     * activity started: a user who has just signed up and gave no important dates is first asked
     * for them (78); else the app starts again for the signed-in user, with the flow's result code
     * and message, as a sign-out starts it again for none.
     *
     * @return false when no user is signed in (or the request was another one): nothing was done.
     */
    static boolean goOnSignedIn(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);
        UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
        // Only the two request codes of this flow are handled, and only for a loaded user with an
        // authentication token. Anything else returns false and leaves the decision to the caller;
        // SplashActivity then finishes.
        if ((requestCode != 71 && requestCode != 78) || user == null || user.getAuthenticationToken() == null) {
            return false;
        }
        // Only a fresh sign-up through the account flow (either sign-up result) can lead to the
        // onboarding. Its result returns with code 78, which never matches this branch, so it
        // falls through to the restart below.
        if (requestCode == 71 && (resultCode == UserAccountActivity.RESULT_USER_SIGNED_UP || resultCode == UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK)
                && UserHelper.shouldAskForImportantDates(activity, user)) {
            FragmentFactory.startNewUserOnboardingForResults(activity, "grad_status", "grad_status");
            return true;
        }
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so the app is rebuilt from
        // this screen for the signed-in user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(activity.getString(R.string.property_result_code), resultCode);
        // The user action is copied from the flow's result data; with no data it is null.
        intent.putExtra(UserAccountActivity.USER_ACTION, data != null ? data.getStringExtra(UserAccountActivity.USER_ACTION) : null);
        activity.startActivity(intent);
        return true;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
        Debug.v();
    }
}
