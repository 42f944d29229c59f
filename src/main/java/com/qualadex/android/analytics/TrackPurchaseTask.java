/*
 * Reports one completed purchase, described by mAnalyticsInfo, to each attribution and analytics
 * SDK. executePurchase reads the currency and product id from the event properties and the price
 * in cents from priceCents, then sends each SDK its own format: Facebook gets a decimal amount
 * with a Currency, Localytics, Firebase and Apptimize get cents, and AppsFlyer gets the raw price
 * property text. Facebook, Localytics, Carnival, Firebase and Crashlytics are each skipped when
 * unavailable, while AppsFlyer and Apptimize are always called.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.apptimize.Apptimize;
import com.crashlytics.android.Crashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.localytics.android.Localytics;
import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.EventSource;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
class TrackPurchaseTask extends BaseAnalyticsTask {
    TrackPurchaseTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();
        if (mAnalyticsInfo != null) {
            executePurchase();
        }
    }

    private void executePurchase() {
        Debug.v();

        //Extract common properties
        String currencyCode = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_currency));
        // Converts cents to major units for Facebook only, so priceCents 1999 gives 19.99f, stored
        // as the nearest float. BigDecimal(float) widens that value to double, so the logged
        // amount carries the binary approximation rather than exactly 19.99.
        float priceFloat = (float)mAnalyticsInfo.priceCents / 100.0f;

        //Facebook attribution
        if (sAnalytics.mFacebookLogger != null) {
            Currency currency;
            try {
                // Currency.getInstance throws for a null or unknown code. The catch falls back to
                // the default locale's currency, so the purchase is still logged, although that
                // currency may not match the one the price was charged in.
                currency = Currency.getInstance(currencyCode);
            } catch (Exception e) {
                Debug.e(e);
                currency = Currency.getInstance(Locale.getDefault());
            }
            sAnalytics.mFacebookLogger.logPurchase(new BigDecimal(priceFloat), currency);
            sAnalytics.mFacebookLogger.logEvent(mContext.getString(R.string.event_track_charge));
        }

        //Localytics attribution
        if (sAnalytics.isLocalyticsInitialized()) {
            String productId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));
            // When no purchase order is found for the product id, the name and id both fall back
            // to the value_na string.
            PurchaseOrderAsset product = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), productId);
            String productName = mContext.getString(R.string.value_na);
            String productHash = mContext.getString(R.string.value_na);
            if (product != null) {
                productName = product.getName();
                productHash = String.valueOf(product.getId());
            }
            // tagPurchased gets the price in cents together with all event properties as
            // attributes.
            Localytics.tagPurchased(productName, productHash, null, mAnalyticsInfo.priceCents, mAnalyticsInfo.eventProperties);
        }

        //Carnival attribution
        if (sAnalytics.isCarnivalInitialized()) {
            new Carnival().logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_purchased));
        }

        //Firebase attribution
        if (sAnalytics.mFirebaseAnalytics != null) {
            String productId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));
            Bundle bundle = new Bundle();
            // Both value and price are in cents, not the decimal amount given to Facebook, and
            // currency is passed unchanged even when null.
            bundle.putString("item_id", Analytics.getFirebaseEventValidValue(productId, false));
            bundle.putLong("value", mAnalyticsInfo.priceCents);
            bundle.putLong("price", mAnalyticsInfo.priceCents);
            bundle.putString("currency", currencyCode);
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge), true), bundle);
            // A second event appends "_" and the product id to the charge event name, so purchases
            // can be counted per product. Both events share the same bundle.
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge) + "_" + productId, true), bundle);
        }

        //AppsFlyer attribution
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        // af_price and af_revenue both take the price property string rather than priceCents, and
        // af_quantity is fixed at 1 for each purchase.
        appsFlyerLib.setCurrencyCode(currencyCode);
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_currency", currencyCode);
        eventValues.put("af_price", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        eventValues.put("af_revenue", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        eventValues.put("af_content_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id)));
        eventValues.put("af_quantity", 1);
        eventValues.put("af_content_type", mContext.getString(R.string.event_track_charge));
        eventValues.put("af_receipt_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_order_id)));
        appsFlyerLib.trackEvent(mContext, "af_purchase", eventValues);

        //Crashlytics log event name
        if (sAnalytics.isCrashlyticsInitialized()) {
            Crashlytics.log(mContext.getString(R.string.event_track_charge));
        }

        //Apptimize event
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased), mAnalyticsInfo.priceCents);
        // Apptimize receives two events with the same cent value: the generic purchase event, and
        // one whose name adds a space and the purchase order name from the properties.
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased) + " " + mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_purchase_order_name)), mAnalyticsInfo.priceCents);
    }
}
