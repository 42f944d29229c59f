/*
 * Walks the account screens of UserAccountActivity against the server rule. The tests cover
 * sign-in failure then success, local email checks, the reset email, a password change, the
 * profile and sign-out, sign-in opened for a result, sign-up with a taken email, a full sign-up
 * from home, and a launching link with a one-time token. Every test starts from the home that
 * @Before launches, and openAccount() opens the library item "user_account" with its profile
 * fragment. The helpers type or click by id and then idle the main looper, dialogTexts() waits for
 * the dialog tagged "CustomDialogFragment", and returnResult() hands a finished screen's result
 * back to its caller and delivers what starts next.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.LibraryTestContent;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ContentSmartView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.RuleChain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account screens as the library's "Account" item opens them (user_account: the profile),
 * over the stand-in server: sign-up, sign-in, the checks made before any request, the reset
 * email, a new password and signing out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class UserAccountActivityTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity mHome;

    /**
     * The app starts on first launch (no user signed in): its content synced, home shown.
     */
    @Before
    public void start() throws Exception {
        mHome = mStart.launch();
    }

    private UserAccountActivity openAccount() throws Exception {
        // AppStart.open starts the account screen from home, and the profile fragment is required
        // before the activity is cast and returned.
        FragmentActivity activity = AppStart.open(mHome, LibraryTestContent.libraryItem(mContext, "user_account"));
        LibraryTestContent.fragment(activity, UserProfileFragment.class);
        return (UserAccountActivity) activity;
    }

    private static void type(FragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling after setText runs the tasks the text change posted before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * @return the texts (title, subtitle) of the dialog the screen shows, once it shows one.
     */
    private static String[] dialogTexts(FragmentActivity activity) throws InterruptedException {
        // The lookup is polled until a fragment with that tag exists; its dialog must then be
        // non-null.
        AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment")).getDialog();
        assertNotNull(dialog);
        // Index 0 holds the title and index 1 the subtitle, both read through
        // ContentSmartView.getText.
        return new String[]{((ContentSmartView) dialog.findViewById(R.id.title)).getText(), ((ContentSmartView) dialog.findViewById(R.id.subtitle)).getText()};
    }

    /**
     * The host part of a screen started for a result ending: its result goes back to the screen
     * that started it, and what that one starts next is delivered.
     */
    private static Activity returnResult(Activity caller, Activity finished) throws Exception {
        // Starts asked for before (a message home opened by itself) are not this result's.
        while (shadowOf(caller).getNextStartedActivity() != null) {
            // Each getNextStartedActivity call removes one intent from the caller's queue;
            // emptying it means waitForStartedActivity sees only what this result causes.
            // Thread.yield just gives other threads a turn between calls.
            Thread.yield();
        }
        // receiveResult passes the finished screen's launching intent, result code and result data
        // back to the caller, as the framework would on return.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Waits up to 10000 ms for the caller to start another activity and returns the one
        // AppStart.deliver builds.
        return AppStart.deliver(AppStart.waitForStartedActivity(caller, 10000));
    }

    private boolean sessionRequested() {
        // True once any POST to the sessions endpoint appears in the server's request log,
        // whatever its outcome.
        return mStandIn.server.requests().stream().anyMatch(request -> request.startsWith("POST /api/v3/sessions"));
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndTheRightOneSignsIn() throws Exception {
        UserAccountActivity activity = openAccount();
        click(activity, R.id.sign_in);
        LibraryTestContent.fragment(activity, SignInFragment.class);
        type(activity, R.id.email, LibraryTestContent.DEMO);
        type(activity, R.id.password, "not-the-password");
        click(activity, R.id.sign_in);

        String[] texts = dialogTexts(activity);
        assertEquals(mContext.getString(R.string.ua_message_user_unable_to_signin), texts[0]);
        assertEquals(mContext.getString(R.string.ua_message_email_or_password_is_not_valid), texts[1]);
        // The active user id stays 0, meaning no one is signed in after the failed attempt.
        assertEquals(0, UserHelper.getActiveUser(mContext));

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment")).dismissAllowingStateLoss();
        // The email from the first attempt stays typed; only the password is replaced before
        // trying again.
        type(activity, R.id.password, "secret1");
        click(activity, R.id.sign_in);
        // Success ends the screen, so the test waits for isFinishing before reading the result
        // code.
        AppStart.await(activity::isFinishing);
        assertEquals(UserAccountActivity.RESULT_USER_LOGGED_IN, shadowOf(activity).getResultCode());
        assertEquals(LibraryTestContent.DEMO, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)).getEmail());
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedBeforeAnyRequest() throws Exception {
        UserAccountActivity activity = openAccount();
        click(activity, R.id.sign_in);
        LibraryTestContent.fragment(activity, SignInFragment.class);
        // The TextInputLayout sits two parents above the EditText, and the checks report through
        // its error.
        TextInputLayout emailHolder = (TextInputLayout) activity.findViewById(R.id.email).getParent().getParent();
        EditText password = activity.findViewById(R.id.password);
        type(activity, R.id.password, "secret1");

        // The sign-in button stays off; the keyboard's "go" reaches the checks anyway.
        assertFalse(activity.findViewById(R.id.sign_in).isEnabled());
        // The editor action reaches the screen's checks as the keyboard key would, even though the
        // button is disabled.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(mContext.getString(R.string.ua_required), String.valueOf(emailHolder.getError()));

        // A non-empty address moves the error from "required" to "invalid".
        type(activity, R.id.email, "demo@example");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(mContext.getString(R.string.ua_sorry_email_invalid), String.valueOf(emailHolder.getError()));

        // The pause and idle give any request the actions might have started time to reach the
        // server before the log is checked for none.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(sessionRequested());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aResetEmailIsSentAndSignInGetsTheAddress() throws Exception {
        UserAccountActivity activity = openAccount();
        click(activity, R.id.sign_in);
        LibraryTestContent.fragment(activity, SignInFragment.class);
        click(activity, R.id.forgot_password);
        LibraryTestContent.fragment(activity, ResetPasswordFragment.class);
        type(activity, R.id.email, LibraryTestContent.DEMO);
        click(activity, R.id.send_reset_email);

        // Index 1 is the subtitle, where the sent message appears.
        assertEquals(mContext.getString(R.string.ua_message_email_has_been_sent), dialogTexts(activity)[1]);
        // A non-null token shows the server recorded a reset for this address.
        assertNotNull(mStandIn.server.sentResetToken(LibraryTestContent.DEMO));

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment")).getDialog();
        // The dialog's positive button leads back to sign-in, whose email field is then polled
        // until it holds the address.
        dialog.findViewById(R.id.button_positive).performClick();
        LibraryTestContent.fragment(activity, SignInFragment.class);
        AppStart.await(() -> LibraryTestContent.DEMO.equals(((TextView) activity.findViewById(R.id.email)).getText().toString()));
    }

    @Test
    public void theSignedInUserSetsANewPassword() throws Exception {
        // Signing in before opening the screen lets the profile offer the password change.
        LibraryTestContent.signIn(mContext);
        UserAccountActivity activity = openAccount();
        click(activity, R.id.update_password);
        LibraryTestContent.fragment(activity, UpdatePasswordFragment.class);
        // The screen first gets the reset token the change needs.
        AppStart.await(() -> AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)).getResetPasswordToken() != null);
        type(activity, R.id.password, "brand-new-2");
        click(activity, R.id.update_password);

        // Done: the profile is back.
        LibraryTestContent.fragment(activity, UserProfileFragment.class);
        // The new password is proven by starting a fresh session with it and requiring the Outcome
        // to report success.
        AppServerRule.Outcome outcome = new AppServerRule.Outcome();
        UserAsset credentials = new UserAsset();
        credentials.setEmail(LibraryTestContent.DEMO);
        credentials.setPassword("brand-new-2");
        UserUtils.startSession(mContext, credentials, outcome);
        assertTrue(AppServerRule.await(outcome).success);
    }

    @Test
    public void theProfileShowsTheSignedInUserAndSignsOut() throws Exception {
        LibraryTestContent.signIn(mContext);
        UserAccountActivity activity = openAccount();
        assertEquals("Demo", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(LibraryTestContent.DEMO, ((TextView) activity.findViewById(R.id.email)).getText().toString());
        // A signed-in profile hides the sign-in actions.
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_actions).getVisibility());

        click(activity, R.id.sign_out);

        // Sign-out clears the stored authentication token; the user still loads, so the check
        // reads a null token and not a missing user.
        AppStart.await(() -> AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)).getAuthenticationToken() == null);
        assertNull(AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)).getAuthenticationToken());
    }

    @Test
    public void signInOpenedForAResultHasNoSmartLockAccountOrFacebookAndTakesTheEmail() throws Exception {
        // As a screen that needs a user asks for one: sign-in (100), where Smart Lock and Facebook
        // are set up; with no Google or Facebook service here neither offers an account.
        FragmentFactory.startUserAccountActivityForResults(mHome, new Intent(), null, 100);
        Intent intent = shadowOf(mHome).getNextStartedActivityForResult().intent;
        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        LibraryTestContent.fragment(activity, SignInFragment.class);
        assertFalse(activity.isFacebookLoginEnabled());
        assertNull(activity.findViewById(R.id.facebook_button));

        type(activity, R.id.email, LibraryTestContent.DEMO);
        type(activity, R.id.password, "secret1");
        click(activity, R.id.sign_in);
        AppStart.await(activity::isFinishing);
        // The result code is the same as for an account screen opened from the library.
        assertEquals(UserAccountActivity.RESULT_USER_LOGGED_IN, shadowOf(activity).getResultCode());
    }

    @Test
    public void signingUpWithATakenEmailOffersSignInWithIt() throws Exception {
        UserAccountActivity activity = openAccount();
        click(activity, R.id.create_account);
        LibraryTestContent.fragment(activity, SignUpFragment.class);
        type(activity, R.id.first_name, "Dee");
        type(activity, R.id.email, LibraryTestContent.DEMO);
        type(activity, R.id.password, "secret99");
        click(activity, R.id.create_account);

        // The subtitle at index 1 holds the "account already exists" message.
        assertEquals(mContext.getString(R.string.ua_account_already_exists), dialogTexts(activity)[1]);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment")).getDialog()
                .findViewById(R.id.button_positive).performClick();
        LibraryTestContent.fragment(activity, SignInFragment.class);
        AppStart.await(() -> LibraryTestContent.DEMO.equals(((TextView) activity.findViewById(R.id.email)).getText().toString()));
        // A sign-up with a taken email leaves the active user at 0.
        assertEquals(0, UserHelper.getActiveUser(mContext));
    }

    @Test
    public void aNewPersonTapsFromHomeToSignUpAndTheAppGoesOnSignedIn() throws Exception {
        // With no user, a locked row of home (a quiz category no receipt unlocks) leads to the
        // account's ways to sign in or sign up.
        UserAccountActivity account = (UserAccountActivity) SampleTestContent.tap(mHome, "Retirement Planning");
        LibraryTestContent.fragment(account, UserProfileFragment.class);
        click(account, R.id.create_account);
        LibraryTestContent.fragment(account, SignUpFragment.class);
        type(account, R.id.first_name, "Ann");
        type(account, R.id.email, "ann@example.org");
        type(account, R.id.password, "secret99");
        click(account, R.id.create_account);
        // Sign-up ends the account screen, whose result then has to be handed to home by
        // returnResult.
        AppStart.await(account::isFinishing);

        // The new user is asked for their important dates; left for later, the app starts again.
        UserAccountActivity onboarding = (UserAccountActivity) returnResult(mHome, account);
        LibraryTestContent.fragment(onboarding, ImportantDatesFragment.class);
        // Going back leaves the dates for later and ends onboarding, whose result is again handed
        // to home.
        onboarding.onBackPressed();
        Activity splash = returnResult(mHome, onboarding);
        assertTrue(splash instanceof SplashActivity);
        // Waits up to 60000 ms for the splash screen to start home.
        Activity home = AppStart.deliver(AppStart.waitForStartedActivity(splash, 60000));
        assertTrue(home instanceof HomeActivity);
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals("ann@example.org", user.getEmail());
        assertNotNull(user.getAuthenticationToken());

        // The server granted the free order: its library item "Account" opens the user's profile.
        UserAccountActivity profile = (UserAccountActivity) SampleTestContent.tap(home, "Account");
        LibraryTestContent.fragment(profile, UserProfileFragment.class);
        assertEquals("ann@example.org", ((TextView) profile.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aLaunchingLinkToTheAccountWithAOneTimeTokenTriesTheOneTimeSignIn() throws Exception {
        // The VIEW intent is limited to this package, so resolution considers only the app's own
        // activities.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.studyvendor.example/deeplinks/user_account?otp=once-1"))
                .setPackage(mContext.getPackageName());
        // The manifest routes this link to SplashActivity.
        assertEquals(SplashActivity.class.getName(), mContext.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Starts asked for before this launch are not this launch's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drains the application's queue of started intents so the later wait sees only the
            // splash screen's start.
            Thread.yield();
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Waits up to 60000 ms for the splash screen to start the account screen from the link.
        UserAccountActivity account = (UserAccountActivity) AppStart.deliver(AppStart.waitForStartedActivity(splash, 60000));

        // The stand-in server refuses one-time tokens.
        assertEquals(mContext.getString(R.string.ua_message_user_unable_to_signin), dialogTexts(account)[0]);
        // A session request was made, so the token was sent and refused rather than skipped, and
        // the active user stays 0.
        assertTrue(sessionRequested());
        assertEquals(0, UserHelper.getActiveUser(mContext));
    }
}
