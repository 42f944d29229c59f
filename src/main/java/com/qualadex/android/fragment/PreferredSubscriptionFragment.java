/*
 * Builds the recommended-subscription screen on BasePreferredSubscriptionFragment, which asks this
 * class for its layout and, once the subscription details are known, for showing them. The price
 * text is built from those details, and the start button is enabled in the same step.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * The recommended subscription of a Subscription app (destination purchase_order, or the upgrade screen of SubscriptionHelper): its price and period, a button that starts it, and a link to the other options.
 */
public class PreferredSubscriptionFragment extends BasePreferredSubscriptionFragment {

    /**
     * Creates the fragment and stores the navigation item and purchase order through the base
     * class's static setArguments helper.
     */
    public static PreferredSubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrder) {
        Debug.v();
        PreferredSubscriptionFragment fragment = new PreferredSubscriptionFragment();
        setArguments(fragment, navigationItemAsset, purchaseOrder);
        return fragment;
    }

    @Override
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription;
    }

    /**
     * Shows the price per period (with the free trial, when there is one) and enables the start
     * button.
     */
    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details subscriptionDetails) {
        // Fills x_for_y with the price and the subscription period. A trialPeriod of 0 or less
        // keeps this plain text.
        String details = getString(R.string.x_for_y, subscriptionDetails.skuDetails.getPrice(), subscriptionDetails.subscriptionPeriod);
        if (subscriptionDetails.trialPeriod > 0) {
            // With a positive trial, for example 7 days, the whole price text becomes the second
            // argument of x_day_free_trial_then_y.
            details = getString(R.string.x_day_free_trial_then_y, subscriptionDetails.trialPeriod, details);
        }
        mSubscriptionDetails.setText(details);
        mStartButton.setEnabled(true);
    }
}
