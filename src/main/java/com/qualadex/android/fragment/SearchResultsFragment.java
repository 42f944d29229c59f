/*
 * Shows the search results for one navigation item as a vertical list with an alphabet index bar,
 * and logs analytics each time the screen resumes. newInstance puts the item into the arguments;
 * onCreate builds the adapter from mContext and mNavigationItemAsset, and onCreateView binds that
 * adapter to the recycler view, so onCreate must run first. onResume maps the item's navigation
 * destination string to a screen event. For topics and bookmarks it also refreshes the adapter.
 * onConfigurationChanged uses mIndexRecyclerView, which is assigned only in onCreateView.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.HashMap;

public class SearchResultsFragment extends BaseFragment {
    private SearchResultsFragmentAdapter mAdapter;
    private IndexFastScrollRecyclerView mIndexRecyclerView;

    /**
     * The item is stored as a parcelable argument, so Android restores it when it re-creates the
     * fragment.
     */
    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SearchResultsFragment fragment = new SearchResultsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void updateView(int flags) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources resources = getResources();

        // The size is read from resources again so that any configuration-qualified value (for
        // example a different orientation) applies to the already-built index bar.
        int scrollerTextSize = resources.getInteger(R.integer.index_scroller_text_size);
        mIndexRecyclerView.setIndexTextSize(scrollerTextSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, not once per view, so it outlives view
        // re-creation. onDestroyView detaches it from the old view.
        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_results, container, false);
        mIndexRecyclerView = mView.findViewById(R.id.recycler_view);

        // Fixed size tells the RecyclerView that changes in item content never change its own
        // size, so it can skip a relayout pass.
        mIndexRecyclerView.setHasFixedSize(true);
        mIndexRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mIndexRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The index bar and its highlighted letter preview both follow the same adapter flag, so
        // they are either both shown or both hidden.
        mIndexRecyclerView.setIndexBarVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setIndexBarHighLightTextVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setAdapter(mAdapter);

        mIndexRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));

        return mView;
    }

    @Override
    public void onDestroyView() {
        if (mIndexRecyclerView != null) {
            // Detaching here lets the long-lived adapter drop its link to the destroyed recycler
            // view before the view hierarchy goes away.
            mIndexRecyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("Loader id: %d", loader.getId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Log analytics event
        HashMap<String, String> map = new HashMap<>();
        // The event carries the item's name under the title property key.
        map.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, map);

        // The value -1 matches no case in the second switch, so an unrecognised destination logs
        // no screen event. The destination must not be null, because a switch on a null String
        // throws NullPointerException.
        int id = -1;
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        switch (navigationDestination) {
            case "monograph_categories":
                id = 0;
                break;
            case "monograph_category":
                id = 1;
                break;
            case "monographs":
                id = 2;
                break;
            case "topic_categories":
                id = 3;
                break;
            case "topics":
                id = 4;
                break;
            case "bookmarks":
                id = 5;
                break;
        }
        // For example, "monograph_category" gives 1, which falls through to case 2 and logs the
        // same medications event as "monographs".
        switch (id) {
            case 0:
                Analytics.getInstance().trackEvent(R.string.event_viewed_monograph_category_screen);
                break;
            case 1:
            case 2:
                Analytics.getInstance().trackEvent(R.string.event_viewed_medications_screen);
                break;
            case 3:
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;
            case 4:
                // Only the topics and bookmarks destinations rebind their rows on every resume;
                // the other destinations keep the current adapter contents.
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;
            case 5:
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                break;
        }
    }
}
