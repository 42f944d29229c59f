/*
 * Robolectric tests of UserUtils' account calls against AppServerRule's server. Each call is
 * handed an Outcome, which the test reads either at once or after AppServerRule.await has filled
 * its success, status and message. The first test expects input checks to refuse before any
 * request, so the server's request log stays empty. The others expect refusals whose message comes
 * either from the server's reply or from the app's string resources.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Account requests against the stand-in server: the failures the app checks for (the screens'
 * flows are in UserAccountActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    private static final String DEMO = "demo@example.org";

    /**
     * JUnit builds the test class anew for each test method, so each test gets its own
     * AppServerRule.
     */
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

    @Test
    public void anEmptyOrMalformedEmailIsRefusedWithoutARequest() throws Exception {
        Outcome empty = new Outcome();
        // These outcomes are read without await, so each refusal must be filled in before its call
        // returns; otherwise reading response.message throws.
        UserUtils.startSession(mContext, user(null, "", "secret1"), empty);
        Outcome malformed = new Outcome();
        UserUtils.registerUser(mContext, user("Al", "al@nowhere", "secret9"), malformed);
        Outcome reset = new Outcome();
        UserUtils.sendResetEmail(mContext, "not an email", reset);

        String invalid = mContext.getString(R.string.ua_message_email_or_password_is_not_valid);
        assertEquals(invalid, empty.response.message);
        assertEquals(invalid, malformed.response.message);
        assertEquals(invalid, reset.response.message);
        // The empty log shows that none of the three calls reached the server.
        assertTrue(mStandIn.server.requests().isEmpty());
    }

    @Test
    public void anInvalidResetTokenIsRefusedWithTheServersReason() throws Exception {
        UserAsset user = user(null, DEMO, null);
        user.setResetPasswordToken("not-a-token");
        Outcome update = new Outcome();
        UserUtils.updatePassword(mContext, user, "newpass1", update);

        assertFalse(AppServerRule.await(update).success);
        // The message is the server's own text, unlike the 500 case below, where the app puts in
        // its own string.
        assertEquals("Reset password token is invalid", update.response.message);
    }

    @Test
    public void aServerErrorGivesTheAppsOwnMessage() throws Exception {
        // Only the next request fails, so the registration sees status 500.
        mStandIn.server.failNext(1);
        Outcome outcome = new Outcome();
        UserUtils.registerUser(mContext, user("Bo", "bo@example.org", "secret9"), outcome);

        assertFalse(AppServerRule.await(outcome).success);
        assertEquals(500, outcome.response.status);
        assertEquals(mContext.getString(R.string.ua_message_user_unable_to_register), outcome.response.message);
    }
}
