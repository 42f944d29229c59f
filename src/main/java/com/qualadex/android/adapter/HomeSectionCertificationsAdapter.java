/*
 * Shows certification assets as cards in a RecyclerView, one row per item in the list given to
 * setData. Each card shows the certificate number and name; a tap builds a NavigationItemAsset
 * with the "certification" destination and hands it to FragmentFactory, which requires the context
 * to be an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class HomeSectionCertificationsAdapter extends RecyclerView.Adapter<HomeSectionCertificationsAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Declared as Asset but every element is cast to CertificationAsset on bind, so only
     * certification assets may be put here.
     */
    private ArrayList<Asset> mData = new ArrayList<>();

    public HomeSectionCertificationsAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();
        // Replaces the list by reference and redraws all rows.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeSectionCertificationsAdapter.ViewHolder holder, int position) {

        // Fails with ClassCastException if the item is not a CertificationAsset.
        final CertificationAsset certificationAsset = (CertificationAsset) mData.get(position);

        holder.title.setText(certificationAsset.getCertificateNumber());
        holder.subtitle.setText(certificationAsset.getName());

        holder.itemView.setOnClickListener(v -> {

            Debug.v();

            // A navigation item is built on each tap, carrying the certification's display name
            // and id.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(certificationAsset.getDisplayName());
            navigationItemAsset.setNavigationDestination("certification");
            navigationItemAsset.setResourceId(certificationAsset.getId());

            // The adapter's context must be an Activity or this cast fails on tap.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });
    }

    @NonNull
    @Override
    public HomeSectionCertificationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.home_section_certification_view, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
