/*
 * Loads, in the background, the purchase orders shown on an upgrade screen for a given pricing
 * type, using a separate AssetHelper query for "Tiered Pricing" and for "Subscription". The result
 * is cached, and onStartLoading starts a load only while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {
    private String mType;
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

    public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String type) {
        super(context);
        Debug.v("type: %s", type);
        mType = type;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        // Loads only once; a cached list stops later starts from reloading.
        if (mPurchaseOrderAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        // Only these two type strings match a case; any other type leaves the empty list created
        // above, so the result is never null.
        switch (mType) {
            case "Tiered Pricing":
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(context.getContentResolver(), "Tiered Pricing");
                break;
            case "Subscription":
                purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription",
                        false, false);
                break;
        }

        Debug.v("size: %d", purchaseOrderAssets.size());

        mPurchaseOrderAssets = purchaseOrderAssets;
        return purchaseOrderAssets;
    }
}
