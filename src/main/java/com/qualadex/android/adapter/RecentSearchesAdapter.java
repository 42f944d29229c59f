/*
 * Shows recent saved searches as tappable rows and turns a tap into navigation. setRecentSearches
 * supplies the list. Each row renders the saved name as HTML and, on click, fills a
 * NavigationItemAsset from the saved search and hands it to FragmentFactory. Searches the user
 * doesn't own route to the upgrade destination instead. The context given to the constructor is
 * cast to Activity on each click.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();

    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }
    
    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes show up
        // only after another notify.
        mRecentSearches = recentSearches;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public RecentSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentSearchHolder(mLayoutInflater.inflate(R.layout.recent_search_item, parent, false));
    }

    class RecentSearchHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView recentSearchItem;

        RecentSearchHolder(@NonNull View itemView) {
            super(itemView);
            recentSearchItem = itemView.findViewById(R.id.recent_search_item);
        }

        @Override
        public void bind() {
            final SavedSearch savedSearch = mRecentSearches.get(getAdapterPosition());
            // The name may hold HTML markup, which is rendered rather than shown as literal text.
            recentSearchItem.setText(Html.fromHtml(savedSearch.name));
            itemView.setOnClickListener(view -> {
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                if (savedSearch.owned) {
                    navigationItemAsset.setNavigationDestination(savedSearch.assetDestination);
                    navigationItemAsset.setResourceId(savedSearch.id);
                    // A Java switch on a null string throws NullPointerException, so owned
                    // searches need a destination; destinations not listed here carry only the
                    // destination and resource id.
                    switch (savedSearch.assetDestination) {
                        case "flashcard":
                        case "term":
                        case "monograph_categories":
                        case "monograph_category":
                        case "topic_categories":
                        case "topics":
                            // The category id is the only extra these destinations receive.
                            navigationItemAsset.setExtraInt(savedSearch.categoryId);
                            break;
                        case "mnemonic":
                        case "monograph":
                            navigationItemAsset.setExtraInt(savedSearch.categoryId);
                            // These destinations also receive the saved name as the extra string.
                            navigationItemAsset.setExtraString(savedSearch.name);
                            break;
                        case "topic":
                            // Topics get a parcelable TopicAsset built from the id, the category
                            // id and the saved extraString as the subtopic path.
                            TopicAsset topicAsset = new TopicAsset();
                            topicAsset.setId(savedSearch.id);
                            topicAsset.setCategoryId(savedSearch.categoryId);
                            topicAsset.setSubTopicPath(savedSearch.extraString);

                            navigationItemAsset.setExtraParcelable(topicAsset);
                            navigationItemAsset.setExtraString(savedSearch.name);
                            break;
                    }
                } else {
                    // No resource id or extras are set on this path.
                    navigationItemAsset.setNavigationDestination("upgrade");
                }
                // Throws ClassCastException if the constructor's context isn't an Activity.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            });
        }
    }
}
