package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.localytics.android.Localytics;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.HostSync;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyTestContent;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.TrialTimer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * Purchases from the start: the upgrade screen of locked content, the billing flow (no store
 * here), a trial's countdown, and a purchase the store reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class UpgradeTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * The server is the outer rule, so it outlives the app start it serves.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void lockedContentOpensTheUpgradeScreenWithTheSampleOrders() throws Exception {
        SubscriptionFragment upgrade = openUpgradeFromLockedQuiz();

        // The order the demo user can buy (the free one is held); no store gives its price.
        List<String> texts = AppStart.texts(upgrade.getActivity());
        // All the visible texts of the screen in order. The sample offers one order, "Premium";
        // with no store its price reads "Not available", and then comes its Buy button.
        assertEquals("[Premium, Not available, Buy]", texts.toString());
    }

    @Test
    public void choosingAnOptionStartsTheBillingFlowWhichEndsUnpaid() throws Exception {
        SubscriptionFragment upgrade = openUpgradeFromLockedQuiz();

        // Settling runs the click's main-thread work. Awaiting an empty task on the analytics
        // executor then lets events queued before it be recorded before the tags are read,
        // assuming that executor runs tasks in order.
        buyButton(upgrade).performClick();
        AppStart.settle();
        Analytics.getInstance().getExecutor().submit(() -> { }).get();

        String tags = Localytics.getTags().toString();
        // The started transaction is tagged with order id 11, the order behind the Buy button.
        assertTrue(tags, tags.contains("tagEvent[" + mContext.getString(R.string.event_started_purchase_transaction) + ", {Purchase Order ID=11}]"));
        assertTrue(tags, tags.contains("tagEvent[" + mContext.getString(R.string.event_selected_subscription_type)));
        // Without a store the flow ends unpaid. The user can still upgrade, category 2 stays
        // locked and the price still reads as unavailable.
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);
        assertFalse(PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds.contains(2));
        assertTrue(AppStart.texts(upgrade.getActivity()).contains(mContext.getString(R.string.not_available)));
    }

    @Test
    public void aTrialShowsItsRemainingTime() throws Exception {
        AppServerRule.signIn(mContext);
        // A trial receipt for order 11 is written straight into the provider before the app
        // starts, so the start reads it. It began a second ago and ends two days plus one minute
        // from now.
        ContentValues trial = new ContentValues();
        trial.put("purchase_order_id", 11);
        trial.put("starts_at", System.currentTimeMillis() - 1000);
        trial.put("expires_at", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L + 60000);
        trial.put("trial_mode", 1);
        trial.put("platform_receipt", "trial-11");
        mContext.getContentResolver().insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, trial);

        Activity home = mStart.launch();

        // The messages row builds its pages as it is laid out.
        AppStart.await(() -> home.findViewById(R.id.trial_timer) != null);
        TrialTimer timer = home.findViewById(R.id.trial_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Two days and just under or at one minute left. Depending on how much time has passed,
        // that reads as "2d 00:00:ss" or "2d 00:01:00", and the pattern accepts both.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("2d 00:0\\d:\\d\\d"));
        assertTrue(AppStart.texts(home).toString(), AppStart.texts(home).stream().anyMatch(text -> text.startsWith("Your free trial ends")));
        // The start identifies the user, with the trial's status.
        Analytics.getInstance().getExecutor().submit(() -> { }).get();
        Analytics.getInstance().getExecutor().submit(() -> { }).get();
        assertEquals(mContext.getString(R.string.value_trial_active), Localytics.getProfileAttributes().get(mContext.getString(R.string.property_trial_status)));
        // Just over two days left is recorded as "3" in the profile attribute for time left.
        assertEquals("3", Localytics.getProfileAttributes().get(mContext.getString(R.string.property_time_left_in_trial)));
    }

    @Test
    public void aPurchaseTheStoreReportsUnlocksTheContentAndIsUploaded() throws Exception {
        SubscriptionFragment upgrade = openUpgradeFromLockedQuiz();

        // What the billing library hands the screen when the store reports a purchase.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.qualadex.cfp\",\"productId\":\"premium_monthly\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "");
        // Called directly with an OK result, as the billing client's listener would be.
        upgrade.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        AppStart.settle();

        assertEquals(mContext.getString(R.string.purchase_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds.contains(2));
        // The receipt upload runs off the main thread, so the test waits until the server holds
        // the order id before it checks the store's name in the receipt.
        AppStart.await(() -> mStandIn.server.states("demo@example.org", "purchase_receipts").toString().contains("GPA.0001"));
        assertTrue(mStandIn.server.states("demo@example.org", "purchase_receipts").toString().contains("google_play"));
        // The purchase is tracked with the order it bought.
        Analytics.getInstance().getExecutor().submit(() -> { }).get();
        // The purchase tag names the order, "Premium", and its id, 11.
        assertTrue(Localytics.getTags().toString(), Localytics.getTags().toString().contains("tagPurchased[Premium, 11"));
    }

    /**
     * Signs the demo user in, starts the app and taps the quiz category the user does not own.
     */
    private SubscriptionFragment openUpgradeFromLockedQuiz() throws Exception {
        // Signing in must come before the launch, so the home screen starts for the demo user.
        AppServerRule.signIn(mContext);
        Activity home = mStart.launch();
        Activity list = AppStart.open(home, StudyTestContent.item(mContext, 1, "Practice Quizzes"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The tap on a category the user does not own replaces the list with the upgrade screen,
        // in the same activity.
        StudyTestContent.row(rows, R.id.category, "Retirement Planning").performClick();
        AppStart.settle();
        // The upgrade screen takes the list's place in the same kind of screen.
        return (SubscriptionFragment) ((BaseActivity) list).getCurrentFragment();
    }

    /**
     * The Buy button of the first option row. The upgrade screen must already be laid out for row
     * 0 to exist.
     */
    private static View buyButton(SubscriptionFragment upgrade) {
        RecyclerView options = upgrade.getView().findViewById(R.id.purchase_orders_holder);
        return options.getChildAt(0).findViewById(R.id.buy_button);
    }
}
