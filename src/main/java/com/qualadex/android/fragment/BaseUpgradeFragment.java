/*
 * Runs the Google Play Billing flow for an upgrade screen. onCreate builds a BillingClient that
 * uses this fragment as both its purchase listener and its connection listener. Each successful
 * setup calls getProductInfos, which attaches SKU details to the purchase order assets, hides
 * intro pricing on subscriptions the user has bought before, and then calls the subclass's
 * onPurchaseInfoReady. A buy click launches the billing flow, optionally replacing an existing
 * subscription. onPurchasesUpdated then processes the purchases through PurchaseHelper, logs
 * analytics, and on success shows a toast and either reloads or closes the host activity.
 * Subclasses supply the purchase order type name and the ready callback.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public abstract class BaseUpgradeFragment extends BaseFragment implements
        BillingClientStateListener,
        PurchasesUpdatedListener {

    /**
     * Created in onCreate and ended in onDestroy, so every method that uses it assumes onCreate
     * has already run.
     */
    BillingClient mBillingClient;
    /**
     * The products this screen offers. getProductInfos stamps the type name and SKU details onto
     * these same objects, and purchase processing and the intro-pricing check match against them
     * by Google product ID.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

    /**
     * Shared by the disconnect callback and the purchase retry, and never reset. This allows at
     * most two reconnect attempts over the fragment's lifetime, in addition to the first
     * connection.
     */
    private int mReconnectCount = 0;

    private void onPurchaseCompleted() {
        if (mContext != null) {
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();

            // A TiersUpgradeActivity host reloads its data. Any other host is cast to BaseActivity
            // and finished, so this fragment must be hosted by a BaseActivity.
            if (mContext instanceof TiersUpgradeActivity) {
                ((TiersUpgradeActivity) mContext).startLoader();
            } else {
                ((BaseActivity) mContext).finish();
            }
        }
    }

    /**
     * Callers pass tryReconnect as true, and the retry after a reconnect passes false, so each
     * click launches the flow at most twice.
     */
    private void purchaseItem(@NonNull final Activity activity, @NonNull final PurchaseOrderAsset purchaseOrderAsset, @Nullable String oldSku, boolean tryReconnect) {
        SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();

        Debug.v("skuDetails: %s, purchaseOrderAsset: %s", skuDetails, purchaseOrderAsset);

        // If the details are missing or have an empty SKU or type, no flow is launched and no
        // analytics event is sent.
        if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getSku()) && !TextUtils.isEmpty(skuDetails.getType())) {
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
                    .setSkuDetails(purchaseOrderAsset.getSkuDetails());
            // The billing library names the replaced subscription by its purchase token.
            List<Purchase> oldPurchases = oldSku == null ? null : mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
            // When oldSku is null, the loop runs over an empty list and the purchase is a new one.
            // If several owned subscriptions contain oldSku, the last match's token is the one
            // kept.
            for (Purchase oldPurchase : oldPurchases == null ? new ArrayList<Purchase>() : oldPurchases) {
                if (oldPurchase.getSkus().contains(oldSku)) {
                    flowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldPurchase.getPurchaseToken()).build());
                }
            }
            BillingFlowParams flowParams = flowParamsBuilder.build();

            // If code 0 is returned, then the launch billing flow successfully went through,
            // a purchase event will come through via onPurchasesUpdated(), or listener
            // will be called when the purchasing items are updated.
            BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);

            Debug.v("Launch billing response: %d", result.getResponseCode());

            // On SERVICE_DISCONNECTED, the client reconnects and retries the purchase once, but
            // only if setup then reports OK. Codes not listed here only reach the analytics event
            // below.
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    if (tryReconnect) {
                        reconnectClient(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    purchaseItem(activity, purchaseOrderAsset, oldSku, false);
                                }
                            }

                            @Override
                            public void onBillingServiceDisconnected() {

                            }
                        });
                    }
                    break;
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Handle the already owned item case.
                    Debug.v("Attempted to purchase owned item. Resetting activity...");
                    UserUtils.resetActivity(activity, false);
                    break;
            }

            // The launch response is logged for every attempt that reached the billing client,
            // including disconnected ones.
            HashMap<String, String> properties = new HashMap<>();

            properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(result.getResponseCode()));
            properties.put(mContext.getString(R.string.property_product_id), skuDetails.getSku());

            Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, properties);
        }
    }

    private void reconnectClient(@NonNull BillingClientStateListener listener) {
        // Once two reconnects have been used, further disconnects leave the client disconnected.
        if (mReconnectCount < 2) {
            mBillingClient.startConnection(listener);

            mReconnectCount++;
        }
    }

    @Override
    public void updateView(int tagCode) {

    }

    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);

        // If the type name maps to no billing type or there are no assets, nothing is queried and
        // onPurchaseInfoReady is never called.
        String itemType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());

        if (itemType != null && mPurchaseOrderAssets.size() != 0) {
            // Create a list of all purchase order asset IDs.
            List<String> idList = new ArrayList<>();

            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                String purchaseOrderId = purchaseOrderAsset.getGoogleProductId();

                // Assets with an empty product ID are left out of the query, but they still get
                // the type name here and empty SKU details later.
                if (!TextUtils.isEmpty(purchaseOrderId)) {
                    idList.add(String.valueOf(purchaseOrderId));
                }

                purchaseOrderAsset.setPurchaseOrderTypeName(getPurchaseOrderTypeName());
            }

            // Build SKU query params.
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(idList)
                    .setType(itemType)
                    .build();

            // Query Google for SKU price information.
            mBillingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                int responseCode = result.getResponseCode();

                Debug.v("Response code: %d", responseCode);

                final StringBuilder rawData = new StringBuilder();

                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        rawData.append(details.toString()).append("; ");

                        for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                            // Each returned SKU is attached only to the first asset with a
                            // matching ID. Because of the break, later duplicates fall through to
                            // the empty-details step.
                            if (details.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                                purchaseOrderAsset.setSkuDetails(details);
                                break;
                            }
                        }
                    }
                }

                // Give every asset without price information empty SKU details.
                for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                    // After this loop every asset has non-null SKU details, even when Play
                    // returned nothing for it or the query failed.
                    if (purchaseOrderAsset.getSkuDetails() == null) {
                        try {
                            purchaseOrderAsset.setSkuDetails(new SkuDetails("{}"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                rawData.append("Response code: ").append(responseCode);

                HashMap<String, String> properties = new HashMap<>();

                properties.put(mContext.getString(R.string.property_billing_raw_data), rawData.toString());

                Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, properties);

                // Subscriptions need a second, purchase-history query before the screen is ready.
                // Other item types are ready straight away.
                if (itemType.equals(BillingClient.SkuType.SUBS)) {
                    // Check and update if the user is eligible for a subscription intro pricing period.
                    mBillingClient.queryPurchaseHistoryAsync(itemType, (billingResult, purchasesList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList.size() != 0) {
                            for (PurchaseHistoryRecord purchasesHistoryRecord : purchasesList) {
                                for (PurchaseOrderAsset asset : mPurchaseOrderAssets) {
                                    // Only the first SKU of each history record is compared, and
                                    // each record marks at most one asset.
                                    if (purchasesHistoryRecord.getSkus().get(0).equals(asset.getGoogleProductId())) {
                                        asset.setHideIntroPricing(true);

                                        break;
                                    }
                                }
                            }
                        }

                        // Called whether or not the history query succeeded, so the screen always
                        // proceeds once the query returns.
                        onPurchaseInfoReady();
                    });
                } else {
                    onPurchaseInfoReady();
                }
            });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnecting with this fragment as the listener means a successful reconnect runs
        // getProductInfos again.
        reconnectClient(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Every successful setup, including one after a reconnect, queries product info again
            // and calls onPurchaseInfoReady again.
            getProductInfos();
        }
    }

    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // A null oldSku makes this a fresh purchase rather than a subscription change.
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        switch (view.getId()) {
            case R.id.btn_close:
                ((BaseActivity) mContext).onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The connection is asynchronous, and its outcome arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        mBillingClient.startConnection(this);

        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The client is not rebuilt afterwards, so no billing call should follow onDestroy.
        mBillingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        boolean purchaseCompleted = false;

        Debug.v("responseCode: %d", responseCode);

        HashMap<String, String> properties = new HashMap<>();

        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        // This raw event is sent for every update, whatever the response code, before any
        // processing.
        properties.put(mContext.getString(R.string.property_billing_raw_data), (purchases != null ? purchases.toString() : ""));

        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, properties);

        // A fresh map keeps the raw list out of the summary event. The valid-data flag starts as
        // false and becomes true only when processPurchase succeeds.
        properties = new HashMap<>();

        properties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // With several purchases, these keys are overwritten on each pass, so the
                        // summary event shows only the last purchase.
                        properties.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        properties.put(mContext.getString(R.string.property_product_id), purchase.getSkus().get(0));
                        properties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());

                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                            properties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));

                            purchaseCompleted = true;
                        }
                    }
                }

                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");
                // Re-check existing purchases, as a valid purchase may still have been made.
                String type = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(type);

                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        // Only process purchases made within the last 5 minutes.
                        if (System.currentTimeMillis() - purchase.getPurchaseTime() < 300000) {
                            if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                                properties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                properties.put(mContext.getString(R.string.property_product_id), purchase.getSkus().get(0));
                                properties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                                // Marks that a valid purchase was recovered even though the
                                // response code was USER_CANCELED.
                                properties.put(mContext.getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));

                                purchaseCompleted = true;
                            }
                        }
                    }
                }

                break;
        }

        // One summary event is sent per update, carrying the flags set above.
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, properties);

        if (purchaseCompleted) {
            // Runs once per update, even when several purchases were processed.
            onPurchaseCompleted();
        }
    }

    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable String oldSku) {
        Debug.v(purchaseOrderAsset);

        // The analytics events below are tracked after the launch, whatever its result.
        purchaseItem(getActivity(), purchaseOrderAsset, oldSku, true);

        HashMap<String, String> properties = new HashMap<>();

        properties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));

        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, properties);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, properties);
    }

    /**
     * Mapped to a billing SKU type through PurchaseHelper.getBillingType and stamped onto each
     * asset in getProductInfos.
     */
    protected abstract String getPurchaseOrderTypeName();

    /**
     * Called after SKU details, and for subscriptions the intro-pricing flags, have been attached
     * to mPurchaseOrderAssets. It may run more than once if setup succeeds again after a
     * reconnect.
     */
    protected abstract void onPurchaseInfoReady();
}
