/*
 * Lists interactive case studies, showing each one's HTML name and a lock icon when it is not
 * purchased. updateData swaps in a new list and redraws every row. A tap on a purchased item opens
 * the case study by its id. A tap on any other item opens the upgrade screen and tags it with a
 * source string built from the item's id.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class InteractiveCaseStudyListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<GroupingAsset> mGroupingAssets = new ArrayList<>();

    public InteractiveCaseStudyListAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.interactive_case_study_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row uses the same layout, so each holder is an ItemViewHolder and the cast holds.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind();
    }

    @Override
    public int getItemCount() {
        return mGroupingAssets.size();
    }

    public void updateData(@NonNull ArrayList<GroupingAsset> groupingAssets) {
        Debug.v();
        mGroupingAssets = groupingAssets;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView lockIcon;
        TextView content;

        ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
            public void bind() {
            // The item is looked up by the holder's current adapter position.
            GroupingAsset groupingAsset = mGroupingAssets.get(getAdapterPosition());

            content.setText(Html.fromHtml(groupingAsset.getName()));

            // The lock shows exactly when the item is not purchased, matching the branch taken on
            // click below.
            lockIcon.setVisibility(groupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(view -> {
                if (groupingAsset.isPurchased()) {
                    /* Open interactive case study */
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("interactive_case_study");
                    navigationItemAsset.setResourceId(groupingAsset.getId());
                    // The cast requires mContext to be an Activity.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    // The source string passed to the upgrade screen carries this case study's id.
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_search_result_cell_x, groupingAsset.getId()), null);
                }
            });
        }
    }
}
