package com.qualadex.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Imagery;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Abstract base class for Fragment dialogs that have content and images.
 * A view, containing the content and image views needs to be inflated in the subclass and assigned to mDialogLayout.
 * After assigning mDialogLayout these views should be initialized:
 * - BaseDialogFragment.mContentView
 * - BaseDialogFragment.mMainImage
 * The content view should have mContent assigned.
 * The images should be set with mImages. They will be displayed automatically.
 *
 */
public abstract class BaseDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    // bundle keys
    protected final static String KEY_ASSETS = "key_assets";

    /**
     * The inflated dialog view that holds the content, image and thumbnail views.
     */
    protected View mDialogLayout;

    // Content
    protected String mContent;
    /**
     * Receives mContent through setContent in displayContent; it must be assigned before
     * displayContent runs or that call throws.
     */
    protected ContentSmartView mContentView;

    // images
    protected ImageView mMainImage;
    /**
     * Element 0 is loaded as the main image; thumbnails are built only when the list holds two or
     * more images.
     */
    protected ArrayList<? extends Imagery> mImages;

    @Override
    public void onClick(View v) {
        // Close button
        if (v.getId() == R.id.btn_close) {
            // Allowing state loss lets the close button work even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-applied on every start, so a dialog stays cancelable by back press or outside touch
        // even if cancelability was changed earlier.
        setCancelable(true);

        // fix for transparent background
        Window window = getDialog().getWindow();
        if (window != null) {
            // The dialog window keeps its own background unless this is cleared, so the inflated
            // layout would sit on an opaque frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Displays the content in content view, load images
     */
    protected void displayContent() {

        // An empty or null content leaves the content view as inflated rather than clearing it.
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setContent(null, mContent);
        }

        // load images if we have
        if (mImages != null && !mImages.isEmpty()) {
            loadMainImage(mImages.get(0));
            // A single image needs no thumbnail strip, since tapping it would only reload the main
            // image.
            if (mImages.size() > 1) {
                setThumbnails();
            }
        }
    }

    /**
     * Loads image into main image view
     *
     */
    private void loadMainImage(final Imagery imageAsset) {

        // A null asset or empty URL shows the missing-image marker instead of starting a load.
        if (imageAsset != null && !TextUtils.isEmpty(imageAsset.getUrl())) {

            String url;

            // Storage assets are resolved to a local path, which falls back to the URL itself;
            // other assets load straight from the URL.
            if (imageAsset.isLoadFromStorage()) {
                url = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
            } else {
                url = imageAsset.getUrl();
            }

            Picasso.get()
                .load(url)
                .into(mMainImage, new Callback() {

                    @Override
                    public void onError(Exception e) {
                        Debug.v();
                        // The missing-image marker is only ever made visible; a later successful
                        // load does not hide it again.
                        displayImageDownloadError();
                    }

                    @Override
                    public void onSuccess() {
                        Debug.v("Image loaded: %s", imageAsset.getUrl());
                        // The URL is used as the content description, set only after the image has
                        // loaded.
                        mMainImage.setContentDescription(imageAsset.getUrl());
                    }
                });

        } else {
            displayImageDownloadError();
        }
    }

    /**
     * Displays the download error for an image
     */
    protected void displayImageDownloadError() {
        Debug.v("Displaying download error");
        // Needs a view with id missing_image inside mDialogLayout, or findViewById returns null
        // and this throws.
        mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.VISIBLE);
    }

    /**
     * Sets thumbnails and their listeners
     */
    private void setThumbnails() {
        LinearLayout thumbnailGroup = mDialogLayout.findViewById(R.id.thumbnails_parent);
        // Clearing first keeps thumbnails from piling up if this runs more than once on the same
        // layout.
        thumbnailGroup.removeAllViews();

        int thumbnailPadding = getResources().getDimensionPixelSize(R.dimen.dialog_thumbnail_padding);
        LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all thumbnails, so every thumbnail gets the same margin
        // on all four sides.
        thumbnailParams.setMargins(thumbnailPadding, thumbnailPadding, thumbnailPadding, thumbnailPadding);

        // The first image gets a thumbnail too, so users can return to it after viewing another.
        for (final Imagery image : mImages) {

            ImageView thumbnail = new ImageView(mContext);
            // Each thumbnail reloads its own image into the main view; one with an empty URL shows
            // the missing-image marker when tapped.
            thumbnail.setOnClickListener(v -> loadMainImage(image));
            thumbnailGroup.addView(thumbnail, thumbnailParams);

            if (!TextUtils.isEmpty(image.getUrl())) {

                // Unlike the main image, thumbnails always go through the storage lookup, whatever
                // isLoadFromStorage returns.
                String url = Utils.getImagePathWithUrlAsDefault(mContext, image.getUrl());

                Picasso.get()
                    .load(url)
                    .into(thumbnail, new Callback() {

                        @Override
                        public void onSuccess() {
                            Debug.v("Thumbnail loaded: %s", image.getUrl());
                            thumbnail.setContentDescription(image.getUrl());
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed thumbnail is left blank
                        }
                    });
            }
        }
    }
}
