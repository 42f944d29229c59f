package com.qualadex.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests of learning modules, case studies, exhibits, the player, the 3D viewer and search
 * share: the sample user signed in on the stand-in server with its content synced, purchases the
 * sync does not store yet, the intents FragmentFactory builds, and waiting for loaders.
 */
public final class C2TestContent {

    private static final String[] CONTENT = {"AppAsset", "NavigationGroupAsset", "NavigationItemAsset", "PurchaseOrderTypeAsset", "PurchaseOrderAsset",
            "AttachmentAsset", "FlashcardAsset", "CategoryTypeAsset", "CategoryAsset", "MonographAsset", "TopicAsset", "AssetAssociation",
            "ProductAssociation", "GroupingAsset", "LearningModuleAsset", "ModuleSectionAsset"};

    private C2TestContent() {
    }

    /**
     * Signs the sample user in on the stand-in server and syncs the content.
     */
    public static UserAsset signInAndSync(Context context) throws InterruptedException {
        UserAsset credentials = new UserAsset();
        credentials.setEmail("demo@example.org");
        credentials.setPassword("secret1");
        AppServerRule.Outcome outcome = new AppServerRule.Outcome();
        UserUtils.startSession(context, credentials, outcome);
        AppServerRule.await(outcome);
        for (String asset : CONTENT) {
            assertTrue(asset, SyncContentAdapter.syncContent(context, new SyncHistoryItem(asset)));
        }
        return AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
    }

    /**
     * Gives the active user a receipt for the purchase order, which unlocks the ids through the
     * link table (e.g. purchase_orders_categories, category_id), as a purchase would.
     */
    public static void own(Context context, int purchaseOrderId, String linkTable, String linkColumn, int... ids) {
        ContentValues receipt = new ContentValues();
        receipt.put("purchase_order_id", purchaseOrderId);
        receipt.put("starts_at", 0);
        receipt.put("expires_at", 0);
        context.getContentResolver().insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, receipt);
        for (int id : ids) {
            ContentValues link = new ContentValues();
            link.put("purchase_order_id", purchaseOrderId);
            link.put(linkColumn, id);
            context.getContentResolver().insert(Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, linkTable), link);
        }
    }

    /**
     * @return the intent FragmentFactory starts a destination's activity with.
     */
    public static Intent intent(Context context, Class<?> activity, NavigationItemAsset item, ArrayList<? extends BaseAsset> assets) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, item);
        bundle.putParcelableArrayList(FragmentFactory.KEY_ASSETS, assets);
        return new Intent(context, activity).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle);
    }

    public static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    /**
     * Runs the main looper until the condition holds (loaders load on background threads).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
