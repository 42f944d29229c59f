/*
 * Turns a Google Play billing purchase into a locally stored receipt tied to one of the app's
 * purchase orders. processPurchase applies its gates in a fixed order: skip pending purchases,
 * optionally skip acknowledged ones, verify the signature, then match the first SKU to an order.
 * Only a purchase that passes them all is saved, which also records analytics and starts the
 * receipt upload. After that it is acknowledged through the billing client.
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class PurchaseHelper {

    /**
     * "Subscription" maps to SUBS and "Tiered Pricing" to INAPP, and any other value returns null.
     * A null argument throws NullPointerException, because a switch on a String dereferences it.
     */
    @Nullable
    public static String getBillingType(String postgresBillingType) {
        String googleBillingType = null;
        switch (postgresBillingType) {
            case "Subscription":
                googleBillingType = BillingClient.SkuType.SUBS;
                break;
            case "Tiered Pricing":
                googleBillingType = BillingClient.SkuType.INAPP;
                break;
        }
        Debug.v(googleBillingType);
        return googleBillingType;
    }

    /**
     * Returns true only when a receipt was saved; every early exit returns false without saving or
     * acknowledging. A pending purchase is left for a later call, once its state has changed.
     */
    public static boolean processPurchase(@NonNull Context context, BillingClient billingClient, @NonNull Purchase purchase, @NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets, @Nullable Bundle extras, boolean skipProcessed) {
        Debug.v("Process purchase: %s", purchase);

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Waiting for confirmation in person or from a bank.
            return false;
        }

        // Skip processing already processed purchases.
        if (skipProcessed && purchase.isAcknowledged()) {
            // With skipProcessed set, an acknowledged purchase counts as handled, so a repeat call
            // does not save a second receipt.
            return false;
        }

        // Verify the purchase before processing it.
        if (!verifyPurchase(context, purchase)) {
            return false;
        }

        PurchaseOrderAsset purchaseOrder = null;
        // Only the purchase's first SKU is compared, orders with an empty Google product id are
        // skipped, and the first match wins.
        for (PurchaseOrderAsset po : purchaseOrderAssets) {
            if (!TextUtils.isEmpty(po.getGoogleProductId())) {
                if (po.getGoogleProductId().equals(purchase.getSkus().get(0))) {
                    purchaseOrder = po;
                    break;
                }
            }
        }

        if (purchaseOrder == null) {
            // No matching purchase order for this purchase.
            return false;
        }

        // Insert the receipt locally; a sync uploads it later.
        savePurchaseReceipt(context, purchaseOrder, purchase, extras);

        // Acknowledge the purchase.
        if (billingClient != null) {
            // The receipt is saved before this call. The acknowledgement runs asynchronously with
            // its result ignored, so true is returned without waiting. With a null client the
            // receipt is still saved and true returned, but the purchase stays unacknowledged.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (billingResult) -> {
                        // No need to do anything here.
                    });
        }
        return true;
    }

    /**
     * Saves the receipt locally, tracks it, then starts the upload sync, so the upload runs after
     * the local save.
     */
    private static void savePurchaseReceipt(@NonNull Context context, @NonNull PurchaseOrderAsset purchaseOrder, @NonNull Purchase purchase, @Nullable Bundle extras) {
        Debug.v("purchaseOrder: %s; purchase: %s", purchaseOrder, purchase);

        // Get the value for the shared analytics properties later on.
        SkuDetails skuDetails = purchaseOrder.getSkuDetails();
        // Currency starts as the device locale's currency and price as 0.0. Both come from
        // SkuDetails when it is present, the currency only if its code is non-empty.
        String currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        double price = 0.0;
        if (skuDetails != null) {
            if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
                currency = skuDetails.getPriceCurrencyCode();
            }
            price = Utils.convertPriceStringToDouble(skuDetails.getPrice());
        }

        PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset();
        purchaseReceipt.setPurchaseOrderId(purchaseOrder.getId());
        purchaseReceipt.setPlatformReceipt(purchase.getOrderId());
        purchaseReceipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        purchaseReceipt.setPurchasedPrice(price);
        purchaseReceipt.setPurchasedCurrency(currency);
        // The purchase token is stored as the subscription data, and the order id as the platform
        // receipt.
        purchaseReceipt.setSubscriptionData(purchase.getPurchaseToken());
        purchaseReceipt.setPurchasedAt(purchase.getPurchaseTime());

        // Save the receipt locally (a sync will upload it later).
        AssetHelper.saveState(context, purchaseReceipt);

        // Analytics (Tracking) - Track purchase event.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(context.getString(R.string.property_platform), purchaseReceipt.getPlatform());
        attributes.put(context.getString(R.string.property_payment_method), purchaseReceipt.getPaymentMethod());
        attributes.put(context.getString(R.string.property_purchase_order_name), purchaseOrder.getName());
        attributes.put(context.getString(R.string.property_product_id), purchaseOrder.getGoogleProductId());
        attributes.put(context.getString(R.string.property_order_id), purchaseReceipt.getPlatformReceipt());
        attributes.put(context.getString(R.string.property_price), String.valueOf(price));
        attributes.put(context.getString(R.string.property_currency), currency);
        attributes.put(context.getString(R.string.property_purchase_token), purchase.getPurchaseToken());
        attributes.put(context.getString(R.string.property_purchased_at), Utils.formatCalendarAsISO8601(DateUtils.toCalendar(new Date(purchase.getPurchaseTime())), true, false));
        if (extras != null) {
            // Each extra goes through String.valueOf, so a missing key becomes the text "null".
            // The destination and resource id attributes take the values stored under the source
            // type and source value keys.
            attributes.put(context.getString(R.string.property_purchase_screen), String.valueOf(extras.get(context.getString(R.string.property_purchase_screen))));
            attributes.put(context.getString(R.string.property_benefit_viewed), String.valueOf(extras.get(context.getString(R.string.property_benefit_viewed))));
            attributes.put(context.getString(R.string.property_destination), String.valueOf(extras.get(context.getString(R.string.property_source_type))));
            attributes.put(context.getString(R.string.property_resource_id), String.valueOf(extras.get(context.getString(R.string.property_source_value))));
        }
        // Price is sent in hundredths, truncated to a long: 2.50 becomes 250.
        Analytics.getInstance().trackPurchase((long)(price * 100), attributes);

        // Sync.
        SyncUtils.uploadPurchaseReceipts(context);
    }

    /**
     * The attribute map holds the signature and original JSON from the start, so the exception and
     * failure events carry the same data. The signature check runs only when a non-empty key is
     * loaded from product variables.
     */
    private static boolean verifyPurchase(@NonNull Context context, @NonNull Purchase purchase) {
        Debug.v();

        boolean isSignatureVerified = true;

        // Analytics (Tracking) - Attributes for the verification events.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(context.getString(R.string.property_purchase_signature), purchase.getSignature());
        attributes.put(context.getString(R.string.property_purchase_json), purchase.getOriginalJson());

        // Get public key for verification.
        String base64EncodedPublicKey = AssetHelper.loadProductVar(context, context.getString(R.string.base_64_encoded_public_key), null);
        if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
            try {
                isSignatureVerified = Security.verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature());
            } catch (Exception e) {
                Debug.v("Unable to verify purchase: %s", e);

                // Analytics (Tracking) - Track verification exception event.
                attributes.put(context.getString(R.string.property_reason), e.toString());
                // An exception adds its text as the reason and forces the result to false. This
                // path therefore records both the exception event and the failed event below.
                Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_exception, attributes);

                // Treat the purchase as unverified so it is not processed.
                isSignatureVerified = false;
            }
        }

        if (!isSignatureVerified) {
            // Analytics (Tracking) - Track verification failed event.
            Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_failed, attributes);
        }

        Debug.v("verified: %b", isSignatureVerified);
        return isSignatureVerified;
    }
}
