/*
 * Lists the cards of a DeckAsset, choosing a layout per card from its asset type ("Attachment",
 * "Topic" or "Deck"), or one widget card layout for all cards when a dashboard widget is given.
 * Binding sets the title, the description (showcase widgets only) and the image, and resets the
 * icon, series lines and meta data views. The meta data comes from the card's linked asset: if the
 * card already holds it, it is rendered at once; otherwise a background thread loads it onto the
 * card and posts rendering back through a Handler. The item view's tag holds the card id, so a
 * posted render is skipped when the holder has since been bound to another card. Tapping a card
 * opens it and tracks an analytics event built from whichever of navigation item, widget and deck
 * are present, plus the card.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Objects;

/**
 * CardsAdapter contains card items which could be attachments, topics and decks.
 */

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {

    /**
     * These view type values are returned by getItemViewType and read by renderMetaData;
     * onCreateViewHolder uses them only when there is no widget.
     */
    private static final int VIEW_TYPE_STANDARD = 0;
    private static final int VIEW_TYPE_SERIES_ARTICLES = 1;
    private static final int VIEW_TYPE_TOPIC = 2;

    private Context mContext;
    @Nullable
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * May be null, in which case getItemCount returns 0 and no position is ever bound.
     */
    private DeckAsset mDeckAsset;
    @Nullable
    private DashboardWidgetAsset mDashboardWidgetAsset;
    private LayoutInflater mLayoutInflater;

    public CardsAdapter(@NonNull final Context context, @Nullable final NavigationItemAsset navigationItemAsset, @Nullable final DeckAsset deckAsset, @Nullable final DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;

        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Get card asset at position.
     */
    private CardAsset getCardAssetAtPosition(int position) {
        // Each element of the deck's card list is cast to CardAsset; positions come from
        // RecyclerView and stay below getItemCount.
        return (CardAsset) (mDeckAsset.getCards().get(position));
    }

    /**
     * Get the count.
     */
    @Override
    public int getItemCount() {
        return mDeckAsset == null ? 0 : mDeckAsset.getCards().size();
    }

    /**
     * Return the view type.
     */
    @Override
    public int getItemViewType(int position) {
        // Asset types other than the three listed keep this default, so they bind like
        // attachments; for example "Deck" gives 1 and "Topic" gives 2.
        int viewType = VIEW_TYPE_STANDARD;

        CardAsset cardAsset = getCardAssetAtPosition(position);
        switch (cardAsset.getAssetType()) {
            case "Attachment":
                viewType = VIEW_TYPE_STANDARD;
                break;
            case "Topic":
                viewType = VIEW_TYPE_TOPIC;
                break;
            case "Deck":
                viewType = VIEW_TYPE_SERIES_ARTICLES;
                break;
        }

        return viewType;
    }

    /**
     * Update data.
     */
    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();

        // Cards of the new deck start without loaded assets unless they already carry one, so
        // binding them may start loaders again.
        mDeckAsset = deckAsset;

        notifyDataSetChanged();
    }

    /**
     * Render meta data for card type.
     */
    private void renderMetaData(@NonNull CardHolder holder, @NonNull CardAsset cardAsset) {
        Debug.v();

        // The branch follows the holder's view type, which getItemViewType derived from the same
        // card's asset type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SERIES_ARTICLES:

                Debug.v("topics and decks - groups");
                final DeckAsset deck = (DeckAsset) cardAsset.getAsset();
                // With no loaded deck, nothing here is shown and the views keep the hidden state
                // set in onBindViewHolder.
                if (deck != null) {
                    if (holder.seriesLines != null) {
                        holder.seriesLines.setVisibility(View.VISIBLE);
                    }

                    if (holder.metaData != null) {
                        // Series - Use related deck count
                        int cardCount = AssetHelper.getCardsCount(mContext, deck.getId());
                        int deckTitleRes;
                        // The singular string is used only for a count of exactly 1, so 0 and 2
                        // both take the plural; for example, "Articles" with 3 cards picks
                        // deck_type_articles.
                        switch (deck.getDeckType()) {
                            case "Episodes":
                                if (cardCount == 1) {
                                    deckTitleRes = R.string.deck_type_episode;
                                } else {
                                    deckTitleRes = R.string.deck_type_episodes;
                                }
                                break;
                            case "Articles":
                                if (cardCount == 1) {
                                    deckTitleRes = R.string.deck_type_article;
                                } else {
                                    deckTitleRes = R.string.deck_type_articles;
                                }
                                break;
                            default:
                                if (cardCount == 1) {
                                    deckTitleRes = R.string.deck_type_item;
                                } else {
                                    deckTitleRes = R.string.deck_type_items;
                                }
                                break;
                        }
                        // Both strings are formatted with the count, joined by a space and parsed
                        // as HTML; a widget gets the regular number style and any other use gets
                        // the bold one, e.g. 3 "Episodes" outside a widget gives the bold number
                        // string, a space and the episodes string.
                        holder.metaData.setText(Html.fromHtml(mContext.getString((mDashboardWidgetAsset != null) ? R.string.deck_number_x_regular : R.string.deck_number_x_bold, (cardCount)) + " " + mContext.getString(deckTitleRes, (cardCount))));
                        holder.metaData.setVisibility(View.VISIBLE);
                    }
                    if (holder.icon != null) {
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_deck_series));
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setContentDescription("deck");
                    }
                }

                break;
            case VIEW_TYPE_STANDARD:
                Debug.v("attachment - audio video item");
                final AttachmentAsset attachment = (AttachmentAsset) cardAsset.getAsset();
                // A missing attachment, or a content type that is neither audio nor video, leaves
                // the icon and meta data hidden.
                if (attachment != null) {
                    final String contentType = attachment.getContentContentType();
                    Debug.v("contentType: %s", contentType);
                    if (MediaHelper.isMediaTypeAudio(contentType)) {
                        Debug.v("audio");

                        if (holder.icon != null) {
                            // Inside a widget audio shows a listen icon and video a watch icon;
                            // elsewhere both show the same play icon.
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, (mDashboardWidgetAsset != null) ? R.drawable.ic_deck_listen : R.drawable.icon_play));
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setContentDescription("listen");
                        }

                        if (holder.metaData != null) {
                            holder.metaData.setText(Utils.getAttachmentDurationString(attachment.getContentMeta()));
                            holder.metaData.setVisibility(View.VISIBLE);
                        }
                    } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                        Debug.v("video");

                        if (holder.icon != null) {
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, (mDashboardWidgetAsset != null) ? R.drawable.ic_deck_watch : R.drawable.icon_play));
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setContentDescription("play");
                        }

                        if (holder.metaData != null) {
                            holder.metaData.setText(Utils.getAttachmentDurationString(attachment.getContentMeta()));
                            holder.metaData.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            case VIEW_TYPE_TOPIC:
                Debug.v("topic item - topic asset");

                // nothing to do here

                break;
        }
    }

    /**
     * Loads a card's linked asset off the main thread; the Handler is created with the adapter's
     * binding thread's Looper when the loader is built, so the render runs back on that thread.
     */
    private class MetaDataLoader extends Thread {

        CardHolder holder;
        CardAsset cardAsset;
        Handler handler = new Handler();

        MetaDataLoader(@NonNull CardHolder holder, @NonNull CardAsset cardAsset) {
            Debug.v();

            this.holder = holder;
            this.cardAsset = cardAsset;
        }

        @Override
        public void run() {
            Debug.v();

            // load meta data asset
            switch (this.cardAsset.getAssetType()) {
                case "Attachment":
                    // The result is stored on the card itself, so later binds of the same card
                    // render synchronously instead of starting a thread.
                    this.cardAsset.setAsset(AssetHelper.loadAttachment(mContext.getContentResolver(), this.cardAsset.getAssetId()));
                    break;
                case "Deck":
                    this.cardAsset.setAsset(AssetHelper.loadDeckAsset(mContext, this.cardAsset.getAssetId()));
                    break;
            }

            handler.post(() -> {
                // ensure that the view we expect the meta data asset to be for has not been recycled
                if (Objects.equals(this.cardAsset.getId(), this.holder.itemView.getTag())) {
                    Debug.v("Rendering meta data info");
                    renderMetaData(this.holder, this.cardAsset);
                } else {
                    Debug.v("View has been recycled");
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Debug.v();

        // The card's id is set as the tag before any loader starts, so the check in MetaDataLoader
        // compares against this bind.
        final CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);

        // We use the view's tag to check if it's been recycled when a meta data asset needs
        // to be loaded asynchronously. When the meta data asset is finished loading, we want to
        // ensure that the recyclable view is still showing the same card item.
        holder.itemView.setTag(cardAsset.getId());
        holder.itemView.setOnClickListener(view -> {
            Debug.v();

            // Open card asset navigation
            Utils.openCardAsset(mContext, cardAsset);

            // Analytics
            HashMap<String, String> properties = new HashMap<>();

            // Add dashboard properties
            if (mNavigationItemAsset != null) {
                // Property keys come from string resources, and each group is added only when its
                // source object exists, so the event's property set depends on where the adapter
                // is shown.
                properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
            }

            // Add widget properties
            if (mDashboardWidgetAsset != null) {
                properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
            }

            // Add deck properties
            if (mDeckAsset != null) {
                properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
                properties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getTitle());
                properties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
            }

            // Add card properties
            properties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
            properties.put(mContext.getString(R.string.property_card_title), cardAsset.getTitle());
            properties.put(mContext.getString(R.string.property_card_asset_id), String.valueOf(cardAsset.getAssetId()));
            properties.put(mContext.getString(R.string.property_card_asset_type), cardAsset.getAssetType());

            // Track event
            Analytics.getInstance().trackEvent(R.string.event_viewed_card, properties);
        });
        holder.title.setText(cardAsset.getTitle());
        if (holder.description != null) {
            Spanned description = null;
            // Only a widget whose type is "showcase", ignoring case, shows a description; in every
            // other case it is null and the view is hidden.
            if (mDashboardWidgetAsset != null) {
                if ("showcase".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {

                    // Description
                    if (cardAsset.getDescription() != null) {
                        description = Html.fromHtml(cardAsset.getDescription());
                    }

                }
            }
            holder.description.setText(description);
            holder.description.setVisibility((description != null) ? View.VISIBLE : View.GONE);
        }
        // Cancelling the holder's earlier Picasso request stops a previous card's image from
        // arriving in this recycled view, and clearing the drawable blanks it until the new load.
        Picasso.get().cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(null);
        // The optional views are reset to hidden and empty so a previous card's meta data is not
        // shown before this card's is rendered.
        if (holder.icon != null) {
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(View.GONE);
            holder.icon.setContentDescription(null);
        }
        if (holder.seriesLines != null) {
            holder.seriesLines.setVisibility(View.GONE);
        }
        if (holder.metaData != null) {
            holder.metaData.setText(null);
            holder.metaData.setVisibility(View.GONE);
        }

        if (cardAsset.getSmallImageUrl() != null) {
            // The image is loaded only when the card has a small image URL, passed through
            // Utils.getImagePathWithUrlAsDefault first.
            String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, cardAsset.getSmallImageUrl());
            Debug.v("imageUrl: %s", imageUrl);

            Picasso.get()
                    .load(imageUrl)
                    .into(holder.imageView);
        }

        // Attachment meta data is lazy loaded in a thread
        // Card asset is a recycled view so we want to check that the content of the view is for the card
        // asset once the meta data asset has been loaded in case the view has been recycled
        // and is now showing a different card asset
        if (cardAsset.getAsset() != null) {
            // Meta data asset already loaded so just render meta data for this card item
            renderMetaData(holder, cardAsset);
        } else {
            // Need to load meta data asset
            MetaDataLoader loader = new MetaDataLoader(holder, cardAsset);
            // Each bind of a card without a loaded asset starts its own thread.
            loader.start();
        }
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();

        // The series articles layout is the default for VIEW_TYPE_SERIES_ARTICLES; a widget
        // overrides every view type with its own card layout.
        int resId = R.layout.item_card_series_articles;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mDashboardWidgetAsset != null) {
            // A "block" widget gets a fixed width from dimens and any other widget fills the
            // parent; for example a block widget inflates dashboard_widget_card at
            // widget_card_width pixels.
            if ("block".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                width = mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_width);
            }
            resId = R.layout.dashboard_widget_card;
        } else {
            switch (viewType) {
                case VIEW_TYPE_STANDARD:
                    resId = R.layout.item_card_attachment;
                    break;
                case VIEW_TYPE_TOPIC:
                    resId = R.layout.item_card_topic;
                    break;
            }
        }
        View root = mLayoutInflater.inflate(resId, parent, false);

        // Inflating with the parent but without attaching gives the root the parent's layout
        // params, whose width is then replaced.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = width;
        root.setLayoutParams(params);

        return new CardHolder(root);
    }

    /**
     * Card holder.
     */
    static class CardHolder extends RecyclerView.ViewHolder {

        /**
         * Present in every layout this adapter inflates, so onBindViewHolder uses it without a
         * null check.
         */
        @NonNull
        private TextView title;

        /**
         * Nullable because not every inflated layout contains this id; binding checks for null
         * before each use.
         */
        @Nullable
        private TextView description;

        @Nullable
        private View seriesLines;

        @NonNull
        private ImageView imageView;

        @Nullable
        private ImageView icon;

        @Nullable
        private TextView metaData;

        /**
         * Looks up all six views once; any id missing from the inflated layout leaves its field
         * null.
         */
        CardHolder(@NonNull View view) {
            super(view);
            Debug.v();

            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            seriesLines = view.findViewById(R.id.series_lines);
            imageView = view.findViewById(R.id.image);
            icon = view.findViewById(R.id.icon);
            metaData = view.findViewById(R.id.meta_data);
        }
    }
}
