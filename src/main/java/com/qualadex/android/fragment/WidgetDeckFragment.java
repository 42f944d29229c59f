/*
 * Loads decks with their cards and shows each deck that has cards as a header above a horizontally
 * snapping card list. onCreate starts the deck loader with the fragment's arguments.
 * onCreateLoader maps that loader id to DecksAndCardsLoader and hands any other id to the base
 * class. onLoadFinished passes the deck list to createDecksAndCards, which rebuilds the decks
 * container from scratch. The widget type decides whether deck headers show. A header tap opens
 * the deck and records an analytics event.
 */
package com.qualadex.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link WidgetDeckFragment} class is used to show decks on the dashboard.
 */
public class WidgetDeckFragment extends WidgetBaseFragment {

    /******************************************************************************
     * Member Variables
     ******************************************************************************/

    private ViewGroup mDecksContainer;

    /******************************************************************************
     * ItemDecoration Class
     ******************************************************************************/

    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels added after every card except the last one.
         */
        private final int mHorizontalSpace;

        /**
         * Takes the spacing already converted to pixels; createDecksAndCards passes the
         * global_padding dimension.
         */
        HorizontalSpaceItemDecoration(int horizontalSpace) {
            mHorizontalSpace = horizontalSpace;
        }

        /**
         * Example: with 3 cards, positions 0 and 1 get outRect.right set to the gap and position 2
         * gets none, so no trailing space follows the final card. When the RecyclerView has no
         * adapter, no offset is set.
         */
        @Override
        public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
            // The item count comes from the adapter, which is needed to recognise the last
            // position.
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // Don't include the last item
                if (parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1) {
                    outRect.right = mHorizontalSpace;
                }
            }
        }

    }

    /******************************************************************************
     * Constants
     ******************************************************************************/

    private static final int LOADER_DECKS_AND_CARDS = 100;

    /******************************************************************************
     * Private Methods
     ******************************************************************************/

    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> deckAssets) {
        Debug.v();
        // The container is emptied first, so a repeated load result replaces the decks instead of
        // adding to them.
        mDecksContainer.removeAllViews();
        for (DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);
            // A deck with no cards is skipped entirely, header included.
            if (deckAsset.getCards().size() > 0) {
                // Inflated with no parent; the view is attached later through
                // mDecksContainer.addView, so the root's XML layout params are not applied during
                // inflation.
                View decksAndCards = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, null, false);
                ViewGroup header = decksAndCards.findViewById(R.id.header);
                // block shows the deck header and showcase hides it; any other widget type leaves
                // the header visibility as the layout defines it.
                switch (mDashboardWidgetAsset.getWidgetType()) {
                    case "block": {
                        header.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "showcase": {
                        header.setVisibility(View.GONE);
                        break;
                    }
                }
                ImageView imageView = decksAndCards.findViewById(R.id.icon);
                // The old drawable is cleared before the visibility decision, so the icon starts
                // empty.
                imageView.setImageDrawable(null);
                // Without a small image URL the icon is hidden. With one, the URL goes through
                // Utils.getImagePathWithUrlAsDefault and Picasso loads it into the icon
                // asynchronously.
                if (deckAsset.getSmallImageUrl() != null) {
                    imageView.setVisibility(View.VISIBLE);
                    String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, deckAsset.getSmallImageUrl());
                    Debug.v("imageUrl: %s", imageUrl);
                    Picasso.get().load(imageUrl).into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                TextView textView = decksAndCards.findViewById(R.id.title);
                textView.setText(deckAsset.getTitle());
                // The listener captures this iteration's deckAsset, so each header opens its own
                // deck. It then sends event_viewed_widget with dashboard, widget and deck ids,
                // titles and types, turning numeric ids into strings with String.valueOf.
                header.setOnClickListener(view -> {
                    Debug.v();
                    Utils.openDeckAsset(mContext, deckAsset);
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                    properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                    properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                    properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                    properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                    properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
                    Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
                });
                RecyclerView recyclerView = decksAndCards.findViewById(R.id.recycler_view);
                recyclerView.setContentDescription(deckAsset.getTitle());
                // A new decoration is made for each deck's list, using the global_padding
                // dimension as the gap between cards.
                HorizontalSpaceItemDecoration itemDecoration = new HorizontalSpaceItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding));
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
                // Snapping to Gravity.START lines the nearest card up with the start edge when a
                // scroll settles.
                GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(recyclerView);
                // The adapter gets the navigation item, the deck and the widget, so it has the
                // same context that the header's analytics use.
                CardsAdapter cardsAdapter = new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset);
                recyclerView.setAdapter(cardsAdapter);
                // Decks are appended in the order the loader returned them.
                mDecksContainer.addView(decksAndCards);
            }
        }
    }

    /******************************************************************************
     * Static Methods - Public
     ******************************************************************************/

    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // Logs the whole widget asset, then stores both assets as arguments through the base
        // class.
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetDeckFragment widgetDeckFragment = new WidgetDeckFragment();
        setArguments(widgetDeckFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetDeckFragment;
    }

    /******************************************************************************
     * Inherited Methods - From Fragment
     ******************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        Bundle bundle = getArguments();
        // The arguments bundle is handed to the loader. forceLoad starts a load right away, even
        // when initLoader returns a loader that already exists for this id.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, bundle, this).forceLoad();
    }

    /**
     * Example: id 100 (LOADER_DECKS_AND_CARDS) builds a DecksAndCardsLoader from the arguments
     * bundle, and any other id is delegated to the base class.
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Debug.v();
        switch (id) {
            case LOADER_DECKS_AND_CARDS: {
                return new DecksAndCardsLoader(mContext, bundle);
            }
        }
        return super.onCreateLoader(id, bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);
        // setup receives the widget's own type and runs after mView has been assigned.
        setup(mDashboardWidgetAsset.getWidgetType());
        // createDecksAndCards writes into this container, so it relies on this lookup having run.
        mDecksContainer = mView.findViewById(R.id.decks_container);
        return mView;
    }

    /******************************************************************************
     * Inherited Methods - From LoaderManager.LoaderCallbacks
     ******************************************************************************/

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // Results are routed by loader id: the deck loader's result is cast to a deck list and
        // rendered, and any other loader's result goes to the base class.
        int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_DECKS_AND_CARDS: {
                ArrayList<DeckAsset> deckAssets = (ArrayList<DeckAsset>) result;
                createDecksAndCards(deckAssets);
                break;
            }
            default: {
                super.onLoadFinished(loader, result);
                break;
            }
        }
    }

}
