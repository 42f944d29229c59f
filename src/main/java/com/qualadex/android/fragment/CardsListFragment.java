/*
 * Shows the cards of a deck. The adapter is created in onCreate and the list view in onCreateView.
 * onActivityCreated starts DeckLoader, which loads the deck in the background by the navigation
 * item's resource id. onLoadFinished stores the deck and passes it to the adapter and the toolbar
 * title, and a finished content sync restarts the loader. Until the deck arrives, the toolbar
 * shows the navigation item's name.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A deck (the navigation item's resource id): its cards in their order, each opening what it
 * shows (an attachment, a topic, another deck).
 */
public class CardsListFragment extends BaseFragment {

    private static final int LOADER_DECK = 101;

    private CardsAdapter mAdapter;
    /**
     * Null until the first load finishes, and null again if a load returns null.
     */
    private DeckAsset mDeckAsset;

    public static CardsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it outlives view recreation; each new view reattaches the same
        // adapter with its data.
        mAdapter = new CardsAdapter(mContext, mNavigationItemAsset, null, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // The layout's root must itself be the RecyclerView, or this cast fails.
        RecyclerView recyclerView = (RecyclerView) mView;
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderManager.initLoader(LOADER_DECK, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume: the deck's title once it has loaded, otherwise the item's name.
        setToolbarTitle(mDeckAsset != null ? mDeckAsset.getTitle() : mNavigationItemAsset.getName());
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_DECK) {
            return new DeckLoader(mContext, mNavigationItemAsset.getResourceId());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Deck results are handled here without calling the base class; results of other loaders
        // go to BaseFragment.
        if (loader.getId() == LOADER_DECK) {
            mDeckAsset = (DeckAsset) data;
            // The loader id is passed as the type argument; updateView does not use it.
            updateView(LOADER_DECK);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void syncContentCompleted() {
        mLoaderManager.restartLoader(LOADER_DECK, null, this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(int contentType) {
        Debug.v("deck: %s", mDeckAsset);
        // A null deck keeps the adapter's existing cards.
        if (mDeckAsset != null) {
            mAdapter.updateData(mDeckAsset);
            setToolbarTitle(mDeckAsset.getTitle());
        }
    }

    /**
     * Loads a deck with its cards.
     */
    static class DeckLoader extends AsyncTaskLoader<DeckAsset> {

        private final int mDeckId;

        DeckLoader(@NonNull Context context, int deckId) {
            super(context);
            mDeckId = deckId;
        }

        @Override
        protected void onStartLoading() {
            // Nothing is cached, so every start reloads the deck from storage.
            forceLoad();
        }

        @Override
        public DeckAsset loadInBackground() {
            // Runs on a background thread; updateView tolerates a null result.
            return AssetHelper.loadDeckAsset(getContext(), mDeckId);
        }
    }
}
