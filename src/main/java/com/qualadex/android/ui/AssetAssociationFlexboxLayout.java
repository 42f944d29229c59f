/*
 * Builds a row of clickable views from a list of asset associations. It keeps only the entries
 * whose A-context matches the requested type, orders them by association order and inflates one
 * child view per entry. Humankit attachments get a preview card with a thumbnail. When the
 * attachment id is not among the purchased ids, that card also gets a lock overlay whose button
 * opens the upgrade screen. Every other association gets a plain button. A click opens the
 * association first and then notifies the optional listener, and the layout hides itself when no
 * child was added.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    /**
     * Called after the view's own open action has run, with the association that was tapped.
     */
    public interface AssetAssociableClickedListener {
        void onAssetAssociableClicked(AssetAssociable assetAssociable);
    }

    public AssetAssociationFlexboxLayout(Context context) {
        super(context);

        Debug.v();
    }

    /**
     * Each call starts by removing the existing children, so calling it again with new data
     * replaces the row instead of appending to it.
     */
    public void setAssociations(@NonNull ArrayList<AssetAssociable> assetAssociations, @NonNull String assetAssociationType, @Nullable AssetAssociableClickedListener listener) {
        Debug.v();

        // Clear any previously added association views.
        removeAllViews();

        ArrayList<AssetAssociable> myAssociations = new ArrayList<>();
        for (AssetAssociable assetAssociable : assetAssociations) {
            // The match ignores case, so the type "video" matches the context "VIDEO". A null
            // context makes equalsIgnoreCase return false, so that entry is skipped.
            if (assetAssociationType.equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext())) {
                myAssociations.add(assetAssociable);
            }
        }

        // Sorts in ascending order. Collections.sort is stable, so entries with equal order keep
        // their input order, and Integer.compare avoids the overflow that subtracting two orders
        // could cause.
        Collections.sort(myAssociations, (assetAssociable, anotherAssetAssociable) -> Integer.compare(assetAssociable.getAssetAssociationOrder(), anotherAssetAssociable.getAssetAssociationOrder()));

        for (AssetAssociable assetAssociable : myAssociations) {
            Debug.v("assetAssociable: %s", assetAssociable);

            // Both conditions must hold: an AttachmentAsset whose content type is a Humankit media
            // type. Any other association goes to the plain button branch.
            boolean isHumankitAttachment = assetAssociable instanceof AttachmentAsset && MediaHelper.isMediaTypeHumankit(((AttachmentAsset) assetAssociable).getContentContentType());
            if (isHumankitAttachment) {
                AttachmentAsset humankitAttachment = (AttachmentAsset) assetAssociable;
                Debug.v("humankitAttachment: %s", assetAssociable);

                // When Humankit is unavailable, the entry adds no view at all. A list made only of
                // Humankit attachments can therefore leave the layout empty and hidden.
                if (HKHelper.getInstance().isHumankitAvailable(getContext())) {
                    // Inflating with attachToRoot false applies the layout params from the parent
                    // without attaching the view. The view is only added once its setup is
                    // complete.
                    View assetAssociationView = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_humankit, this, false);

                    View imagePreviewHolder = assetAssociationView.findViewById(R.id.image_preview_holder);
                    imagePreviewHolder.setVisibility(View.VISIBLE);
                    imagePreviewHolder.setOnClickListener(v -> {
                        MediaHelper.startMediaAttachments(getContext(), (AttachmentAsset) assetAssociable, null);

                        if (listener != null) {
                            listener.onAssetAssociableClicked(assetAssociable);
                        }
                    });

                    TextView buttonInteract = imagePreviewHolder.findViewById(R.id.button_interact);
                    buttonInteract.setText(assetAssociable.getAssetAssociationButtonText());

                    String thumbnailUrl = humankitAttachment.getContentMetaAsHumankit().getContentThumbnailUrl();

                    ImageView imageView = imagePreviewHolder.findViewById(R.id.image);
                    // The local drawable is set first, so the card shows it when the URL is empty
                    // and while Picasso is still loading.
                    imageView.setImageResource(R.drawable.media_humankit_thumb);

                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        Picasso.get()
                            .load(thumbnailUrl)
                            .placeholder(R.drawable.media_humankit_thumb)
                            .into(imageView);
                    }

                    // Setup any lock state for the Humankit.
                    boolean hasExplicitAccess = PurchaseOrderHelper.getPurchaseAttachmentData(getContext()).purchasedAttachmentsIds.contains(humankitAttachment.getId());
                    // Access depends only on this attachment's id being in the purchased set.
                    // Without that explicit purchase, the card is always locked.
                    boolean isLocked = !hasExplicitAccess;
                    Debug.v("locked: %b", isLocked);

                    if (isLocked) {
                        // Make visible and init the locked overlay.
                        View lockOverlay = assetAssociationView.findViewById(R.id.humankit_overlay_lock);
                        lockOverlay.setVisibility(View.VISIBLE);

                        TextView title = lockOverlay.findViewById(R.id.card_overlay_lock_title);
                        title.setText(R.string.model_locked);

                        TextView message = lockOverlay.findViewById(R.id.card_overlay_lock_message);
                        message.setText(R.string.access_models_when_you_purchase_subscription_access);

                        Button button = lockOverlay.findViewById(R.id.card_overlay_lock_button);
                        Context context = getContext();
                        int trialPeriod = App.getInstance(context).getSubscriptionTrialPeriod();
                        // A positive trial period picks the trial label and anything else picks
                        // the subscribe label. For example, 7 gives start_trial_now and 0 gives
                        // subscribe_now.
                        button.setText(trialPeriod > 0 ? R.string.start_trial_now : R.string.subscribe_now);
                        // The upgrade screen receives the locked-Humankit source string and the
                        // asset id converted to a string.
                        button.setOnClickListener(v -> FragmentFactory.showUpgradeScreen(
                            getContext(),
                            getContext().getString(R.string.property_upgrade_screen_source_locked_humankit),
                            String.valueOf(assetAssociable.getAssetId())
                        ));
                        button.setContentDescription(getContext().getString(R.string.property_upgrade_screen_source_locked_humankit)); // A11Y
                    }

                    addView(assetAssociationView);
                }
            }
            else {
                View assetAssociationView = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_button, this, false);
                Button assetButton = assetAssociationView.findViewById(R.id.button);
                assetButton.setText(assetAssociable.getAssetAssociationButtonText());
                assetButton.setOnClickListener(v -> {
                    Utils.openAssetAssociation(getContext(), assetAssociable);

                    if (listener != null) {
                        listener.onAssetAssociableClicked(assetAssociable);
                    }
                });
                addView(assetAssociationView);
            }
        }

        // Visibility follows the number of children actually added, not the size of the input
        // list, because filtered-out entries and skipped Humankit entries add nothing.
        if (getChildCount() == 0) {
            setVisibility(View.GONE);
        }
        else {
            setVisibility(View.VISIBLE);
        }
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Debug.v();
    }
}
