/*
 * Represents a single purchase order inside the shared upgrade code. onCreate replaces the base
 * class's purchase-order list with this page's order alone. The price row starts as not available.
 * If the billing client is already ready when the view is built, getProductInfos runs at once.
 * onPurchaseInfoReady then writes the store price or keeps not available. The buy button passes
 * the same order to onBuyButtonClick.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * One tier of a Tiered Pricing app (destination purchase_order, and a page of
 * TiersUpgradeActivity): the purchase order's name, its price from the store, and a button that
 * starts the store's billing flow for it. A tier the store has no price for reads "not available"
 * (and its button then buys nothing, as BaseUpgradeFragment checks).
 */
public class UpgradeOptionFragment extends BaseUpgradeFragment {
    /**
     * Argument key for the purchase order, kept apart from the navigation item's key.
     */
    private static final String ARG_PURCHASE_ORDER = "args_purchase_order";

    private PurchaseOrderAsset mPurchaseOrder;
    private TextView mPrice;

    /**
     * @param position the page's position in TiersUpgradeActivity, -1 when shown on its own (the page
     *                 does not need it).
     */
    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrder, int position) {
        Debug.v();
        UpgradeOptionFragment fragment = new UpgradeOptionFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARG_PURCHASE_ORDER, purchaseOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPurchaseOrder = requireArguments().getParcelable(ARG_PURCHASE_ORDER);
        // Cleared before the add, so after onCreate the list holds exactly this one order.
        mPurchaseOrderAssets.clear();
        mPurchaseOrderAssets.add(mPurchaseOrder);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_upgrade_option, container, false);
        ((TextView) mView.findViewById(R.id.title)).setText(mPurchaseOrder.getName());
        mPrice = mView.findViewById(R.id.price);
        // Placeholder until onPurchaseInfoReady finds a price.
        mPrice.setText(R.string.not_available);
        mView.findViewById(R.id.buy_button).setOnClickListener(this);
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
        return mView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buy_button) {
            onBuyButtonClick(mPurchaseOrder);
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Tiered Pricing";
    }

    @Override
    protected void onPurchaseInfoReady() {
        // Price info can arrive after the fragment is detached or before its view exists; in
        // either case nothing is updated.
        if (!isAdded() || mView == null) {
            return;
        }
        SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();
        // A missing SkuDetails and an empty price both count as unavailable. For example, details
        // whose price is "" still show not available.
        boolean available = skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice());
        mPrice.setText(available ? skuDetails.getPrice() : getString(R.string.not_available));
    }
}
