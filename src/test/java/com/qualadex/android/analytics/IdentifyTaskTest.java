/*
 * Checks how the app identifies the user at start. After a sign-in, launching the app sets the
 * customer, email and user id in each analytics service and in Zendesk, and the messaging SDK
 * sends the user to the devices server. The rule chain starts the app server before AppStart and
 * shuts it down after. Executor work is awaited with drain, while data reaching the devices server
 * is polled with awaitDevice or AppStart.await. Further cases cover no user, a logout, and a user
 * whose receipts were removed.
 */
package com.qualadex.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.apptimize.Apptimize;
import com.belmenia.sdk.SdkTestAccess;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.localytics.android.Localytics;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import zendesk.core.Zendesk;

/**
 * Identifying the user to the analytics services and the messaging SDK, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class IdentifyTaskTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * RuleChain makes mStandIn the outer rule, so the server is up before AppStart runs and stays
     * up until AppStart has finished.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theStartIdentifiesTheSignedInUserToEveryService() throws Exception {
        // Signing in before the launch gives the start an active user to identify.
        UserAsset user = signIn();

        mStart.launch();
        drain();

        // Localytics: the customer and the user's attributes as its dimensions.
        assertEquals("demo@example.org", Localytics.getCustomerId());
        assertEquals("Demo", Localytics.getCustomerFirstName());
        assertEquals("student", Localytics.getCustomDimension(12));
        assertEquals("Sample University", Localytics.getCustomDimension(14));
        // The payment method of the receipt the user holds (the sample's free order).
        assertEquals("free", Localytics.getCustomDimension(7));
        assertEquals("demo@example.org", Crashlytics.getUserEmail());
        // Apptimize is given the user's numeric id as text, not the email.
        assertEquals(String.valueOf(user.getId()), Apptimize.getCustomerUserId());
        assertEquals("demo@example.org", Zendesk.INSTANCE.getIdentity().getEmail());
        // The messaging SDK sends the user to its server.
        JsonObject device = awaitDevice("user_email");
        // The SDK's user_id carries the email rather than the numeric id.
        assertEquals("demo@example.org", device.get("user_id").getAsString());
        JsonObject custom = device.getAsJsonObject("custom");
        // Each custom attribute is an object keyed by a resource string, with its content under
        // "value".
        assertEquals("Sample University", custom.getAsJsonObject(mContext.getString(R.string.property_user_institution)).get("value").getAsString());
        assertEquals("Demo", custom.getAsJsonObject(mContext.getString(R.string.first_name)).get("value").getAsString());
    }

    @Test
    public void withNoUserNoOneIsIdentified() throws Exception {
        mStart.launch();
        // With no signed-in user, identifying with an empty property map must leave every
        // Localytics identity field unset.
        Analytics.getInstance().identify(new HashMap<>());
        drain();

        assertNull(Localytics.getCustomerId());
        assertNull(Localytics.getCustomDimension(0));
        assertNull(Localytics.getCustomDimension(12));
    }

    @Test
    public void loggingOutIsTaggedInLocalyticsAndTheMessagingSdk() throws Exception {
        signIn();
        mStart.launch();

        UserUtils.logout(mContext);
        // Logout sets off further work; settle lets it run, and drain then waits for the analytics
        // tasks it queued.
        AppStart.settle();
        drain();

        assertTrue(Localytics.getTags().toString(), Localytics.getTags().toString().contains("tagCustomerLoggedOut"));
        // The logged-out event name comes from a resource and reaches the server asynchronously,
        // hence the poll.
        AppStart.await(() -> mStart.devices.customEvents(SdkTestAccess.deviceId()).stream()
                .anyMatch(event -> event.get("name").getAsString().equals(mContext.getString(R.string.event_localytics_logged_out))));
    }

    @Test
    public void aUserWithoutAReceiptHasNoPaymentMethod() throws Exception {
        signIn();
        mStart.launch();
        drain();
        // Deleting every receipt and clearing dimension 7 means a value set during start cannot
        // pass the null check below; only a new identify that wrote a payment method could fail
        // it.
        mContext.getContentResolver().delete(DatabaseContract.PurchaseReceipts.CONTENT_URI, null, null);
        Localytics.setCustomDimension(7, null);

        Analytics.getInstance().identify(new HashMap<>());
        drain();

        // The customer stays identified; only the dimension taken from the receipt is gone.
        assertEquals("demo@example.org", Localytics.getCustomerId());
        assertNull(Localytics.getCustomDimension(7));
    }

    private UserAsset signIn() throws Exception {
        AppServerRule.signIn(mContext);
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    private JsonObject awaitDevice(String field) throws InterruptedException {
        // deviceId is checked first because the device lookup needs a registered id.
        AppStart.await(() -> SdkTestAccess.deviceId() != null && mStart.devices.device(SdkTestAccess.deviceId()).has(field));
        return mStart.devices.device(SdkTestAccess.deviceId());
    }

    /** Waits until every analytics task made so far has run. */
    private static void drain() throws Exception {
        // On an executor that runs tasks in order, the second no-op also waits for any task queued
        // while the first batch was running.
        Analytics.getInstance().getExecutor().submit(() -> { }).get();
        Analytics.getInstance().getExecutor().submit(() -> { }).get();
    }
}
