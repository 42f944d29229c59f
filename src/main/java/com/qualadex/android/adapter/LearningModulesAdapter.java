/*
 * Lists learning modules by their HTML titles in a simple list layout, with a lock icon on each
 * module that is not owned. updateData replaces the list and redraws all rows. A tap on an owned
 * module opens it by id. A tap on an unowned module opens the upgrade screen, here without a
 * source tag.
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

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModulesAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();

    public LearningModulesAdapter(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ItemViewHolder instances are created, so this cast always succeeds.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind();
    }

    @Override
    public int getItemCount() {
        return mLearningModuleAssets.size();
    }

    public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
        mLearningModuleAssets = learningModuleAssets;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        ImageView lock;

        ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.content);
            lock = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // The holder's current adapter position selects the module.
            LearningModuleAsset learningModuleAsset = mLearningModuleAssets.get(getAdapterPosition());

            title.setText(Html.fromHtml(learningModuleAsset.getTitle()));

            // The lock is shown for unowned modules; the same isOwned test picks the click action.
            lock.setVisibility(learningModuleAsset.isOwned() ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(view -> {
                if (learningModuleAsset.isOwned()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setResourceId(learningModuleAsset.getId());
                    navigationItemAsset.setNavigationDestination("learning_module");
                    // The cast requires mContext to be an Activity.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext);
                }
            });
        }
    }
}
