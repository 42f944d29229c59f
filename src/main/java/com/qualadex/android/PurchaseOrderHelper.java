/*
 * Reads purchase data from the content provider through DatabaseContract URIs and returns it in a
 * Data holder. Each getPurchase...Data method makes a fresh Data and fills only the set of its
 * kind, leaving the others empty, so a caller must read the field that matches the method it
 * called. Owned ids come from one owned-ids URI per kind, read through a single column. The
 * category and attachment getters also walk the purchase orders AssetHelper loads to find what is
 * still for sale. Every call queries the provider anew; nothing is cached.
 */
package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tells what the active user's purchases unlock: the ids of the categories, and of the topics,
 * flashcards, mnemonics, monographs and attachments in them, that the user's active receipts give.
 */
public final class PurchaseOrderHelper {

    private PurchaseOrderHelper() {
    }

    /**
     * The ids the user's purchases unlock; each getter fills the set of its kind.
     */
    public static class Data {
        /**
         * Each set starts empty and a getter replaces or fills only its own, so an unused kind
         * reads as no ids rather than null.
         */
        public HashSet<Integer> purchasedCategoryIds = new HashSet<>();
        public HashSet<Integer> purchasedTopicIds = new HashSet<>();
        public HashSet<Integer> purchasedFlashcardIds = new HashSet<>();
        public HashSet<Integer> purchasedMnemonicIds = new HashSet<>();
        public HashSet<Integer> purchasedMonographIds = new HashSet<>();
        public HashSet<Integer> purchasedAttachmentsIds = new HashSet<>();
        public HashSet<Integer> purchasedLearningModuleIds = new HashSet<>();

        public HashSet<Integer> purchasedNavigationItemIds = new HashSet<>();
        /**
         * The categories that purchase orders sell and the user does not own.
         */
        public HashSet<Integer> availableCategoryIds = new HashSet<>();
        /**
         * The purchase orders offered to the user that the user does not hold and that hold
         * attachments (each with its attachment ids), by id.
         */
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList<>();
    }

    @NonNull
    public static Data getPurchaseCategoryData(@NonNull Context context) {
        Data data = new Data();
        // The kind string goes into the owned-ids URI, and the column names the one value read
        // from each row, here the join-table column holding the category id.
        data.purchasedCategoryIds = loadOwnedIds(context, "category", "purchase_orders_categories.category_id");
        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrders(context.getContentResolver())) {
            // A category sold by several orders is added only once. For example, owned {1, 2},
            // order A selling {2, 3} and order B selling {3, 4} give available {3, 4}.
            for (Integer id : loadIds(context, DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrder.getId())), "category_id")) {
                if (!data.purchasedCategoryIds.contains(id)) {
                    data.availableCategoryIds.add(id);
                }
            }
        }
        return data;
    }

    @NonNull
    public static Data getPurchaseTopicData(@NonNull Context context) {
        Data data = new Data();
        // Topics and flashcards both read the asset_id column of product_associations; only the
        // kind in the URI tells them apart.
        data.purchasedTopicIds = loadOwnedIds(context, "topic", "product_associations.asset_id");
        return data;
    }

    @NonNull
    public static Data getPurchaseFlashcardData(@NonNull Context context) {
        Data data = new Data();
        data.purchasedFlashcardIds = loadOwnedIds(context, "flashcard", "product_associations.asset_id");
        return data;
    }

    @NonNull
    public static Data getPurchaseMnemonicData(@NonNull Context context) {
        Data data = new Data();
        data.purchasedMnemonicIds = loadOwnedIds(context, "mnemonic", "categories_mnemonics.mnemonic_id");
        return data;
    }

    @NonNull
    public static Data getPurchaseMonographData(@NonNull Context context) {
        Data data = new Data();
        data.purchasedMonographIds = loadOwnedIds(context, "monograph", "monographs_categories.monograph_id");
        return data;
    }

    @NonNull
    public static Data getPurchaseAttachmentData(@NonNull Context context) {
        Data data = new Data();
        data.purchasedAttachmentsIds = loadOwnedIds(context, "attachment", "purchase_orders_attachments.attachment_id");
        HashSet<Integer> ownedOrderIds = new HashSet<>();
        // Ids of the orders the user holds, gathered first so that the loop below can skip them.
        for (PurchaseOrderAsset order : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), null, true, false, false, false, false)) {
            ownedOrderIds.add(order.getId());
        }
        for (PurchaseOrderAsset order : AssetHelper.loadPurchaseOrders(context.getContentResolver())) {
            if (ownedOrderIds.contains(order.getId())) {
                continue;
            }
            // Orders without any attachment are left out of availableOrderAssets entirely.
            HashSet<Integer> ids = loadIds(context, DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(order.getId())), "attachment_id");
            if (!ids.isEmpty()) {
                // The ids go onto the order as an int array in the set's iteration order, not the
                // provider's row order.
                order.setAttachmentIds(ArrayUtils.toPrimitive(ids.toArray(new Integer[0])));
                data.availableOrderAssets.add(order);
            }
        }
        return data;
    }

    @NonNull
    private static HashSet<Integer> loadOwnedIds(@NonNull Context context, @NonNull String kind, @NonNull String column) {
        return loadIds(context, DatabaseContract.PurchaseOrders.buildOwnedIdsUri(kind), column);
    }

    @NonNull
    private static HashSet<Integer> loadIds(@NonNull Context context, @NonNull Uri uri, @NonNull String column) {
        HashSet<Integer> ids = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return ids;
    }

    @NonNull
    public static Data getPurchaseLearningModuleData(@NonNull Context context) {
        Data data = new Data();
        // Learning modules and navigation items follow the same owned-ids pattern, each with its
        // own kind and join column.
        data.purchasedLearningModuleIds = loadOwnedIds(context, "learning_module", "purchase_orders_learning_modules.learning_module_id");
        return data;
    }

    /**
     * @return the navigation items the active user's active receipts unlock.
     */
    @NonNull
    public static Data getPurchaseNavigationItemData(@NonNull Context context) {
        Data data = new Data();
        // Only the owned set is filled; there is no for-sale counterpart for navigation items.
        data.purchasedNavigationItemIds = loadOwnedIds(context, "navigation_item", "purchase_orders_navigation_items.navigation_item_id");
        return data;
    }
}
