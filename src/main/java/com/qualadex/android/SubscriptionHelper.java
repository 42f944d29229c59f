/*
 * Supports the subscription screens: finds the user's current paid subscription, formats renewal
 * or expiry text, picks a preferred purchase order, turns billing SKU periods and prices into
 * display strings, chooses which upgrade fragment to show and opens the store's subscription
 * management page. Details reads a SkuDetails once in its constructor and fills its public fields
 * through getPeriod and getPricePeriod, using TimePeriod to parse the period strings the billing
 * library reports.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;
import java.util.Map;

public class SubscriptionHelper {

    /**
     * Store page template; openManageSubscriptionScreen substitutes the SKU into the %1$s slot.
     */
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU = "https://play.google.com/store/account/subscriptions?package=com.qualadex.cfp&sku=%1$s";

    /**
     * Returns the product id of the owned, non-free subscription whose receipt expires latest, or
     * null if none qualifies. Orders without a receipt are skipped, and on equal expiry times the
     * earlier order in the list is kept because the comparison is strict.
     */
    @Nullable
    public static String getCurrentlySubscribedSku(@NonNull Context context) {
        PurchaseOrderAsset current = null;
        String currentSubscription = null;
        List<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), "Subscription", false, true, false, false, false);
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            // find the subscription with the largest expires_at date
            if (!purchaseOrderAsset.isFree()) {
                PurchaseReceiptAsset asset = purchaseOrderAsset.getPurchaseReceipt();
                if (asset != null) {
                    // current is only ever set to an order whose receipt was non-null, so reading
                    // its receipt here cannot yield null.
                    if (current == null || current.getPurchaseReceipt().getExpiresAt() < asset.getExpiresAt()) {
                        current = purchaseOrderAsset;
                    }
                }
            }
        }
        if (current != null) {
            currentSubscription = current.getGoogleProductId();
        }
        return currentSubscription;
    }

    /**
     * Uses a month/day/two-digit-year pattern.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String expiresAtFormat) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        String expiresAtString = null;
        // A missing receipt or an expiry of 0 gives null rather than a date string.
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.getExpiresAt() != 0) {
            String expirationDate;
            // Auto-renewing receipts read as a renewal date, others as an expiry date;
            // DateFormatUtils formats the expiry value as epoch milliseconds.
            if (purchaseReceiptAsset.isAutoRenew()) {
                expirationDate = context.getString(R.string.renews_x, DateFormatUtils.format(purchaseReceiptAsset.getExpiresAt(), expiresAtFormat));
            }
            else {
                expirationDate = context.getString(R.string.expires_x, DateFormatUtils.format(purchaseReceiptAsset.getExpiresAt(), expiresAtFormat));
            }
            expiresAtString = expirationDate;
        }
        return expiresAtString;
    }

    /**
     * Picks the singular unit only for exactly one month, e.g. 1 gives month and 12 gives months,
     * then fills both the count and the unit into the subscription_period string.
     */
    private static String getPeriod(@NonNull Context context, int numberMonths) {
        String pluralizedMonth = context.getString(numberMonths == 1 ? R.string.month : R.string.months);
        return context.getString(R.string.subscription_period, numberMonths, pluralizedMonth);
    }

    /**
     * Returns null when a product variable disables the preferred-subscriptions screen. Otherwise
     * the mastery app takes the id from the user's classification through ApptimizeHelper, passing
     * the classification's own preferred id along, and other apps read it from a product variable
     * defaulting to 0. When the user or classification cannot be loaded the id is 0, and that id
     * is still passed to loadPurchaseOrder.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        Integer preferredPurchaseOrderId;
        PurchaseOrderAsset purchaseOrderAsset;

        if (!AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false)) {

            if (App.getInstance(context).isMasteryApp()) {
                // retrieve preferred purchase order depending on classification
                UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                if (userAsset != null) {
                    ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, userAsset);
                    if (classificationAsset != null) {
                        Integer defaultPreferredPurchaseOrderId = classificationAsset.getPreferredPurchaseOrderId();
                        Map<String, Integer> ids = ApptimizeHelper.getPreferredPOIds(context, String.valueOf(classificationAsset.getId()), defaultPreferredPurchaseOrderId);
                        // The returned map is keyed by the classification id as a string; a
                        // missing key yields null, which makes the method return null below.
                        preferredPurchaseOrderId = ids.get(String.valueOf(classificationAsset.getId()));
                    }
                    else {
                        preferredPurchaseOrderId = 0;
                    }
                }
                else {
                    preferredPurchaseOrderId = 0;
                }
            }
            else {
                preferredPurchaseOrderId = AssetHelper.loadProductVar(context, context.getString(R.string.preferred_subs_purchase_order_id), 0);
            }

            if (preferredPurchaseOrderId != null) {
                purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), preferredPurchaseOrderId);
                return purchaseOrderAsset;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns the duration string for the included period. If the period has days, it returns a
     * day duration (e.g. Day, 3 Days). Otherwise the duration is returned as months (e.g. Month,
     * 2 Months), with exactly 12 months returned as a year.
     */
    @VisibleForTesting
    public static String getPricePeriod(@NonNull Context context, @NonNull TimePeriod timePeriod, boolean abbrev) {
        // Days take precedence over months: 3 days gives 3 plus the days string and 1 day gives
        // the day string alone. With no days, 1 month gives month, exactly 12 gives year, and any
        // other count, such as 6, 24 or 0, is printed as that number of months.
        int numberOfDays = timePeriod.getDays();
        int numberOfMonths = timePeriod.toTotalMonths();

        Debug.v("numberOfDays: %d; numberOfMonths: %d", numberOfDays, numberOfMonths);

        if (numberOfDays == 1)
            return context.getString(R.string.day);
        else if (numberOfDays != 0)
            return numberOfDays + " " + context.getString(R.string.days);
        else if (numberOfMonths == 1)
            return context.getString(abbrev ? R.string.month_abbrev : R.string.month);
        else if (numberOfMonths == 12)
            return context.getString(abbrev ? R.string.year_abbrev : R.string.year);
        else
            return numberOfMonths + " " + context.getString(abbrev ? R.string.months_abbrev : R.string.months);
    }

    public static class Details {

        public SkuDetails skuDetails;
        public String subscriptionPeriod; // e.g. "12 Months"
        public int trialPeriod; // e.g. 7 or 0
        public String introPricePeriod; // e.g. "Month"
        public int introPriceCycles; // e.g. 3
        public String introDuration; // e.g. "3 Months"
        public String subscriptionPricePeriod; // e.g. "/mo"
        public int percentDiscount; // e.g. 25

        public Details(@NonNull Context context, @NonNull SkuDetails skuDetails, boolean abbreviatePricePeriod) {
            this.skuDetails = skuDetails;

            // The SKU's subscription period is parsed once and reused for both the full period
            // text and the price period suffix.
            TimePeriod subscriptionTimePeriod = TimePeriod.parse(skuDetails.getSubscriptionPeriod());

            // set subscription period (e.g. "12 Months")
            subscriptionPeriod = getPeriod(context, subscriptionTimePeriod.toTotalMonths());

            Debug.v("subscriptionPeriod: %s", subscriptionPeriod);

            // set trial period (e.g. 7 days)
            int subscriptionTrialPeriod = App.getInstance(context).getSubscriptionTrialPeriod();
            // trialPeriod is filled only when the app has a nonzero trial setting, taking the days
            // of the SKU's free trial period; otherwise it stays 0.
            if (subscriptionTrialPeriod != 0) {
                TimePeriod trialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod());
                this.trialPeriod = trialPeriod.getDays();
            }

            Debug.v("trialPeriod: %s", trialPeriod);

            // set intro price details (e.g. $99 per 1 Month for first 3 Months)
            String introductoryPrice = skuDetails.getIntroductoryPrice();
            // A null or empty introductory price means no intro offer, so only the unabbreviated
            // regular price period is set and the intro fields keep their defaults.
            if (!TextUtils.isEmpty(introductoryPrice)) {
                TimePeriod introPriceTimePeriod = TimePeriod.parse(skuDetails.getIntroductoryPricePeriod());
                introPricePeriod = getPricePeriod(context, introPriceTimePeriod, abbreviatePricePeriod);
                introPriceCycles = skuDetails.getIntroductoryPriceCycles();
                // The intro duration multiplies the intro period's months by the cycle count, e.g.
                // one month over 3 cycles gives 3 months; the days part is passed through as is,
                // and the text is never abbreviated.
                introDuration = getPricePeriod(context, TimePeriod.create(0, introPriceTimePeriod.toTotalMonths() * introPriceCycles, introPriceTimePeriod.getDays()), false);
                // With an intro offer the regular price period is always abbreviated, whatever
                // abbreviatePricePeriod says.
                subscriptionPricePeriod = getPricePeriod(context, subscriptionTimePeriod, true);
                // The discount is the share saved by the intro price, computed from the micros
                // amounts: 990000 against 3990000 gives 1 - 0.248 = 0.752, which rounds to 75.
                percentDiscount = (int) Math.round(100 * (1 - ((double) skuDetails.getIntroductoryPriceAmountMicros() / (double) skuDetails.getPriceAmountMicros())));

                Debug.v("introPricePeriod: %s; introPriceCycles: %d; introDuration: %s",
                        introPricePeriod, introPriceCycles, introDuration);
            }
            else {
                subscriptionPricePeriod = getPricePeriod(context, subscriptionTimePeriod, false);
            }

            Debug.v("subscriptionPricePeriod: %s", subscriptionPricePeriod);
        }
    }

    /**
     * Falls back to the plain subscription fragment when no upgrade is available or no preferred
     * purchase order is found; otherwise the mastery app and all other apps get different
     * preferred-subscription fragments built from the same order.
     */
    public static BaseUpgradeFragment getSubscriptionUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        if (UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
            return SubscriptionFragment.newInstance(navigationItemAsset);
        }
        else {
            PurchaseOrderAsset purchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(context);
            if (purchaseOrderAsset != null) {
                if (App.getInstance(context).isMasteryApp()) {
                    return PreferredSubscriptionMasteryFragment.newInstance(navigationItemAsset, purchaseOrderAsset);
                }
                else {
                    return PreferredSubscriptionFragment.newInstance(navigationItemAsset, purchaseOrderAsset);
                }
            }
            else {
                return SubscriptionFragment.newInstance(navigationItemAsset);
            }
        }
    }

    public static void openManageSubscriptionScreen(@NonNull Context context, @NonNull String skuId) {
        Debug.v();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU, skuId)));

        // Starting only when some activity resolves the intent avoids ActivityNotFoundException on
        // devices with no handler for the store link; the analytics event below is tracked either
        // way.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

        // Analytics: Selected Manage Subscription
        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }
}
