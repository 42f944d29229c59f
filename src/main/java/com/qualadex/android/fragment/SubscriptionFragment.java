/*
 * Subscription upgrade screen. Loader 0 fetches the "Subscription" purchase orders. When they
 * arrive they are saved, and if the billing client is ready getProductInfos first marks orders
 * that match an active store subscription and then continues with the base lookup. updateView
 * gives the list to a horizontal, snapping adapter and fills the header image and description from
 * the last order. Picking an order starts a purchase with the currently subscribed SKU, logs an
 * analytics event, and merges in any extras from the navigation item. Terms and conditions are
 * shown only when that product var is non-empty.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.SubscriptionAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SubscriptionFragment extends BaseUpgradeFragment implements SubscriptionAdapter.Actions {
    private ContentWebView mDescriptionView;
    private ImageView mPurchaseOrderImage;

    private SubscriptionAdapter mAdapter;

    /**
     * Returns an instance of the {@link SubscriptionFragment SubscriptionFragment}.
     *
     * @return an instance of the {@link SubscriptionFragment SubscriptionFragment}
     */
    public static SubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SubscriptionFragment fragment = new SubscriptionFragment();

        Bundle args = new Bundle();
        // The navigation item is stored as a parcelable argument so that it survives fragment
        // re-creation.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * For each purchase in an OK result, only its first SKU is compared with each asset's Google
     * product id. The first matching asset gets an empty receipt, and the break stops the search
     * for that purchase. For example, one active purchase whose first SKU equals the id of the
     * second asset marks only that asset. Every asset's Google product id must be non-null,
     * because equals is called on it.
     */
    private void checkActiveSubscriptions() {
        //Checking active subscriptions
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("subs");
        int responseCode = purchasesResult.getResponseCode();
        // 0 is the billing OK response code
        if (responseCode == 0) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if (purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    for (PurchaseOrderAsset asset : mPurchaseOrderAssets) {
                        if (asset.getGoogleProductId().equals(purchase.getSkus().get(0))) {
                            //Forcing active purchase without any PurchaseOrderAsset data(except the one from Google)
                            asset.setPurchaseReceipt(new PurchaseReceiptAsset());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    void getProductInfos() {
        // Active subscriptions are marked before the base lookup runs, so the base logic already
        // sees those receipts.
        checkActiveSubscriptions();
        super.getProductInfos();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize LoaderManager
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize our adapters
        mAdapter = new SubscriptionAdapter(mContext, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The type string matches getPurchaseOrderTypeName, so the loader and the base class work
        // on the same kind of purchase order.
        return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_subscription, container, false);

        // Set a content description for ADA
        mView.setContentDescription(mContext.getString(R.string.subscription));

        // Setup button listeners
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        // The fragment's own click listener is replaced below by the dialog lambda when terms are
        // configured.
        mView.findViewById(R.id.terms_conditions).setOnClickListener(this);

        // Get views
        mPurchaseOrderImage = mView.findViewById(R.id.purchase_order_image);
        mDescriptionView = mView.findViewById(R.id.description_html);

        RecyclerView rvSubscriptionHolder = mView.findViewById(R.id.purchase_orders_holder);
        // A horizontal linear layout with LinearSnapHelper settles each fling on the item nearest
        // the centre.
        rvSubscriptionHolder.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        rvSubscriptionHolder.setHasFixedSize(true);
        rvSubscriptionHolder.setAdapter(mAdapter);

        new LinearSnapHelper().attachToRecyclerView(rvSubscriptionHolder);

        // Configure terms and conditions.
        String termsAndConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
        // TextUtils.isEmpty covers both null and the empty string, so an empty product var keeps
        // the terms link hidden.
        if (!TextUtils.isEmpty(termsAndConditions)) {
            View termsView = mView.findViewById(R.id.terms_conditions);
            termsView.setVisibility(View.VISIBLE);
            termsView.setOnClickListener(v -> {
                // Show terms and conditions in a dialog fragment
                new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.terms_conditions)
                        .setSubTitle(termsAndConditions)
                        .create()
                        .show();
            });
        }

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("purchaseOrderAssets: %s", data);

        // Save fetched purchase order assets
        mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;

        // When billing is not ready, the product info lookup is not started from this callback.
        if (mBillingClient.isReady()) {
            // Once Billing is ready, it is time to load subscriptions data for purchase orders
            getProductInfos();
        }

        // Update the view
        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // The callback can come after the fragment is detached, so the adapter is refreshed only
        // while the fragment is added.
        if (isAdded()) {
            mAdapter.notifyDataSetUpdated();
        }
    }

    @Override
    public void onPurchaseOrderSelected(@NonNull final PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        // The currently subscribed SKU is passed along with the chosen order to the buy flow.
        final String fromSku = SubscriptionHelper.getCurrentlySubscribedSku(mContext);
        onBuyButtonClick(purchaseOrderAsset, fromSku);

        // Log analytics event
        HashMap<String, String> map = new HashMap<>();
        map.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        map.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());
        // Each non-null extra is copied as a string, and null values are skipped. An extra whose
        // key equals one of the property keys above overwrites that entry, because HashMap.put
        // replaces it.
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        if (extraBundle != null) {
            Set<String> keys = extraBundle.keySet();
            for (String key : keys) {
                Object value = extraBundle.get(key);
                if (value != null) {
                    map.put(key, value.toString());
                }
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, map);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Ensure the toolbar is hidden
        ((BaseActivity) mContext).hideToolbar(true);
    }

    @Override
    public void updateView(int flags) {
        Debug.v();

        // Check if we loaded any in app purchase assets
        if (mPurchaseOrderAssets.size() == 0) {
            // No in app purchases were loaded
            return;
        }

        mAdapter.setPurchaseOrderAssets(mPurchaseOrderAssets);

        // Get the last purchase order
        PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.get(mPurchaseOrderAssets.size() - 1);
        if (purchaseOrderAsset != null) {
            // Image
            String upgradeImageUrl = purchaseOrderAsset.getUpgradeImageUrl();
            if (!TextUtils.isEmpty(upgradeImageUrl)) {
                String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, upgradeImageUrl);

                // Picasso loads asynchronously. The content description is set only when the load
                // succeeds, and an error is only logged.
                Picasso.get().load(imagePath).into(mPurchaseOrderImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Debug.v();
                        mPurchaseOrderImage.setContentDescription(mContext.getString(R.string.image));
                    }

                    @Override
                    public void onError(Exception e) {
                        Debug.v(e);
                    }
                });
            }

            // A trial period of 0 shows the order's own HTML description. Any other value, such as
            // 7, shows the free-trial text formatted with that number of days instead.
            int trialPeriod = App.getInstance(mContext).getSubscriptionTrialPeriod();

            // Description
            String description = (trialPeriod == 0) ?
                    purchaseOrderAsset.getDescriptionHtml() :
                    getString(R.string.start_your_free_x_day_trial_html, trialPeriod);
            mDescriptionView.setContent(null, description);
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Must match the type string passed to PurchaseOrderUpgradeLoader in onCreateLoader.
        return "Subscription";
    }
}
