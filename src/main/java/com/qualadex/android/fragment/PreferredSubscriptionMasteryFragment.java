package com.qualadex.android.fragment;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * The recommended subscription of a mastery app: as PreferredSubscriptionFragment, above a carousel of the membership's benefits (PreferredPoModalSlidesAdapter).
 */
public class PreferredSubscriptionMasteryFragment extends BasePreferredSubscriptionFragment {

    public static PreferredSubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrder) {
        Debug.v();
        PreferredSubscriptionMasteryFragment fragment = new PreferredSubscriptionMasteryFragment();
        setArguments(fragment, navigationItemAsset, purchaseOrder);
        return fragment;
    }

    @Override
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription_mastery;
    }

    /**
     * Shows the price per period (with the free trial, when there is one) and enables the start
     * button.
     */
    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details subscriptionDetails) {
        String details = getString(R.string.x_for_y, subscriptionDetails.skuDetails.getPrice(), subscriptionDetails.subscriptionPeriod);
        if (subscriptionDetails.trialPeriod > 0) {
            details = getString(R.string.x_day_free_trial_then_y, subscriptionDetails.trialPeriod, details);
        }
        mSubscriptionDetails.setText(details);
        mStartButton.setEnabled(true);
    }

    @Override
    void setupAdditionalViews() {
        androidx.recyclerview.widget.RecyclerView slides = mView.findViewById(R.id.modal_slides);
        slides.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(mContext, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false));
        slides.setAdapter(new com.qualadex.android.adapter.PreferredPoModalSlidesAdapter(mContext));
    }
}
