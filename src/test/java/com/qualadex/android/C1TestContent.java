package com.qualadex.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

/**
 * What the account and reading tests share: the sample user signed in with its states, the items
 * of the "library" navigation group, and opening one from the screen the app's start settled on as
 * the app does (FragmentFactory).
 */
public final class C1TestContent {

    public static final String DEMO = "demo@example.org";

    private C1TestContent() {
    }

    /**
     * Signs the sample user in and downloads the user's states (its free receipt among them).
     */
    public static UserAsset signIn(Context context) throws InterruptedException {
        AppServerRule.signIn(context);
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
     * Opens the item from the screen the start settled on (home), as the app's navigation does
     * (FragmentFactory): the activity it starts, or home when it shows the item in place.
     */
    public static FragmentActivity open(Activity home, NavigationItemAsset item) throws Exception {
        // Starts asked for before this one are not this navigation's.
        while (shadowOf(home).getNextStartedActivity() != null) {
            Thread.yield();
        }
        FragmentFactory.setFragment(home, item);
        Intent started = shadowOf(home).getNextStartedActivity();
        return (FragmentActivity) (started != null ? AppStart.deliver(started) : home);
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
