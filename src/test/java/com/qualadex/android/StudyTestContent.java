/*
 * Shared setup and lookup helpers for the Robolectric study tests. signInSyncAndOwn builds the
 * database state; item finds a navigation item by group and name; the row helpers lay a
 * RecyclerView out at a fixed size so its view holders exist before they are searched. The setup
 * must run before item is called or any list screen is built, since both read the synced database.
 * Both row lookups call layout themselves, and every failed lookup throws an AssertionError naming
 * what was missing.
 */
package com.qualadex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncContentAdapter;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * What the studying tests share: the sample user signed in with the study content synced and the
 * sample's categories owned (through the free purchase order, which the sync does not link to its
 * categories yet), the study navigation items, and the rows of their lists.
 */
public final class StudyTestContent {

    /**
     * Asset types synced one at a time after the base sync, in this order. Each name is wrapped in
     * a SyncHistoryItem, and a false result fails the setup with that name as the message.
     */
    private static final String[] CONTENT = {"AnswerAsset", "HotspotAsset", "ImageAsset", "MnemonicAsset", "DeckAsset", "CardAsset",
            "FlashcardStatusAsset", "CategoryStatusAsset"};

    private StudyTestContent() {
    }

    /**
     * Signs the sample user in, syncs the content and owns the sample's categories.
     */
    public static UserAsset signInSyncAndOwn(Context context) throws InterruptedException {
        // The host part: Android creates the providers of the manifest, Picasso's among them.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.qualadex.cfp.com.squareup.picasso");
        UserAsset user = SampleTestContent.signInAndSync(context);
        for (String asset : CONTENT) {
            assertTrue(asset, SyncContentAdapter.syncContent(context, new SyncHistoryItem(asset)));
        }
        // The statuses are read once per process; the synced ones are read again.
        FlashcardStatus.destroy();
        CategoryStatus.destroy();
        // Links purchase order 10 to each listed category id through the
        // purchase_orders_categories table. Adding an id here makes one more category owned in
        // every study test.
        SampleTestContent.own(context, 10, "purchase_orders_categories", "category_id", 1, 2, 40, 41, 42, 43, 44);
        return user;
    }

    /**
     * @return the navigation item of the sample's group with the name.
     */
    public static NavigationItemAsset item(Context context, int navigationGroupId, String name) {
        // Passes null as the third argument and returns the first item whose name equals the given
        // one exactly. A null name throws from equals instead of failing the assertion.
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupId, null)) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        throw new AssertionError("No item " + name);
    }

    /**
     * Lays the list out on a phone sized screen, so that its rows exist.
     */
    public static RecyclerView layout(RecyclerView recyclerView) {
        // Both specs are EXACTLY, so the list is sized 1080 by 4000 pixels whatever its own layout
        // params say. The tall height binds more rows than a 1920 screen would, so rows further
        // down can be found.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView;
    }

    /**
     * @return the row of the list at the adapter position.
     */
    public static View row(RecyclerView recyclerView, int position) {
        layout(recyclerView);
        // Only laid-out positions have a holder, so a position below the 4000 pixel height gives
        // null and fails the assertion with that position.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * @return the row of the list that shows the text (in a text view with the id).
     */
    public static View row(RecyclerView recyclerView, int textViewId, String text) {
        layout(recyclerView);
        // Only attached children are searched, so a row below the laid-out height is never found.
        // The match is by substring, and the first matching child wins.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView textView = recyclerView.getChildAt(i).findViewById(textViewId);
            // Children without a view of that id are skipped instead of failing.
            if (textView != null && textView.getText().toString().contains(text)) {
                return recyclerView.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    /**
     * @return the text the row shows in the text view with the id.
     */
    public static String text(View row, int textViewId) {
        // The cast is unchecked: a missing id gives a NullPointerException, and a view that is not
        // a TextView gives a ClassCastException.
        return ((TextView) row.findViewById(textViewId)).getText().toString();
    }
}
