/*
 * Builds, off the main thread, the list of rows an AttachmentsAdapter shows for one navigation
 * item. When the item has no extra ints, the attachments for its resource id are arranged as owned
 * ones first, then, for each purchase order, a header row followed by the unowned attachments that
 * order contains. Otherwise, every attachment returned for the listed categories becomes an owned
 * row. onStartLoading forces a load only while mList is still null, and loadInBackground assigns
 * mList.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentsAdapter.AttachmentHolder>> {

    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Assigned at the start of loadInBackground and filled there; once it is non-null,
     * onStartLoading no longer forces a load.
     */
    private ArrayList<AttachmentsAdapter.AttachmentHolder> mList;

    public AttachmentsListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Only the first start forces a load; later starts leave mList as built.
        if (mList == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<AttachmentsAdapter.AttachmentHolder> loadInBackground() {
        Debug.v();

        // Get context.
        Context context = getContext();

        // Initialize.
        mList = new ArrayList<>();
        // Start time for the timing logs; in the first branch it covers only the purchase data
        // load.
        long timestamp = System.currentTimeMillis();

        // Use `ExtraInts` if the NavigationItem has them.
        if (mNavigationItemAsset.getExtraInts() == null || mNavigationItemAsset.getExtraInts().length == 0) {

            // Load purchase receipts information.
            PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseAttachmentData(context);
            Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - timestamp);

            // Get selected category attachments list.
            long attachmentLoadingTimestamp = System.currentTimeMillis();
            ArrayList<AttachmentAsset> attachmentAssets = AssetHelper.loadAttachmentsForCategoryTypeId(context.getContentResolver(), mNavigationItemAsset.getResourceId());
            Debug.v("Attachments: %s", attachmentAssets);
            Debug.v("Loading attachment time: %dms", System.currentTimeMillis() - attachmentLoadingTimestamp);

            // Prepare lists of attachments which will be grouped by section.
            ArrayList<AttachmentsAdapter.AttachmentHolder> purchasedAttachmentHolders = new ArrayList<>();
            // Section i in sectionedAttachmentLists always corresponds to
            // data.availableOrderAssets at index i; the log adds one to count the purchased group.
            int sectionsCount = data.availableOrderAssets.size();
            Debug.v("sections: %d", sectionsCount + 1);
            ArrayList<ArrayList<AttachmentsAdapter.AttachmentHolder>> sectionedAttachmentLists = new ArrayList<>();
            for (int i = 0; i < sectionsCount; i++) {
                sectionedAttachmentLists.add(new ArrayList<AttachmentsAdapter.AttachmentHolder>());
            }

            // Iterate over Attachments and build lists.
            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                Debug.v("attachment: %s", attachmentAsset.getName());
                // We skip attachments with not supported media types.
                if (!MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                    continue;
                }
                // Purchase takes precedence: an attachment that is purchased and also listed in an
                // order goes only to the purchased group, so it never appears twice.
                if (data.purchasedAttachmentsIds.contains(attachmentAsset.getId())) {
                    AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                    attachmentHolder.attachmentAsset = attachmentAsset;
                    attachmentHolder.owned = true;
                    purchasedAttachmentHolders.add(attachmentHolder);
                    Debug.v("Attachment is purchased.");
                } else {
                    // The first order whose attachment ids contain this id wins, and the break
                    // stops later orders from adding it again. For example, an attachment listed
                    // in orders 0 and 2 lands only in section 0. An attachment that is neither
                    // purchased nor in any order gets no row at all.
                    for (int i = 0; i < sectionsCount; i++) {
                        PurchaseOrderAsset orderAsset = data.availableOrderAssets.get(i);
                        if (ArrayUtils.contains(orderAsset.getAttachmentIds(), attachmentAsset.getId())) {
                            AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                            attachmentHolder.attachmentAsset = attachmentAsset;
                            attachmentHolder.purchaseOrderAsset = orderAsset;
                            attachmentHolder.owned = false;
                            sectionedAttachmentLists.get(i).add(attachmentHolder);
                            Debug.v("Attachment belongs to %s", orderAsset.getName());
                            break;
                        }
                    }
                }
            }

            // Now let's build the final list of attachments.
            mList.addAll(purchasedAttachmentHolders);
            for (int i = 0; i < sectionsCount; i++) {
                ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentHolders = sectionedAttachmentLists.get(i);
                // A section with no attachments gets no header, so no empty header rows appear.
                if (attachmentHolders.size() <= 0) {
                    continue;
                }
                PurchaseOrderAsset orderAsset = data.availableOrderAssets.get(i);
                // A header row carries only the order, with attachmentAsset left unset, which is
                // what sets it apart from attachment rows. With owned A and B, C in order 0,
                // nothing in order 1 and D in order 2, the result is [A, B, header 0, C, header 2,
                // D].
                AttachmentsAdapter.AttachmentHolder sectionHolder = new AttachmentsAdapter.AttachmentHolder();
                sectionHolder.purchaseOrderAsset = orderAsset;
                mList.add(sectionHolder);
                mList.addAll(attachmentHolders);
            }
        } else {
            // Get attachments list of selected categories.
            ArrayList<AttachmentAsset> attachmentAssets = AssetHelper.loadSupportedAttachmentsForCategories(
                    context.getContentResolver(),
                    mNavigationItemAsset.getExtraInts()
            );
            // Build attachment holders.
            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                // This branch runs no media-type check and sets no purchase order; each returned
                // attachment is marked owned.
                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.attachmentAsset = attachmentAsset;
                attachmentHolder.owned = true;
                mList.add(attachmentHolder);
            }
            Debug.v("Loading attachments time: %dms", System.currentTimeMillis() - timestamp);
        }

        // Returns the same list object held in mList.
        return mList;
    }
}
