/*
 * Filters the given items to those that are both Imagery and Parcelable and passes them in the
 * arguments. On view creation it casts them back and hands them to the base class's display code
 * through its fields.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.Imagery;

import java.util.ArrayList;

/**
 * Shows the images of a question's explanation (its images and image attachments): the first one
 * large, and a thumbnail of each to switch between them.
 */
public class ImagesDialogFragment extends BaseDialogFragment {

    /**
     * @param assetAssociables the images; those that are no images are left out.
     */
    public static ImagesDialogFragment newInstance(@NonNull ArrayList<AssetAssociable> assetAssociables) {
        ArrayList<Parcelable> images = new ArrayList<>();
        for (AssetAssociable assetAssociable : assetAssociables) {
            // The Bundle can only hold Parcelable items and the display needs Imagery, so an item
            // must be both to be kept.
            if (assetAssociable instanceof Imagery && assetAssociable instanceof Parcelable) {
                images.add((Parcelable) assetAssociable);
            }
        }
        ImagesDialogFragment fragment = new ImagesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_ASSETS, images);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout, content and main image fields of the base class are set before
        // displayContent, which is called last.
        mDialogLayout = inflater.inflate(R.layout.dialog_images, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);

        ArrayList<Imagery> images = new ArrayList<>();
        // Missing arguments give an empty list rather than an error.
        ArrayList<Parcelable> assets = getArguments() != null ? getArguments().getParcelableArrayList(KEY_ASSETS) : null;
        if (assets != null) {
            for (Parcelable asset : assets) {
                // The cast holds because newInstance stored only Imagery items under this key.
                images.add((Imagery) asset);
            }
        }
        Debug.v("images: %d", images.size());
        mImages = images;
        displayContent();
        return mDialogLayout;
    }
}
