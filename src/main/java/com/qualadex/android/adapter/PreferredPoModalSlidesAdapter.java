/*
 * Builds a modal's slide list from a JSON product variable and shows each slide as an image with
 * two text lines. The constructor does all the loading once. It resolves the active user and then
 * that user's classification, reads the variable, takes the array stored under the classification
 * id, and sorts it by order. If any step yields nothing, one built-in slide with the default image
 * and two string resources takes its place, so the list is never empty. Each holder reads its
 * slide by adapter position and loads the attachment image through Picasso.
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.UserAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.ModalSlideHolder> {

    private Context mContext;
    /**
     * Replaced wholesale in setPreferredPoModalSlides; Gson returns null when the classification
     * key is absent, and the fallback check below turns that null into the single default slide.
     */
    private ArrayList<PreferredPoModalSlide> mPreferredPoModalSlides = new ArrayList<>();

    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        mContext = context;
        setPreferredPoModalSlides();
    }

    /**
     * Each nested step runs only if the previous one produced a value, so a missing user or
     * classification skips parsing, leaves the list empty and ends in the default slide.
     */
    private void setPreferredPoModalSlides() {
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null) {
            BaseAsset classificationAsset = AssetHelper.loadClassification(mContext, userAsset);
            if (classificationAsset != null) {
                // The "{}" default makes an unset variable parse as an empty object, whose key
                // lookup then returns null instead of throwing.
                String jsonObjectString = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_po_modal_slides), "{}");
                JsonObject jsonObject;
                JsonElement jsonElement;
                try {
                    jsonElement = JsonParser.parseString(jsonObjectString);
                    // A top-level array or primitive is ignored, leaving the list empty.
                    if (jsonElement.isJsonObject()) {
                        jsonObject = jsonElement.getAsJsonObject();
                        // Keys are classification ids written as strings, e.g. id 42 reads the
                        // member "42".
                        JsonElement modalSlideProductVar = jsonObject.get(String.valueOf(classificationAsset.getId()));
                        Gson gson = new Gson();
                        mPreferredPoModalSlides = gson.fromJson(modalSlideProductVar, new TypeToken<ArrayList<PreferredPoModalSlide>>() {}.getType());
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON, or an element that doesn't fit the slide list shape, is only
                    // logged; the list keeps its empty value and falls through to the default
                    // check.
                    e.printStackTrace();
                }
            }
        }

        // Covers both a null from Gson and an empty array.
        if (mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0) {
            final PreferredPoModalSlide preferredPoModalSlide = new PreferredPoModalSlide();
            preferredPoModalSlide.showDefaultImage = true;
            preferredPoModalSlide.line1 = mContext.getString(R.string.experience_the_benefits_of_membership);
            preferredPoModalSlide.line2 = mContext.getString(R.string.your_membership_includes_support);
            mPreferredPoModalSlides = new ArrayList<PreferredPoModalSlide>() {{
                add(preferredPoModalSlide);
            }};
        } else {
            // Sorts ascending by order, e.g. orders 3, 1, 2 become 1, 2, 3; the default path needs
            // no sort because it holds one slide.
            Collections.sort(mPreferredPoModalSlides, (slide1, slide2) -> Integer.compare(slide1.order, slide2.order));
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // At least 1 after construction, because the fallback guarantees a non-empty list.
        return mPreferredPoModalSlides.size();
    }
    
    @Nullable
    public PreferredPoModalSlide getModalAtPosition(int position) {
        // The empty guard never fires after construction; an out-of-range position still throws
        // from get.
        return mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0 ? null : mPreferredPoModalSlides.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ModalSlideHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public ModalSlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewItem = inflater.inflate(R.layout.preferred_po_modal_slide, parent, false);
        return new ModalSlideHolder(viewItem);
    }

    class ModalSlideHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView attachmentImage;
        TextView line1;
        TextView line2;

        ModalSlideHolder(@NonNull View itemView) {
            super(itemView);

            attachmentImage = itemView.findViewById(R.id.attachment_image);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
        }

        @Override
        public void bind() {
            // Reads the slide by the holder's current adapter position rather than by a bind
            // argument.
            final PreferredPoModalSlide preferredPoModalSlide = mPreferredPoModalSlides.get(getAdapterPosition());
            
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), preferredPoModalSlide.attachment_id);
            // Only image content types are loaded; otherwise a slide flagged showDefaultImage gets
            // the bundled drawable, and any other slide leaves the view as it was.
            if (attachmentAsset != null && MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                String attachmentUrl = attachmentAsset.getLargeImageUrl();
                if (!TextUtils.isEmpty(attachmentUrl)) {
                    final String imageUri = Utils.getImagePathWithUrlAsDefault(mContext, attachmentUrl);
                    // Picasso loads asynchronously into the view; an empty URL skips loading, but
                    // the content description below is still set.
                    Picasso.get().load(imageUri).into(attachmentImage);
                }
                
                attachmentImage.setContentDescription("Attachment Id: " + attachmentAsset.getId());
            } else if (preferredPoModalSlide.showDefaultImage) {
                attachmentImage.setImageResource(R.drawable.ic_mastery_preferred_upgrade);
                attachmentImage.setContentDescription("Default Image");
            }

            line1.setText(preferredPoModalSlide.line1);
            line2.setText(preferredPoModalSlide.line2);
        }
    }
}
