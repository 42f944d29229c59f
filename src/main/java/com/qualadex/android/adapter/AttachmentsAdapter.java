/*
 * Shows a flat list of AttachmentHolder entries in a RecyclerView: an entry with no attachment
 * becomes a section header showing its purchase order's name, and an entry with one becomes a
 * media cell. updateData replaces the whole list and redraws it. getItemViewType picks the row
 * kind from whether attachmentAsset is null, and onCreateViewHolder and onBindViewHolder both
 * switch on that kind. Tapping an owned cell starts playback, queuing every owned audio or video
 * attachment in the list. Tapping an unowned cell opens an upgrade screen for its purchase order.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter listing attachments, grouped under purchase order section headers.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    /**
     * The backing list, replaced by reference in updateData; click listeners read it when tapped,
     * not when bound.
     */
    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;

    public AttachmentsAdapter(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        // A missing attachment marks a header row: a holder with attachmentAsset null gives
        // TYPE_SECTION (1), any other gives TYPE_ITEM (0).
        return (attachmentHolder.attachmentAsset != null) ? TYPE_ITEM : TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);

        switch (holder.getItemViewType()) {
            case TYPE_ITEM:

                // These stay null and 0 when the content type is not audio, video or Humankit, and
                // are still applied below, so such a cell gets no ratio, no title and image
                // resource 0.
                String aspectRatio = null;
                String name = null;
                String imageUrl = null;
                int imageResId = 0;

                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                String contentType = attachmentHolder.attachmentAsset.getContentContentType();
                // The audio and video branches differ only in their thumbnail drawable and play
                // icon description; both use 16:9 and show a duration taken from the content meta.
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ration_16_9);
                    name = attachmentHolder.attachmentAsset.getName();
                    imageResId = R.drawable.media_audio_thumb;
                    imageUrl = attachmentHolder.attachmentAsset.getSmallImageUrl();

                    itemHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemHolder.mediaPlay.setContentDescription("icon_play_audio");

                    itemHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemHolder.mediaLength.setText(Utils.getAttachmentDurationString(attachmentHolder.attachmentAsset.getContentMeta()));
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    aspectRatio = mContext.getString(R.string.aspect_ration_16_9);
                    name = attachmentHolder.attachmentAsset.getName();
                    imageResId = R.drawable.media_video_thumb;
                    imageUrl = attachmentHolder.attachmentAsset.getSmallImageUrl();

                    itemHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemHolder.mediaPlay.setContentDescription("icon_play_video");

                    itemHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemHolder.mediaLength.setText(Utils.getAttachmentDurationString(attachmentHolder.attachmentAsset.getContentMeta()));
                } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
                    // For Humankit the title and thumbnail come from the parsed content meta
                    // rather than the asset, the ratio is 4:3, and the play icon and length are
                    // hidden.
                    HKData hkData = attachmentHolder.attachmentAsset.getContentMetaAsHumankit();
                    aspectRatio = mContext.getString(R.string.aspect_ration_4_3);
                    name = hkData.getContentTitle();
                    imageResId = R.drawable.media_humankit_thumb;
                    imageUrl = hkData.getContentThumbnailUrl();

                    itemHolder.mediaPlay.setVisibility(View.GONE);

                    itemHolder.mediaLength.setVisibility(View.GONE);
                }
                ((ConstraintLayout.LayoutParams) itemHolder.mediaThumbnail.getLayoutParams()).dimensionRatio = aspectRatio;
                itemHolder.mediaTitle.setText(name);

                // The local drawable is set first so the cell shows an image at once; Picasso then
                // replaces it only when a URL is present, with the same drawable as placeholder.
                itemHolder.mediaThumbnail.setImageResource(imageResId);
                if (!TextUtils.isEmpty(imageUrl)) {
                    Picasso.get()
                            .load(imageUrl)
                            .placeholder(imageResId)
                            .into(itemHolder.mediaThumbnail);
                }

                // The listener is set again on every bind and captures this position's holder; a
                // null URL makes the tap do nothing.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debug.v();

                        if (attachmentHolder.attachmentAsset.getUrl() != null) {
                            if (attachmentHolder.owned) {
                                ArrayList<AttachmentAsset> attachments = new ArrayList<>();
                                // The queue is built at tap time from the whole list, across all
                                // sections and in list order; owned is tested first, so the
                                // media-type check runs only on owned entries.
                                for (AttachmentHolder holder : mAttachmentHolders) {
                                    if (holder.owned && MediaHelper.isAttachmentMediaTypeAudioVideo(holder.attachmentAsset)) {
                                        attachments.add(holder.attachmentAsset);
                                    }
                                }
                                MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, attachments);
                            } else {
                                // The upgrade screen gets the attachment's purchase order, a
                                // source label from resources and the attachment id as text.
                                FragmentFactory.showUpgradeScreen(mContext, attachmentHolder.purchaseOrderAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment), String.valueOf(attachmentHolder.attachmentAsset.getId()));
                            }
                        }
                    }
                });

                // The play icon is reset on each bind because a recycled cell may still show the
                // lock; an unowned item then gets the lock, made visible even for Humankit items
                // whose branch hid the icon.
                itemHolder.mediaPlay.setImageResource(R.drawable.icon_play_library);
                if (!attachmentHolder.owned) {
                    itemHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemHolder.mediaPlay.setContentDescription("icon_lock");
                }
                break;
            case TYPE_SECTION:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1, so the null default is reached only for other types.
        switch (viewType) {
            case TYPE_ITEM:
                return new ItemViewHolder(mLayoutInflater.inflate(R.layout.media_library_cell, parent, false));
            case TYPE_SECTION:
                return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
            default:
                return null;
        }
    }

    /**
     * Update data.
     */
    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());

        // The caller's list becomes the backing list itself, and notifyDataSetChanged rebinds
        // every row.
        mAttachmentHolders = attachmentHolders;
        notifyDataSetChanged();
    }

    /**
     * Holds the header row's title view, found by id once at creation.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.section);
        }
    }

    /**
     * Caches the four views of a media cell so binding does not search the layout again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mediaTitle;

        ImageView mediaThumbnail;

        ImageView mediaPlay;

        TextView mediaLength;

        ItemViewHolder(View view) {
            super(view);
            mediaTitle = view.findViewById(R.id.media_title);
            mediaThumbnail = view.findViewById(R.id.media_thumbnail);

            mediaPlay = view.findViewById(R.id.media_play);
            // The play icon and length start hidden; onBindViewHolder shows them for audio, video
            // and locked items.
            mediaPlay.setVisibility(View.GONE);

            mediaLength = view.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);

        }
    }

    /**
     * Attachment holder.
     */
    public static class AttachmentHolder {

        /**
         * Null makes this entry a section header row.
         */
        public AttachmentAsset attachmentAsset;

        /**
         * Gives a header its title and, for an item, the purchase order passed to the upgrade
         * screen.
         */
        public PurchaseOrderAsset purchaseOrderAsset;

        /**
         * Chooses between playback and the upgrade screen on tap, and whether the lock icon is
         * shown.
         */
        public boolean owned;

    }
}
