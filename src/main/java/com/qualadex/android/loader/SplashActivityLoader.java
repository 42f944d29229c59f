/*
 * Runs the app's startup work off the main thread while the splash screen shows and returns a
 * SplashLoaderResults. It rebuilds several app singletons, optionally syncs and downloads the
 * user's state, and reports the user to analytics. It then posts a billing client connection to
 * the main thread and blocks on a latch for up to 20 seconds while purchases are processed and the
 * subscription trial period is set. Afterwards it initializes more singletons, decides whether an
 * online connection is required, keeps the run to at least START_DELAY, and sets the upgrade and
 * message fields. The finished result is cached so a restarted loader does not load again.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.TopicsMigrationHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

    /**
     * Minimum total time in milliseconds that loadInBackground takes, so the splash screen stays
     * visible at least this long.
     */
    private static final long START_DELAY = 2000;

    /**
     * Optional launch arguments; every read of them is guarded by a null check, and missing keys
     * fall back to the Bundle defaults.
     */
    private Bundle mArgs;

    /**
     * Cached result, set only at the end of a load that was not canceled; while it is non-null,
     * onStartLoading does not start another load.
     */
    private SplashLoaderResults mSplashLoaderResults;

    public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mArgs = args;
    }

    /**
     * Returns true only when an active user exists, at least one certification allows a positive
     * number of days, and the last state update is older than the longest of those periods;
     * otherwise it returns false.
     */
    private boolean requiresOnlineConnection(@NonNull Context context) {
        Debug.v();

        boolean result = false;

        // Get the active user; its last update time is compared against the max days between
        // syncs allowed by the user's certifications.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {

            // We want the highest value here.
            int maxNonSyncDays = 0;

            List<UserCertificationAsset> userCertificationAssets = AssetHelper.loadUserCertifications(context, false, false);
            // Keeps the largest period: certifications with 30 and 90 days give maxNonSyncDays 90.
            // With no certifications it stays 0 and no online check is made.
            for (UserCertificationAsset userCertificationAsset : userCertificationAssets) {
                int daysInPeriod = userCertificationAsset.getCertificationAsset().getDaysInPeriod();
                if (daysInPeriod > maxNonSyncDays) {
                    maxNonSyncDays = daysInPeriod;
                }
            }

            Debug.v("maxNonSyncDays: %d", maxNonSyncDays);

            if (maxNonSyncDays > 0) {

                // How long is the user allowed at most without updating before online is required?
                long maxNonSyncTime = TimeUnit.DAYS.toMillis(maxNonSyncDays);

                // The value is returned in seconds and we need milliseconds, so multiply it out.
                long lastSyncTime = SyncUtils.getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * 1000;

                long currentTime = System.currentTimeMillis();

                // With 90 days the limit is 7,776,000,000 ms, so a last update 100 days ago makes
                // the difference larger and returns true, while one 10 days ago returns false.
                result = (currentTime - lastSyncTime) > maxNonSyncTime;
            }
        }

        Debug.v("requiresOnlineConnection: %b", result);

        return result;
    }

    @Override
    protected void onStartLoading() {
        // Only the first start loads; later starts with a cached result deliver nothing new from
        // here.
        if (mSplashLoaderResults == null) {
            forceLoad();
        }
    }

    @Override
    public SplashLoaderResults loadInBackground() {

        Debug.v();

        // Start of the run, used both to pad the run to START_DELAY and for the timing log.
        long startTime = System.currentTimeMillis();

        // results which we will return when loader completes
        SplashLoaderResults splashLoaderResults = new SplashLoaderResults();

        Context context = getContext();

        // delete the current instance
        App.destroy();

        // Ensure the singleton exists before other components try to use it during initialization.
        App.getInstance(context);

        // FlashcardStatus and TopicsMigrationHelper are torn down and rebuilt the same way as App,
        // so each load works with freshly initialized instances.
        FlashcardStatus.destroy();
        FlashcardStatus.getInstance(context);

        TopicsMigrationHelper.destroy();
        TopicsMigrationHelper.getInstance().init(context);

        // Creates the sync account if it does not already exist.
        SyncUtils.setupSyncAccount(context);

        // Restore the user after an app reset.
        UserUtils.restoreUserForAppReset(context);

        // get the user asset
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // sanity check...
        if (userAsset != null) {

            userAsset.getLastForcedMobileDataResetAt();

            boolean pushNotificationTrigger = false;
            boolean forceSync = false;
            // Both flags default to false when there are no arguments or the keys are absent.
            if (mArgs != null) {
                pushNotificationTrigger = mArgs.getBoolean("args_carnival_notification");
                forceSync = mArgs.getBoolean("args_force_sync");
            }

            Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);

            // Skip the startup sync when launched from a push notification, unless a sync is forced.
            {
                // Runs for a normal launch, or for a push-notification launch that also asks for a
                // forced sync; only a push launch without force skips this block.
                if (!pushNotificationTrigger || forceSync) {

                    boolean shouldSyncOnStartup = false;
                    // Only tester or previewer users start a content sync; everyone in this block
                    // still downloads states and runs the sync logic below.
                    if (userAsset.isTester() || userAsset.isPreviewer()) {  // trigger sync logic for internal QA
                        shouldSyncOnStartup = true;
                    }

                    Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);

                    if (shouldSyncOnStartup) {
                        Debug.v("Starting sync");
                        SyncUtils.syncContent();
                    }

                    // Get the latest user state data from the server.
                    Debug.v("Starting state download");
                    SyncUtils.downloadStates(context, userAsset);

                    Debug.v("Cleaning up states");

                    // Delete the local image of each flashcard state whose image file exists.
                    List<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), userAsset, false, true);
                    // For each state whose image path exists locally, the file at the state's
                    // local image URL is deleted.
                    for (FlashcardState flashcardState : flashcardStates) {
                        if (Utils.getImagePathIfExists(context, flashcardState.getImageUrl(), false) != null) {
                            Utils.deleteFile(Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false));
                        }
                    }

                    // Run the sync logic.
                    SyncUtils.updateSyncLogic(context, userAsset);
                }
            }

            // Fetch the users asset.
            userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

            // The user is loaded again because the sync steps above may have changed the stored
            // user; it can now be null, so it is checked again.
            if (userAsset != null) {

                HashMap<String, String> userAttributes = new HashMap<>();

                // getInt yields 0 when the result code key is missing, so the attribute is then
                // reported as "0".
                if (mArgs != null) {
                    // Report the result code as a user attribute.
                    int resultCode = mArgs.getInt(context.getString(R.string.property_result_code));
                    userAttributes.put(context.getString(R.string.property_result_code), String.valueOf(resultCode));
                }

                userAttributes.put(context.getString(R.string.first_name), userAsset.getFirstName());

                // Push user data to analytics.
                Analytics.getInstance().identify(userAttributes);

                // Disable Apptimize for users who opted out of A/B tests.
                if (userAsset.isABTestOptOut()) {
                    Apptimize.disable();
                }
            }

            // Query all purchases the user can currently access:
            // - In-app Subscriptions and
            // - In-app purchases (Tiered Pricing).
            final AppAsset appAsset = App.getInstance(context);

            // Prepare the subscription sku query for subscription apps
            SkuDetailsParams skuDetailsParams = null;
            // Only subscription apps build a SKU query; for other apps skuDetailsParams stays null
            // and the trial-period step just releases the latch.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                ArrayList<PurchaseOrderAsset> subscriptionPackages = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
                // With no subscription orders the query is not built, so the trial period is left
                // unchanged.
                if (subscriptionPackages.size() != 0) {

                    // Create list of products to retrieve those specific products.
                    List<String> productIdList = new ArrayList<>();
                    for (PurchaseOrderAsset order : subscriptionPackages) {
                        productIdList.add(order.getGoogleProductId());
                    }
                    skuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                            .setSkusList(productIdList)
                            .build();
                }
            }

            // Process purchases...
            ArrayList<PurchaseOrderAsset> subscriptionOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
            // Both order lists are loaded here on the loader thread and captured by the billing
            // callbacks, which match purchases against them.
            ArrayList<PurchaseOrderAsset> inAppOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Tiered Pricing");

            try {

                // The loader thread waits on this latch; releaseLatch in the billing callbacks
                // counts it down once billing work ends on a given path.
                CountDownLatch countDownLatch = new CountDownLatch(1);

                // The billing client is built and connected on the main thread, while this
                // background thread blocks on the latch below.
                Handler handler = new Handler(Looper.getMainLooper());

                // Copy into a final local so the lambda and anonymous listener can capture it.
                final SkuDetailsParams finalSkuDetailsParams = skuDetailsParams;

                handler.post(() -> {

                    Debug.v("Starting billing client");

                    // The purchase-update listener is a no-op; purchases are read through the
                    // explicit queries in onBillingSetupFinished.
                    BillingClient billingClient = BillingClient.newBuilder(context)
                            .enablePendingPurchases()
                            .setListener((billingResult, purchases) -> {
                            })
                            .build();

                    // ***
                    // Set and update all trial purchase orders - Start
                    // ***
                    billingClient.startConnection(new BillingClientStateListener() {

                        // Ends the billing connection and then releases the waiting loader thread;
                        // every branch that finishes billing work calls this.
                        private void releaseLatch() {
                            billingClient.endConnection();
                            countDownLatch.countDown();
                        }

                        // Sets the app's trial period to the longest free trial among the
                        // subscription SKUs: trials of 7 and 14 days give 14. On a non-OK response
                        // the period is not changed, but the latch is still released.
                        private void setSubscriptionTrialPeriod() {
                            Debug.v();

                            if (finalSkuDetailsParams != null) {
                                billingClient.querySkuDetailsAsync(finalSkuDetailsParams, (responseCode, skuDetailsList) -> {
                                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        int longestTrialDays = 0;
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            int trialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
                                            if (longestTrialDays < trialPeriod) {
                                                longestTrialDays = trialPeriod;
                                            }
                                        }

                                        Debug.v("Trial Period %s", longestTrialDays);
                                        appAsset.setSubscriptionTrialPeriod(longestTrialDays);
                                    }
                                    releaseLatch();
                                });
                            } else {
                                releaseLatch();
                            }
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // If setup fails, nothing is queried and the latch is released at
                            // once.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                // Query subscription purchases
                                Purchase.PurchasesResult purchasesResult =
                                        billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                // Each owned subscription is processed against the subscription
                                // orders; a non-OK result skips them but still goes on to the
                                // in-app query.
                                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                                    // Process Subscription purchases
                                    for (Purchase purchase : purchases) {
                                        PurchaseHelper.processPurchase(context,
                                                billingClient,
                                                purchase,
                                                subscriptionOrders,
                                                null,
                                                true);
                                    }
                                }
                                // Query for In-app purchases
                                purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                // Owned in-app purchases are processed against the tiered pricing
                                // orders in the same way.
                                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                                    // Process In-app purchases
                                    for (Purchase purchase : purchases) {
                                        PurchaseHelper.processPurchase(context,
                                                billingClient,
                                                purchase,
                                                inAppOrders,
                                                null,
                                                true);
                                    }
                                }
                                BillingClient client = billingClient;
                                // Checks the user's subscription history: if any previously bought
                                // SKU has a free trial, the trial period is left alone and the
                                // latch is released; with empty history or a failed query the
                                // trial period is set.
                                billingClient.queryPurchaseHistoryAsync(
                                        BillingClient.SkuType.SUBS,
                                        (billingResult1, purchaseHistoryRecords) -> {
                                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                if (purchaseHistoryRecords.size() != 0) {
                                                    // Create list of products to retrieve those specific products.
                                                    List<String> skuList = new ArrayList<>();
                                                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecords) {
                                                        Debug.v("Previously purchased sku: %s", purchase);
                                                        skuList.addAll(purchase.getSkus());
                                                    }
                                                    final SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                                                            .setSkusList(skuList)
                                                            .build();
                                                    client.querySkuDetailsAsync(params, (billingResult2, skuDetailsList) -> {
                                                        // A previously purchased sku with a trial leaves the trial period unchanged
                                                        if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                                // One SKU with a non-empty trial period is enough to
                                                                // stop here and skip setSubscriptionTrialPeriod.
                                                                if (!TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())) {
                                                                    releaseLatch();
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                        setSubscriptionTrialPeriod();
                                                    });
                                                }
                                                else {
                                                    setSubscriptionTrialPeriod();
                                                }
                                            }
                                            else {
                                                setSubscriptionTrialPeriod();
                                            }
                                        }
                                );
                            } else {
                                releaseLatch();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            releaseLatch();
                        }
                    });
                    // ***
                    // Set and update all trial purchase orders - End
                    // ***
                });

                // give us 20 seconds to complete billing process with google or give up
                Debug.v("Waiting for billing client. Timeout 20 seconds");
                // Returns after the latch is released or after 20 seconds, whichever comes first;
                // the load continues either way.
                countDownLatch.await(20, TimeUnit.SECONDS);

            } catch (Exception exception) {
                // Any exception from setup or the wait, including interruption, is printed and the
                // load continues without billing results.
                exception.printStackTrace();
            }

            // This is the reloaded user, so it can be null even though the outer user was not.
            if (userAsset != null) {
                boolean isMasteryApp = App.getInstance(context).isMasteryApp();

                Debug.v("isMasteryApp: %b", isMasteryApp);

                // Only mastery apps get a questionnaire navigation item; for other apps the field
                // is not set.
                if (isMasteryApp) {
                    // load questionnaireNavigationItem
                    splashLoaderResults.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, userAsset);

                }
            }
        }

        // ***
        // initialize singletons
        // ***

        FdbData.getInstance().initialize(context);
        // These singletons are initialized whether or not a user exists.
        HKHelper.getInstance().initialize(context);

        // Check whether the user must go online to refresh their data.
        splashLoaderResults.requiresOnlineConnection = requiresOnlineConnection(context);

        // keep the splash up for at least START_DELAY in total
        long sleepTime = START_DELAY - (System.currentTimeMillis() - startTime);
        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException exception) {
                // ignore but log exception
                Debug.v(exception);
            }
        }

        // A canceled load returns null and caches nothing, so the next start loads again.
        if (isLoadInBackgroundCanceled()) {
            Debug.v("loading canceled");
            return null;
        }

        Debug.v("time: %dms", System.currentTimeMillis() - startTime);

        // allow upgrade screen popup one time once the analytics dimension count exceeds one
        if (!UserHelper.hasViewedUpgradeScreenPopup(context) && Analytics.getInstance().getLocalyticsDimensionAsInt(9) > 1) {
            // This runs only when the popup has not been viewed and analytics dimension 9 is above
            // 1; showUpgrade is then true only if the highest active non-trial order exists and is
            // free.
            PurchaseOrderAsset highestNonTrialActivePurchaseOrder = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
            // only show if non-paid user
            splashLoaderResults.showUpgrade = highestNonTrialActivePurchaseOrder != null && highestNonTrialActivePurchaseOrder.isFree();
        }

        // set message from intent if user arrives with one
        if (mArgs != null) {
            // getString yields null when the key is missing, so message may be null.
            splashLoaderResults.message = mArgs.getString("user_action");
        }

        // Keep the results so the loader does not reload on restart.
        mSplashLoaderResults = splashLoaderResults;

        // Returns the same instance that was just cached.
        return splashLoaderResults;
    }
}
