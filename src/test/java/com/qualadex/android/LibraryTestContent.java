/*
 * Shared setup and lookups for tests of the library screens: signing in and pulling the user's
 * states, finding a library navigation item by destination, and waiting for a fragment to appear
 * in a screen's container.
 */
package com.qualadex.android;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

/**
 * What the account and reading tests share: the sample user signed in with its states, the items
 * of the "library" navigation group, and the fragment a screen shows.
 */
public final class LibraryTestContent {

    public static final String DEMO = "demo@example.org";

    private LibraryTestContent() {
    }

    /**
     * Signs the sample user in and downloads the user's states (its free receipt among them).
     */
    public static UserAsset signIn(Context context) throws InterruptedException {
        // Order matters: the active user must exist before loadUser reads it, and downloadStates
        // works on that loaded user.
        AppServerRule.signIn(context);
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        SyncUtils.downloadStates(context, user);
        return user;
    }

    /**
     * @return the item of the library navigation group that opens the destination.
     */
    public static NavigationItemAsset libraryItem(Context context, String destination) {
        // Looks the group up by the name "library" and walks its items with ownership applied; the
        // first whose destination matches is returned.
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context,
                AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "library").getId(), null)) {
            if (destination.equals(item.getNavigationDestination())) {
                return item;
            }
        }
        // An AssertionError fails the test like any assertion, with the destination in the
        // message.
        throw new AssertionError("No library item for " + destination);
    }

    /**
     * Waits for the screen's fragment of the class to be shown and returns it.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> fragmentClass) throws InterruptedException {
        // Waits for R.id.container to hold an instance of the class; any other fragment there
        // keeps the wait going until await's 30 s deadline.
        AppStart.await(() -> fragmentClass.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        // Looked up again after the wait, which ended on a check that found that class with
        // nothing run since.
        T fragment = fragmentClass.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertNotNull(fragment);
        return fragment;
    }
}
