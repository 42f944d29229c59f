/*
 * Holds its own copy of the purchase orders and binds each one to a row with a title, a price and
 * a buy button. The price is read from the order's SkuDetails at bind time. When store details
 * arrive later, notifyDataSetUpdated redraws the rows with their prices. A tap always passes the
 * row's order to Actions; whether a purchase starts is up to the receiver.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.R;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * The subscriptions of SubscriptionFragment side by side: each purchase order's name, its price
 * from the store ("not available" without one) and a button that chooses it (the billing flow
 * then starts only for an order the store has given details of).
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {

    /**
     * Told which subscription the user chose.
     */
    public interface Actions {
        void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset);
    }

    private final Context mContext;
    private final Actions mActions;
    private final ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

    public SubscriptionAdapter(@NonNull Context context, @NonNull Actions actions) {
        mContext = context;
        mActions = actions;
    }

    public void setPurchaseOrderAssets(@NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets) {
        // The list is copied, so changes to the caller's list reach the rows only when it is set
        // again.
        mPurchaseOrderAssets.clear();
        mPurchaseOrderAssets.addAll(purchaseOrderAssets);
        notifyDataSetChanged();
    }

    /**
     * Shows the prices again, once the store has given them.
     */
    public void notifyDataSetUpdated() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.subscription_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PurchaseOrderAsset purchaseOrder = mPurchaseOrderAssets.get(position);
        SkuDetails skuDetails = purchaseOrder.getSkuDetails();
        // An order counts as available only with SkuDetails whose price is non-empty; missing
        // details or an empty price show the not-available text.
        boolean available = skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice());
        holder.mTitle.setText(purchaseOrder.getName());
        holder.mPrice.setText(available ? skuDetails.getPrice() : mContext.getString(R.string.not_available));
        // The button stays clickable even for unavailable orders; the listener captures this row's
        // order.
        holder.mBuyButton.setOnClickListener(v -> mActions.onPurchaseOrderSelected(purchaseOrder));
    }

    @Override
    public int getItemCount() {
        return mPurchaseOrderAssets.size();
    }

    /**
     * Finds the three views once per inflated row, so binding does not search the layout again.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final TextView mPrice;
        final View mBuyButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mPrice = itemView.findViewById(R.id.price);
            mBuyButton = itemView.findViewById(R.id.buy_button);
        }
    }
}
