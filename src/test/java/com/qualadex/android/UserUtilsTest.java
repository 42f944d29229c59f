package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualadex.android.AppServerRule.Outcome;
import com.qualadex.android.model.UserAsset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Accounts against the stand-in server: registering, signing in, resetting and changing the
 * password, and the failures the app checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    private static final String DEMO = "demo@example.org";

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static UserAsset user(String firstName, String email, String password) {
        UserAsset user = new UserAsset();
        user.setFirstName(firstName);
        user.setEmail(email);
        user.setPassword(password);
        return user;
    }

    private Outcome signIn(String email, String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        UserUtils.startSession(mContext, user(null, email, password), outcome);
        return AppServerRule.await(outcome);
    }

    @Test
    public void registeringSignsTheNewUserIn() throws Exception {
        Outcome outcome = new Outcome();
        UserUtils.registerUser(mContext, user("Ann", "ann@example.org", "secret9"), outcome);

        assertTrue(AppServerRule.await(outcome).success);
        UserAsset stored = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals("ann@example.org", stored.getEmail());
        assertEquals("Ann", stored.getFirstName());
        assertNotNull(stored.getAuthenticationToken());
    }

    @Test
    public void aTakenEmailIsRefusedWithTheServersReason() throws Exception {
        Outcome outcome = new Outcome();
        UserUtils.registerUser(mContext, user("Dee", DEMO, "secret9"), outcome);

        assertFalse(AppServerRule.await(outcome).success);
        assertEquals(422, outcome.response.status);
        assertEquals("Email has already been taken", outcome.response.message);
        assertEquals(0, UserHelper.getActiveUser(mContext));
    }

    @Test
    public void signingInNeedsTheRightPassword() throws Exception {
        Outcome wrong = signIn(DEMO, "wrong-password");
        assertFalse(wrong.success);
        assertEquals(401, wrong.response.status);
        assertEquals(mContext.getString(R.string.ua_message_email_or_password_is_not_valid), wrong.response.message);
        assertEquals(0, UserHelper.getActiveUser(mContext));

        assertTrue(signIn(DEMO, "secret1").success);
        UserAsset stored = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals(DEMO, stored.getEmail());
        assertNotNull(stored.getAuthenticationToken());
        // The receipts of the signed in user are downloaded with the session.
        assertTrue(mStandIn.server.requests().contains("GET /api/v3/purchase_receipts"));
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedWithoutARequest() throws Exception {
        Outcome empty = new Outcome();
        UserUtils.startSession(mContext, user(null, "", "secret1"), empty);
        Outcome malformed = new Outcome();
        UserUtils.registerUser(mContext, user("Al", "al@nowhere", "secret9"), malformed);
        Outcome reset = new Outcome();
        UserUtils.sendResetEmail(mContext, "not an email", reset);

        String invalid = mContext.getString(R.string.ua_message_email_or_password_is_not_valid);
        assertEquals(invalid, empty.response.message);
        assertEquals(invalid, malformed.response.message);
        assertEquals(invalid, reset.response.message);
        assertTrue(mStandIn.server.requests().isEmpty());
    }

    @Test
    public void aResetEmailGoesOnlyToAKnownAddress() throws Exception {
        Outcome sent = new Outcome();
        UserUtils.sendResetEmail(mContext, DEMO, sent);
        assertTrue(AppServerRule.await(sent).success);
        assertNotNull(mStandIn.server.sentResetToken(DEMO));

        Outcome unknown = new Outcome();
        UserUtils.sendResetEmail(mContext, "nobody@example.org", unknown);
        assertFalse(AppServerRule.await(unknown).success);
        assertEquals(404, unknown.response.status);
    }

    @Test
    public void aChangedPasswordReplacesTheOldOne() throws Exception {
        signIn(DEMO, "secret1");
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        String oldToken = user.getAuthenticationToken();

        Outcome change = new Outcome();
        UserUtils.changePassword(mContext, user, change);
        assertTrue(AppServerRule.await(change).success);
        assertNotNull(user.getResetPasswordToken());

        Outcome update = new Outcome();
        UserUtils.updatePassword(mContext, user, "newpass1", update);
        assertTrue(AppServerRule.await(update).success);
        UserAsset stored = AssetHelper.loadUser(mContext, user.getId());
        assertNotEquals(oldToken, stored.getAuthenticationToken());
        assertNull(stored.getResetPasswordToken());

        assertFalse(signIn(DEMO, "secret1").success);
        assertTrue(signIn(DEMO, "newpass1").success);
    }

    @Test
    public void anInvalidResetTokenIsRefusedWithTheServersReason() throws Exception {
        UserAsset user = user(null, DEMO, null);
        user.setResetPasswordToken("not-a-token");
        Outcome update = new Outcome();
        UserUtils.updatePassword(mContext, user, "newpass1", update);

        assertFalse(AppServerRule.await(update).success);
        assertEquals("Reset password token is invalid", update.response.message);
    }

    @Test
    public void aServerErrorGivesTheAppsOwnMessage() throws Exception {
        mStandIn.server.failNext(1);
        Outcome outcome = new Outcome();
        UserUtils.registerUser(mContext, user("Bo", "bo@example.org", "secret9"), outcome);

        assertFalse(AppServerRule.await(outcome).success);
        assertEquals(500, outcome.response.status);
        assertEquals(mContext.getString(R.string.ua_message_user_unable_to_register), outcome.response.message);
    }
}
