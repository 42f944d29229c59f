/*
 * Loads the decks of a dashboard widget for display, in the order the widget gives them, and then
 * fills each deck's own card list with one query per deck. Missing arguments or a missing widget
 * give an empty list, so the caller never gets null.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.WidgetBaseFragment;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the decks of a dashboard widget (the widget in the arguments under
 * WidgetBaseFragment.ARGS_DASHBOARD_WIDGET), in the widget's order, each with its cards in their
 * order and the images of both.
 */
public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {

    @Nullable
    private final DashboardWidgetAsset mDashboardWidgetAsset;

    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        // Null arguments leave the widget null, which makes every load return an empty list.
        mDashboardWidgetAsset = args != null ? args.getParcelable(WidgetBaseFragment.ARGS_DASHBOARD_WIDGET) : null;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        ArrayList<DeckAsset> decks = new ArrayList<>();
        if (mDashboardWidgetAsset == null) {
            return decks;
        }
        // The decks are read from the widget's "decks" path, ordered by the widget's sort order
        // for each deck.
        Uri decksUri = Uri.withAppendedPath(DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(String.valueOf(mDashboardWidgetAsset.getId())), "decks");
        Cursor cursor = getContext().getContentResolver().query(decksUri, DeckAsset.PROJECTION_ATTACHMENTS, null, null, "dashboard_widgets_decks.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                decks.add(new DeckAsset(cursor));
            }
            cursor.close();
        }
        // One cards query runs per deck, after all decks are read; a null cursor leaves that deck
        // without cards.
        for (DeckAsset deck : decks) {
            Cursor cards = getContext().getContentResolver().query(DatabaseContract.Cards.CONTENT_URI, CardAsset.PROJECTION_ATTACHMENTS,
                    "cards.deck_id=?", new String[]{String.valueOf(deck.getId())}, "cards.sort_order ASC");
            if (cards != null) {
                while (cards.moveToNext()) {
                    deck.getCards().add(new CardAsset(cards));
                }
                cards.close();
            }
        }
        Debug.v("widget: %d, decks: %d", mDashboardWidgetAsset.getId(), decks.size());
        return decks;
    }
}
