package com.qualadex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;

import org.robolectric.Robolectric;

/**
 * What the account and reading tests share: the sample content synced from the stand-in server
 * (as the start does), the sample user signed in with its states, the items of the "library"
 * navigation group, and opening one as the app does (FragmentFactory from the library screen).
 */
public final class C1TestContent {

    public static final String DEMO = "demo@example.org";

    private static final String[] CONTENT = {"AppAsset", "ThemeAsset", "NavigationGroupAsset", "NavigationItemAsset", "PurchaseOrderTypeAsset",
            "PurchaseOrderAsset", "AttachmentAsset", "CategoryTypeAsset", "CategoryAsset", "MonographAsset", "TopicAsset", "AnnotationAsset",
            "WebPageAsset", "AssetAssociation", "ProductAssociation"};

    private C1TestContent() {
    }

    public static void syncContent(Context context) {
        for (String asset : CONTENT) {
            assertTrue(asset, SyncContentAdapter.syncContent(context, new SyncHistoryItem(asset)));
        }
    }

    /**
     * Signs the sample user in and downloads the user's states (its free receipt among them).
     */
    public static UserAsset signIn(Context context) throws InterruptedException {
        UserAsset credentials = new UserAsset();
        credentials.setEmail(DEMO);
        credentials.setPassword("secret1");
        AppServerRule.Outcome outcome = new AppServerRule.Outcome();
        UserUtils.startSession(context, credentials, outcome);
        assertTrue(AppServerRule.await(outcome).success);
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        SyncUtils.downloadStates(context, user);
        return user;
    }

    /**
     * @return the item of the library navigation group that opens the destination.
     */
    public static NavigationItemAsset libraryItem(Context context, String destination) {
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context,
                AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "library").getId(), null)) {
            if (destination.equals(item.getNavigationDestination())) {
                return item;
            }
        }
        throw new AssertionError("No library item for " + destination);
    }

    /**
     * Opens the library screen (the home group's "Library" item) and, from it, the item as
     * FragmentFactory does: the activity it starts, or the library activity when it shows the item
     * in place.
     */
    public static FragmentActivity open(Context context, NavigationItemAsset item) throws InterruptedException {
        NavigationItemAsset library = new NavigationItemAsset();
        library.setNavigationDestination("navigation_group");
        library.setResourceId(AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "library").getId());
        FragmentActivity host = Robolectric.buildActivity(ViewActivity.class, C2TestContent.intent(context, ViewActivity.class, library, null)).setup().get();
        FragmentFactory.setFragment(host, item);
        Intent started = shadowOf(host).getNextStartedActivity();
        FragmentActivity activity = host;
        if (started != null) {
            activity = (FragmentActivity) Robolectric.buildActivity(classOf(started), started).setup().get();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the screen's fragment of the class to be shown and returns it.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> fragmentClass) throws InterruptedException {
        C2TestContent.await(() -> fragmentClass.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        T fragment = fragmentClass.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertNotNull(fragment);
        return fragment;
    }
}
