/*
 * Keeps PreferredSubscriptionFragment's price text and start button but uses a different layout.
 * It also adds a horizontally scrolling list of slides, filled by PreferredPoModalSlidesAdapter.
 * The list is built in setupAdditionalViews, which looks it up in the already inflated mView, so
 * this layout must contain modal_slides.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * The recommended subscription of a mastery app: as PreferredSubscriptionFragment, above a carousel of the membership's benefits (PreferredPoModalSlidesAdapter).
 */
public class PreferredSubscriptionMasteryFragment extends PreferredSubscriptionFragment {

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

    @Override
    void setupAdditionalViews() {
        // mView is already inflated from fragment_preferred_subscription_mastery here. If that
        // layout lacked modal_slides, the lookup would return null and the next line would throw.
        RecyclerView slides = mView.findViewById(R.id.modal_slides);
        // Horizontal and not reversed, so the slides run left to right and scroll sideways.
        slides.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        slides.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
    }
}
