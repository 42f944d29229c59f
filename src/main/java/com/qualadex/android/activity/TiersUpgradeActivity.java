/*
 * Keeps the upgrade screen in step with what the user can still buy. The loader, fixed to the
 * "Tiered Pricing" kind, lists purchase orders, and each delivery replaces the page with the first
 * of them. startLoader restarts the loader, so after a purchase the list is rebuilt and the page
 * moves on to the next tier or the screen finishes.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * The upgrade screen of a Tiered Pricing app (destinations upgrade and purchase_order): loads the
 * tiers the user can move to (PurchaseOrderUpgradeLoader) and shows the first as an
 * UpgradeOptionFragment; after a purchase the tiers are loaded again. With no tier left the
 * screen closes.
 */
public class TiersUpgradeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {
    /**
     * Used by both initLoader and restartLoader; the two must match so the restart replaces the
     * first load.
     */
    private static final int PURCHASE_ORDERS_LOADER = 420;

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        mLoaderManager.initLoader(PURCHASE_ORDERS_LOADER, null, this);
    }

    /**
     * Loads the tiers again (after a purchase changed what the user owns).
     */
    public void startLoader() {
        Debug.v();
        mLoaderManager.restartLoader(PURCHASE_ORDERS_LOADER, null, this);
    }

    @NonNull
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        return new PurchaseOrderUpgradeLoader(this, "Tiered Pricing");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> purchaseOrders) {
        Debug.v("purchaseOrders: %s", purchaseOrders);
        // A null list is treated like an empty one.
        if (purchaseOrders == null || purchaseOrders.isEmpty()) {
            finish();
            return;
        }
        // Only the first order is shown, with 0 as the fragment's third argument; later orders
        // appear only after a purchase and a reload.
        FragmentFactory.commitFragment(mFragmentManager, UpgradeOptionFragment.newInstance(mNavigationItemAsset, purchaseOrders.get(0), 0));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader) {
    }
}
