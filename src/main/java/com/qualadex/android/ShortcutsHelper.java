/*
 * Rebuilds the launcher's dynamic app shortcuts from the navigation items in the group named
 * shortcuts. Each item becomes a shortcut keyed by its id and labeled with its name, ranked by its
 * order, given an icon when a matching drawable exists, and launching an intent with ACTION and
 * the item's deep link.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {

    /**
     * Action carried by every shortcut intent built here.
     */
    public static final String ACTION = "com.qualadex.cfp.shortcuts";

    public static void updateShortcuts(@NonNull Context context) {
        Debug.v();

        // ShortcutManager exists only from API 25, so older devices skip the update entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "shortcuts");
                if (navigationGroupAsset != null) {
                    List<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), navigationGroupAsset.getId(), null);
                    for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                        Debug.v("Creating shortcut for navigation item: %s", navigationItemAsset);
                        ShortcutInfo.Builder shortcutBuilder = new ShortcutInfo.Builder(context, String.valueOf(navigationItemAsset.getId()));
                        shortcutBuilder.setShortLabel(navigationItemAsset.getName());
                        // Rank is set only for a positive order; items with order 0 or less keep
                        // the builder's default rank.
                        if (navigationItemAsset.getOrder() > 0) {
                            shortcutBuilder.setRank(navigationItemAsset.getOrder());
                        }

                        // Build the shortcut icon.
                        int navigationIconId = navigationItemAsset.getNavigationIconId();
                        if (navigationIconId != 0) {
                            // The icon is looked up by the drawable name nav_icon_ plus the icon
                            // id; a zero id or a missing drawable leaves the shortcut without an
                            // icon.
                            int iconResourceId = Utils.getResourceDrawableFromString(context, "nav_icon_" + navigationIconId);
                            if (iconResourceId != 0) {
                                shortcutBuilder.setIcon(Icon.createWithResource(context, iconResourceId));
                            }
                        }

                        // Build the intent with deeplink to eventually launch.
                        shortcutBuilder.setIntent(new Intent(ACTION, Utils.createDeeplinkUri(navigationItemAsset)));

                        shortcuts.add(shortcutBuilder.build());
                    }
                }
                // setDynamicShortcuts replaces the whole set, so when the group is missing or has
                // no items the empty list clears any existing dynamic shortcuts.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

}
