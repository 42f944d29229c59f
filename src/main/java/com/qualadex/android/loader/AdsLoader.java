/*
 * Computes an AdInfo on a background thread. It reads the ad unit id first and only then, if one
 * is set, checks every owned purchase order. Apps without an ad unit therefore skip the order
 * query and leave displayAds false.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Loads whether a screen shows a banner ad and which ad unit: the app's ad unit is the product
 * variable "android_ad_unit_id"; ads show only with one set and only to users who hold no paid
 * order (trials included).
 */
public class AdsLoader extends AsyncTaskLoader<AdsLoader.AdInfo> {

    /**
     * Whether to show an ad, and its ad unit.
     */
    public static class AdInfo {
        /**
         * Defaults to false, which is the result whenever no unit id is set.
         */
        public boolean displayAds;
        @Nullable
        public String unitId;
    }

    public AdsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Reloads on every start; no result is cached.
        forceLoad();
    }

    @Override
    public AdInfo loadInBackground() {
        Context context = getContext();
        AdInfo adInfo = new AdInfo();
        adInfo.unitId = AssetHelper.loadProductVar(context, "android_ad_unit_id", (String) null);
        if (!TextUtils.isEmpty(adInfo.unitId)) {
            boolean paid = false;
            for (PurchaseOrderAsset order : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), null, null, true, false, true, false, false)) {
                // One non-free order is enough: owning one free order and one paid order makes
                // paid true, so no ads show.
                paid |= !order.isFree();
            }
            // With no owned orders, paid stays false and ads show.
            adInfo.displayAds = !paid;
        }
        Debug.v("displayAds: %b, unitId: %s", adInfo.displayAds, adInfo.unitId);
        return adInfo;
    }
}
