/*
 * Helpers that put the app into the states the sample-content tests need, and read back what it
 * did. Setup goes through the app itself: sign-in, per-asset content syncs in a fixed order, and
 * rows inserted through the content provider. Navigation uses the intent shape FragmentFactory
 * builds and real clicks on views found by their text. Starting from a shortcut mirrors
 * AppStart.launch but resolves the activity from the shortcut's intent. The offline and event
 * helpers act on the connectivity shadow and on the analytics library's recorded tags.
 */
package com.qualadex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of the sample content share: the sample user signed in on the stand-in server with
 * its content synced, purchases the sync does not store yet, the intents FragmentFactory builds,
 * tapping a screen's item, the launcher shortcuts, the events tracked and going offline.
 */
public final class SampleTestContent {

    /**
     * Each name is synced by its own call in array order, and every call must report success.
     */
    private static final String[] CONTENT = {"AppAsset", "NavigationGroupAsset", "NavigationItemAsset", "PurchaseOrderTypeAsset", "PurchaseOrderAsset",
            "AttachmentAsset", "FlashcardAsset", "CategoryTypeAsset", "CategoryAsset", "MonographAsset", "TopicAsset", "AssetAssociation",
            "ProductAssociation", "GroupingAsset", "LearningModuleAsset", "ModuleSectionAsset"};

    private SampleTestContent() {
    }

    /**
     * Signs the sample user in on the stand-in server and syncs the content.
     */
    public static UserAsset signInAndSync(Context context) throws InterruptedException {
        AppServerRule.signIn(context);
        for (String asset : CONTENT) {
            // The asset name is the assertion message, so the kind that failed to sync is named in
            // the report.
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
        // Inserted through the content resolver, as the app's own data is, rather than written to
        // the database directly.
        context.getContentResolver().insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, receipt);
        // One link row per id: own(ctx, 5, "purchase_orders_categories", "category_id", 3, 4)
        // inserts the two rows (5, 3) and (5, 4) at that table's URI.
        for (int id : ids) {
            ContentValues link = new ContentValues();
            link.put("purchase_order_id", purchaseOrderId);
            link.put(linkColumn, id);
            // The table name is appended to the provider's base URI, so the provider has to route
            // that path.
            context.getContentResolver().insert(Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, linkTable), link);
        }
    }

    /**
     * @return the intent FragmentFactory starts a destination's activity with.
     */
    public static Intent intent(Context context, Class<?> activity, NavigationItemAsset item, ArrayList<? extends BaseAsset> assets) {
        // Item and asset list travel in one bundle under KEY_INTENT_EXTRA, the shape screens
        // started by FragmentFactory read; assets may be null.
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, item);
        bundle.putParcelableArrayList(FragmentFactory.KEY_ASSETS, assets);
        return new Intent(context, activity).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle);
    }

    /**
     * Only destination and resource id are set; every other field keeps NavigationItemAsset's
     * defaults.
     */
    public static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    /**
     * Starts the app from the launcher for the sample user, signed in with the content synced, and
     * lets the start run (it brings the user's states: the free order's receipt).
     *
     * @return the home screen.
     */
    public static Activity startSignedIn(AppStart start, Context context) throws Exception {
        // Content is synced before launch, so the start finds it on its first load.
        signInAndSync(context);
        return start.launch();
    }

    /**
     * Taps the item of the screen that shows the text (e.g. a home section's row) and delivers the
     * screen it starts.
     */
    public static Activity tap(Activity activity, String text) throws Exception {
        // Searches the whole window for the first visible view with a click listener whose first
        // non-empty text equals the text exactly.
        View item = clickableWithText(activity.getWindow().getDecorView(), text);
        if (item == null) {
            // The message lists the screen's texts, to show what could have been tapped.
            throw new AssertionError("Nothing to tap shows " + text + ": " + AppStart.texts(activity));
        }
        item.performClick();
        // Settling first lets a start that comes from posted or background work be recorded.
        AppStart.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("Tapping " + text + " started no screen");
        }
        return AppStart.deliver(next);
    }

    private static View clickableWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view counts only with its own click listener; its text is its first descendant's
        // non-empty text, so a row whose first label matches is returned rather than the label.
        if (view.hasOnClickListeners() && text.equals(firstText(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            // A TextView answers with its own text, even an empty one; inside a group, empty texts
            // are skipped and the next child is tried.
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * @return the names of the events the app tracked since the analytics services started (the
     * app's start), in order, as the Localytics stand-in got them.
     */
    public static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // The events go out on the analytics thread.
        try {
            // Waits on an empty task queued behind the pending ones, so events queued before the
            // call have gone out when the tags are read, provided the executor runs tasks in
            // submission order.
            Analytics.getInstance().getExecutor().submit(() -> {
            }).get();
        } catch (Exception e) {
            // Any failure of the wait, interruption included, fails the test.
            throw new AssertionError(e);
        }
        for (Localytics.Tag tag : Localytics.getTags()) {
            // Only tagEvent calls are events; the first argument of each is its name.
            if ("tagEvent".equals(tag.method)) {
                names.add((String) tag.args.get(0));
            }
        }
        return names;
    }

    /**
     * Takes the device offline (no active network).
     */
    public static void offline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network info and the network list are cleared, so checks through either
        // path see no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        shadowOf(connectivityManager).clearAllNetworks();
    }

    /**
     * Starts the app from its launcher shortcut with the label (the shortcuts the content sync
     * made), as the launcher does: the activity that takes the shortcut's intent, run until it
     * starts home, which opens the shortcut's item.
     *
     * @return the screen home opened for the item.
     */
    public static Activity startFromShortcut(Context context, String label) throws Exception {
        Intent intent = null;
        // If several dynamic shortcuts share the label, the last one listed wins.
        for (ShortcutInfo shortcut : context.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (label.contentEquals(shortcut.getShortLabel())) {
                // A copy of the shortcut's intent, limited to this app's package so that
                // resolution finds only its activities.
                intent = new Intent(shortcut.getIntent()).setPackage(context.getPackageName());
            }
        }
        if (intent == null) {
            throw new AssertionError("No launcher shortcut " + label);
        }
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            throw new AssertionError("No activity takes the shortcut " + intent);
        }
        // The resolved class is written into the intent, making it explicit as the launcher
        // delivers it.
        intent.setClassName(context, resolved.activityInfo.name);
        // Starts asked for before this launch are not this launch's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            Thread.yield();
        }
        // Same launch path as AppStart.launch, but with the shortcut's intent, so the first
        // activity sees what the shortcut carries.
        Activity splash = Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        Intent next = AppStart.waitForStartedActivity(splash, 60000);
        // One sync pass before home; unlike launch, no second pass or settle follows delivery.
        HostSync.runRequestedContentSync(context);
        Activity home = AppStart.deliver(next);
        // Home must start the item's screen during its setup; nothing is settled before this read.
        Intent opened = shadowOf(home).getNextStartedActivity();
        if (opened == null) {
            throw new AssertionError("Home opened nothing for the shortcut");
        }
        return AppStart.deliver(opened);
    }
}
