package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Helper class that defines constants and methods related to the current user.
 */
public class UserHelper {

    /**
     * Maximum number of recent searches to store.
     */
    private static final int RECENT_SEARCHES_COUNT = 10;

    /**
     * Shared preference token for storing the currently active user.
     */
    public static final String ACTIVE_USER = "prefs_active_user";

    /**
     * Shared preference token for determining if we've asked the user for significant dates.
     */
    private static final String PREFS_ASKED_FOR_IMPORTANT_DATES = "prefs_asked_for_important_dates_";

    /**
     * Shared preference token for determining if we should show user a trial mode started notification.
     */
    public static final String PREFS_SHOW_TRIAL_STARTED_NOTIFICATION = "prefs_show_trial_mode_started_notification";

    /**
     * Shared preference token for determining if we should show user a trial mode expired notification.
     */
    public static final String PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION = "prefs_show_trial_mode_expired_notification";

    /**
     * Shared preference token for storing the recently searched for content.
     */
    private static final String PREFS_RECENT_SEARCHES = "prefs_recent_searches_";

    /**
     * Shared preference token the determines if the user viewed the upgrade screen potential time limit popup.
     */
    private static final String PREFS_UPGRADE_POPUP_VIEWED_ = "prefs_upgrade_popup_viewed_";

    /**
     * Adds a saved search in shared preferences.
     *
     * @param context     from which to get the shared preferences.
     * @param recentSearch to be added to shared preferences.
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch recentSearch) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (defaultSharedPreferences != null) {
            // Ownership is not checked here, so this load stays cheap. The owned flags are saved
            // exactly as they were last deserialized.
            ArrayList<SavedSearch> existingSearches = getRecentSearches(context, false);

            // Add the a new search to the front if it isn't already in the list
            if (!existingSearches.contains(recentSearch)) {
                // If we reached the max size, shrink the list
                if (existingSearches.size() == RECENT_SEARCHES_COUNT) {
                    // At RECENT_SEARCHES_COUNT entries, the oldest one (the last index) is dropped
                    // before the new one is put at the front. This keeps the list at 10 entries at
                    // most.
                    existingSearches.remove(RECENT_SEARCHES_COUNT - 1);
                }

                // Add the search
                existingSearches.add(0, recentSearch);
            }

            // Store in shared preferences
            Gson gson = new Gson();
            // A search that is already present is not moved to the front. Its position, and the
            // order of the list, stay as they were.
            String json = gson.toJson(existingSearches);
            // The key is scoped to the active user, so each user keeps a separate list. If no user
            // is active, the list is stored under user 0.
            defaultSharedPreferences.edit().putString(PREFS_RECENT_SEARCHES + getActiveUser(context), json).apply();
        }
    }

    /**
     * Checks if the trial started dialog should be shown and displays it if so.
     *
     * @param context          to use.
     * @param activeRootNavigationItem currently unused.
     * @param upgradeStatus    to utilize.
     */
    public static void checkForTrialStartedDialog(@NonNull Context context, @NonNull NavigationItemAsset activeRootNavigationItem, @NonNull UpgradeStatus upgradeStatus) {
        Debug.v();

        // Check for trial started notification
        if (upgradeStatus.status == UpgradeStatus.Status.TRIAL_ACTIVE && upgradeStatus.highestTrialActivePurchaseOrder != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if (sharedPreferences != null) {
                // The flag is keyed by platform receipt. Each distinct trial purchase shows the
                // dialog once, independent of the active user.
                String preference = PREFS_SHOW_TRIAL_STARTED_NOTIFICATION + upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getPlatformReceipt();

                if (sharedPreferences.getBoolean(preference, true)) {
                    Debug.v("Showing notification message.");
                    // The flag is cleared before the dialog is built. A failure while showing it
                    // will therefore not cause it to be shown again.
                    sharedPreferences.edit().putBoolean(preference, false).apply();

                    int defaultTrialDuration = com.qualadex.android.model.App.getInstance(context).getDefaultTrialDuration();

                    CustomDialogFragment dialog = new CustomDialogFragment.Builder(context)
                            .setIcon(R.drawable.ic_dialog_unlocked)
                            .setTitle(context.getString(R.string.trial_dialog_line_1, (upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName().equals("Subscription") ? "" : upgradeStatus.highestTrialActivePurchaseOrder.getName() + " ")))
                            .setSubTitle(context.getString(R.string.trial_dialog_line_2, defaultTrialDuration, defaultTrialDuration == 1 ? "" : "s"))
                            .setPositiveButton(R.string.trial_dialog_line_3, null)
                            .create();

                    // The context must be a FragmentActivity, or this cast throws
                    // ClassCastException.
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Clears the current user's recent searches.
     *
     * @param context to use.
     */
    public static void clearRecentSearches(@NonNull Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences != null) {
            // Only the active user's entry is removed. Lists saved for other users stay in place.
            defaultSharedPreferences.edit().remove(PREFS_RECENT_SEARCHES + getActiveUser(context)).apply();
        }
    }

    /**
     * Creates, inserts, and returns a user created quiz.
     *
     * @param context            to use.
     * @param quizName           of the user created quiz.
     * @param flashcardIds       in the user created quiz.
     * @param reviewAfterFinish indicates whether to show the reviewing screen after completing the quiz [or to show results if not].
     * @return the created quiz.
     */
    @NonNull
    public static UserQuizAsset createUserQuiz(@NonNull Context context, @NonNull String quizName, @NonNull int[] flashcardIds, boolean reviewAfterFinish) {
        Debug.v();

        // Create and populate the user quiz
        UserQuizAsset userQuizAsset = new UserQuizAsset();
        int id = createUserQuizId(context);

        // The id must be assigned before saveState, because the stored row is keyed by it.
        userQuizAsset.setId(id);
        // The category id is set to the same value as the quiz id. Code that looks up the quiz by
        // category relies on the two matching.
        userQuizAsset.setCategoryId(id);
        userQuizAsset.setQuizName(quizName);
        userQuizAsset.setFlashcardIds(flashcardIds);
        userQuizAsset.setReviewAfterFinish(reviewAfterFinish);

        // Insert the user created quiz into the database
        AssetHelper.saveState(context, userQuizAsset);

        return userQuizAsset;
    }

    /**
     * Creates a new user quiz id one less than the current minimum id in the database. Defaults to
     * Integer.MAX_VALUE when there is no minimum id.
     *
     * @param context to use.
     * @return the User created quiz id.
     */
    public static int createUserQuizId(@NonNull Context context) {
        // Ids count down from Integer.MAX_VALUE, so user created quizzes take the top of the int
        // range. For example, if the smallest stored id is 2147483640, the new id is 2147483639.
        Debug.v();

        int id = Integer.MAX_VALUE;

        // Query for the minimum user created quiz id in the database
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserQuiz.buildUserQuizzesAllUri(), new String[]{"MIN(_id)"}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // MIN over an empty table yields SQL NULL, which getInt reads as 0. That is why 0
                // is taken to mean "no quizzes yet" below.
                int minId = cursor.getInt(0);

                // Use an id one less than the minimum, otherwise keep the default
                if (minId != 0) {
                    id = minId - 1;
                }
            }

            // The cursor is closed whether or not a row was read. If the query returns null, the
            // default id is used.
            cursor.close();
        }

        Debug.v("id: %d", id);

        return id;
    }

    /**
     * Marks a user quiz as deleted.
     *
     * @param context    to use.
     * @param userQuizId to be deleted.
     */
    public static void deleteUserQuiz(@NonNull Context context, int userQuizId) {
        Debug.v("id: %d", userQuizId);

        // Update the user quiz to be deleted so that its id cannot be used the next time one is created
        ContentValues contentValues = new ContentValues();
        // The row is only flagged, not removed. It therefore still counts toward MIN(_id) in
        // createUserQuizId, and its id is never handed out again.
        contentValues.put("deleted", "1");

        // Update the database
        context.getContentResolver().update(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizId)), contentValues, null, null);
    }

    /**
     * Returns the currently active user.
     */
    public static int getActiveUser(Context context) {
        int activeUser = 0;
        if (context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if (sharedPreferences != null) {
                // Returns 0 when there is no context, no preferences, or no stored user. Callers
                // that build per-user keys then use user 0.
                activeUser = sharedPreferences.getInt(ACTIVE_USER, 0);
            }
        }
        return activeUser;
    }

    /**
     * Utility method used for debugging local data on a certain user.
     *
     * @param context   to use.
     * @param userAsset whose owned purchase orders are listed.
     * @return the owned purchase orders as a comma separated list of shortened names and ids.
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset userAsset) {
        StringBuilder ownedPackagesStringBuilder = new StringBuilder();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), userAsset, null, false, false, false, false, false);
        Debug.v("Owned orders: %s", purchaseOrderAssets);

        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            // The separator goes before every entry except the first, so no ", " is left dangling
            // at the end.
            if (ownedPackagesStringBuilder.length() > 0) {
                ownedPackagesStringBuilder.append(", ");
            }
            String name = purchaseOrderAsset.getName();
            if (name == null) {
                name = "";
            }
            // Names are cut to their first two characters. For example, "Premium" with id 12
            // becomes "Pr (12)".
            if (name.length() > 2) {
                name = name.substring(0, 2);
            }
            ownedPackagesStringBuilder.append(name);
            ownedPackagesStringBuilder.append(" (");
            ownedPackagesStringBuilder.append(purchaseOrderAsset.getId());
            ownedPackagesStringBuilder.append(")");
        }

        Debug.v(ownedPackagesStringBuilder);

        return ownedPackagesStringBuilder.toString();
    }

    /**
     * Gets the recent searches from shared preferences.
     *
     * @param context        from which to shared preferences.
     * @param checkForOwnership indicates whether or not to check for ownership. Don't use this unless needed, it could be expensive.
     * @return the recent searches from shared preferences.
     */
    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context, boolean checkForOwnership) {
        ArrayList<SavedSearch> existingSearches = new ArrayList<>();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences != null) {
            // Retrieve the searches json token
            String json = defaultSharedPreferences.getString(PREFS_RECENT_SEARCHES + getActiveUser(context), "[]");
            Type type = new TypeToken<ArrayList<SavedSearch>>() {
            }.getType();

            // Convert the json to objects
            Gson gson = new Gson();
            existingSearches = gson.fromJson(json, type);

            // Update ownership status if desired
            if (checkForOwnership) {
                // Each purchased id set is loaded lazily, only when the first search of that kind
                // is met. If a loaded set comes back empty, it is loaded again for the next search
                // of the same kind.
                PurchaseOrderHelper.Data purchaseOrderData = new PurchaseOrderHelper.Data();
                for (SavedSearch search : existingSearches) {
                    // Destinations not listed here keep whatever owned value they were saved with.
                    switch (search.assetDestination) {
                        case "topic": {
                            if (purchaseOrderData.purchasedTopicIds.size() == 0) {
                                purchaseOrderData.purchasedTopicIds = PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds;
                            }
                            search.owned = purchaseOrderData.purchasedTopicIds.contains(search.id);
                            break;
                        }
                        case "term":
                        case "flashcard": {
                            if (purchaseOrderData.purchasedFlashcardIds.size() == 0) {
                                purchaseOrderData.purchasedFlashcardIds = PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds;
                            }
                            search.owned = purchaseOrderData.purchasedFlashcardIds.contains(search.id);
                            break;
                        }
                        case "mnemonic": {
                            if (purchaseOrderData.purchasedMnemonicIds.size() == 0) {
                                purchaseOrderData.purchasedMnemonicIds = PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds;
                            }
                            search.owned = purchaseOrderData.purchasedMnemonicIds.contains(search.id);
                            break;
                        }
                        case "monograph": {
                            if (purchaseOrderData.purchasedMonographIds.size() == 0) {
                                purchaseOrderData.purchasedMonographIds = PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds;
                            }
                            search.owned = purchaseOrderData.purchasedMonographIds.contains(search.id);
                            break;
                        }
                        case "attachment": {
                            if (purchaseOrderData.purchasedAttachmentsIds.size() == 0) {
                                purchaseOrderData.purchasedAttachmentsIds = PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds;
                            }
                            search.owned = purchaseOrderData.purchasedAttachmentsIds.contains(search.id);
                            break;
                        }
                        // For category-like destinations, ownership is matched on categoryId
                        // rather than id.
                        case "topic_categories":
                        case "topics":
                        case "monograph_category":
                        case "quiz":
                        case "monograph_categories": {
                            if (purchaseOrderData.purchasedCategoryIds.size() == 0) {
                                purchaseOrderData.purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                            }
                            search.owned = purchaseOrderData.purchasedCategoryIds.contains(search.categoryId);
                            break;
                        }
                    }
                }
            }
        }

        return existingSearches;
    }

    /**
     * Gets and returns the shared preferences instance based on the context.
     *
     * @param context for determining the shared preference.
     * @return the shared preferences for the given context.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = null;

        // Any exception from loading the preferences is swallowed and null is returned. Every
        // caller checks for null and skips its work in that case.
        try {
            // Get the default shared preferences
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            // Do nothing
        }

        return sharedPreferences;
    }

    /**
     * Determines and returns in what upgrade state the user is in.
     *
     * @param context to use.
     * @param userAsset   to get the status of.
     * @return the upgrade status of the user.
     */
    @NonNull
    @VisibleForTesting
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context, @Nullable UserAsset userAsset) {
        Debug.v();

        UpgradeStatus upgradeStatus = new UpgradeStatus();

        // The time is captured once, so every receipt is judged against the same instant.
        long time = System.currentTimeMillis();

        upgradeStatus.type = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();

        Debug.v("Type: %s", upgradeStatus.type);

        // Get all the purchase orders and the corresponding receipts, and use them to return the upgrade status
        ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), userAsset, null, true, true, false, false, false);

        Debug.v("Total owned orders: %d", purchaseOrders.size());

        // Iterate user purchase orders so that we may determine purchase states
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();

            if (purchaseReceipt != null) {
                if (purchaseReceipt.isTrialMode()) {
                    boolean isActive = isPurchaseReceiptActive(purchaseReceipt, time);

                    if (isActive) {
                        // Use the orders that are trials and are active
                        if (upgradeStatus.highestTrialActivePurchaseOrder == null) {
                            upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                        } else if (upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt() != null && upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                            upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                        }
                    } else {
                        // Use the orders that are trials and are not active
                        if (upgradeStatus.latestTrialExpiredPurchaseOrder == null) {
                            upgradeStatus.latestTrialExpiredPurchaseOrder = purchaseOrder;
                        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt() != null && upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                            upgradeStatus.latestTrialExpiredPurchaseOrder = purchaseOrder;
                        }
                    }
                } else {
                    // Use the orders that are not trials and are active
                    boolean isActive = isPurchaseReceiptActive(purchaseReceipt, time);

                    if (isActive) {
                        // There is no ranking here. The last active non-trial order in load order
                        // wins.
                        upgradeStatus.highestNonTrialActivePurchaseOrder = purchaseOrder;
                    }
                }

                // If the order is not free and it is not a trial, use it to find the first purchase order
                if (!purchaseOrder.isFree() && !purchaseReceipt.isTrialMode()) {
                    long firstPurchaseOrderPurchasedAt = Long.MAX_VALUE;

                    if (upgradeStatus.firstPurchaseOrder != null && upgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null) {
                        long purchasedAt = upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt();
                        // A stored purchasedAt of 0 is treated as unknown. Any dated purchase then
                        // replaces that first order.
                        if (purchasedAt != 0) {
                            firstPurchaseOrderPurchasedAt = purchasedAt;
                        }
                    }

                    // Strictly earlier purchases replace the current first order, so ties keep the
                    // one seen first.
                    if (purchaseReceipt.getPurchasedAt() < firstPurchaseOrderPurchasedAt) {
                        upgradeStatus.firstPurchaseOrder = purchaseOrder;
                    }
                }
            }
        }

        // Determine the upgrade state of the user

        // First check if the app supports upgrades
        ArrayList<PurchaseOrderAsset> allApplicablePurchaseOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), upgradeStatus.type);
        // This check runs after the loop, so the trial and order fields are still filled in even
        // for apps that cannot be upgraded.
        if (allApplicablePurchaseOrders.size() == 0 || (allApplicablePurchaseOrders.size() == 1 && allApplicablePurchaseOrders.get(0).isFree())) {
            // Nothing for sale or the only item for sale is free. This is a lite app and does not support upgrades.
            upgradeStatus.status = UpgradeStatus.Status.NOT_UPGRADEABLE_APP;

            Debug.v("upgradeStatus: %s", upgradeStatus);

            return upgradeStatus;
        }

        // Types other than the two handled below leave the status at NO_UPGRADE_AVAILABLE, the
        // default set in the constructor.
        switch (upgradeStatus.type) {
            case "Subscription": {
                // A subscription user is only ever classed as trial, expired or upgradeable while
                // the active non-trial order is free. A paid order, or no active order at all,
                // leaves NO_UPGRADE_AVAILABLE.
                if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                    if (upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                        // Find out if user is on free trial mode
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            // Found one or more active trials
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                            // Found an expired trial
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                        } else {
                            // The user has not started the trial yet
                            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                        }
                    } else {
                        // User has purchased the subscription. No upgrade available.
                    }
                } else {
                    // User has no active non-trial purchase orders. No upgrade available.
                }
                break;
            }
            case "Tiered Pricing": {
                // Tiered pricing works as such...
                // - No upgrades available if there are no purchase orders to upgrade to from the highestNonTrialActivePurchaseOrder
                // - If there is an active trial, trial active.
                // - If there is an expired trial, trial expired when the active non-trial order is free, otherwise upgrade available

                boolean upgradeAvailable = false;

                if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                    // An upgrade counts as available only if some tiered order can be moved to
                    // from the current active non-trial order. Without an active order, no upgrade
                    // is offered.
                    ArrayList<PurchaseOrderAsset> nontrialUpgradeToPurchaseOrders = AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(), "Tiered Pricing", upgradeStatus.highestNonTrialActivePurchaseOrder, false, false);
                    upgradeAvailable = nontrialUpgradeToPurchaseOrders.size() > 0;
                }

                if (upgradeAvailable) {
                    if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                        // Found some active trials
                        upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                    } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                        // Found an expired trial
                        if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                        } else {
                            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                        }
                    } else {
                        // The user has not started the trial yet
                        upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                    }
                }

                break;
            }
        }

        Debug.v("upgradeStatus: %s, data: %s", upgradeStatus.status, upgradeStatus);

        return upgradeStatus;
    }

    /**
     * Determines and returns in what state the user is in.
     *
     * @param context to use.
     * @return the status of the user.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        return getUpgradeStatus(context, null);
    }

    /**
     * Determines whether the user has seen the upgrade screen popup for potential time limit.
     *
     * @param context to use.
     * @return true if the user has viewed the upgrade screen popup and false otherwise.
     */
    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        boolean hasViewed = false;

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences != null) {
            hasViewed = sharedPreferences.getBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), false);
        }

        return hasViewed;
    }

    /**
     * Determines whether a purchase receipt is active or not based on its start and expiration dates.
     *
     * @param purchaseReceipt to check for activity.
     * @param time            to use for determining whether the order is active or not.
     * @return true if the purchase receipt is active.
     */
    private static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceipt, long time) {
        Debug.v("time: %d, receipt: %s", time, purchaseReceipt);
        // Both bounds are strict, and an expiresAt of 0 means the receipt never expires. For
        // example, with startsAt 100 and expiresAt 200, the receipt is active at times 101 through
        // 199.
        return purchaseReceipt.getStartsAt() < time && (purchaseReceipt.getExpiresAt() > time || purchaseReceipt.getExpiresAt() == 0);
    }

    /**
     * Determines if the user should be considered a subscription user based on if they have a trial subscription or active subscription.
     *
     * @param context to use.
     * @return true if the user has an active subscription, false otherwise.
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        Debug.v();

        UserHelper.UpgradeStatus upgradeStatus = getUpgradeStatus(context);
        String userType;

        // An active trial takes precedence over any purchase, then a paid active order is checked,
        // and finally the app's own order type is used.
        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            Debug.v("User is in trial");

            // User is in trial mode
            userType = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else if (upgradeStatus.highestNonTrialActivePurchaseOrder != null && !upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
            Debug.v("User is premium or subscribed");

            // User has purchased the app (premium or subscribed)
            userType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else {
            Debug.v("User is free");

            // User is free
            userType = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();
        }

        Debug.v("userType: %s", userType);

        // The comparison ignores case, and a null type yields false.
        return "Subscription".equalsIgnoreCase(userType);
    }

    /**
     * Sets the currently active user.
     */
    @SuppressLint("ApplySharedPref")
    public static void setActiveUser(Context context, int userId) {
        Debug.v("userId: %d", userId);

        // Save the user in preferences, but use synchronous writes as we want to stop processing the login request until it is saved in local storage
        if (context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if (sharedPreferences != null) {
                // commit() is used instead of apply() so the write completes before this method
                // returns. Later reads of the active user then see the new value.
                sharedPreferences.edit().putInt(ACTIVE_USER, userId).commit();
            }
        }
    }

    /**
     * Updates shared preferences to let us know when we ask the user for significant dates.
     *
     * @param context to use.
     */
    public static void setAskedForImportantDates(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + getActiveUser(context), true).apply();
        }
    }

    /**
     * Sets a flag indicating the user viewed the upgrade screen popup.
     *
     * @param context to use.
     */
    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), true).apply();
        }
    }

    /**
     * Determines if we should ask the user for significant dates
     *
     * @param context to use.
     * @param user    to ask about.
     * @return true if we should ask for significant dates and false otherwise.
     */
    public static boolean shouldAskForImportantDates(@NonNull Context context, @NonNull UserAsset user) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        // The flag is keyed by the given user's id, not the active user. setAskedForImportantDates
        // writes under the active user, so the two match only when they are the same user. A date
        // value of 0 is read as not set.
        return sharedPreferences != null && !sharedPreferences.getBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + user.getId(), false) && user.getEstimatedTestDate() == 0 && user.getExpectedGraduationDate() == 0;
    }

    /**
     * Shows a trial expired notification
     *
     * @param context       to use.
     * @param parent to reference if need be.
     * @param purchaseOrder to reference.
     */
    public static void showTrialExpired(@NonNull Context context, @NonNull View parent, PurchaseOrderAsset purchaseOrder) {
        Debug.v();

        if (purchaseOrder != null && purchaseOrder.getPurchaseReceipt() != null) {
            // Only show the message if the user hasn't seen it yet
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            if (sharedPreferences != null) {
                // Keyed by platform receipt, so each expired trial triggers the message at most
                // once.
                String preference = PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION + purchaseOrder.getPurchaseReceipt().getPlatformReceipt();

                if (sharedPreferences.getBoolean(preference, true)) {
                    Debug.v("Showing toast message.");

                    int defaultTrialDuration = com.qualadex.android.model.App.getInstance(context).getDefaultTrialDuration();

                    Snackbar.make(parent, context.getString(R.string.your_access_has_expired, purchaseOrder.getName(), defaultTrialDuration), Snackbar.LENGTH_LONG).show();

                    // Unlike the trial started dialog, the flag is cleared only after the snackbar
                    // is shown.
                    sharedPreferences.edit().putBoolean(preference, false).apply();

                    // Tell analytics to update just in case we need to change the status
                    Analytics.getInstance().updateTrialStatus();
                }
            }
        }
    }

    /**
     * Simple class for holding user upgrade status.
     */
    public static class UpgradeStatus {
        public enum Status {
            /**
             * Is in a trial and it has not expired.
             */
            TRIAL_ACTIVE,
            /**
             * Is in a trial and it has expired.
             */
            TRIAL_EXPIRED,
            /**
             * Is not in a trial and an upgrade is available to try or purchase.
             */
            UPGRADE_AVAILABLE,
            /**
             * Is not in a trial and owns all the packages available to them.
             */
            NO_UPGRADE_AVAILABLE,
            /**
             * App does not support upgrades. App has no purchase orders or the only one it has is free.
             */
            NOT_UPGRADEABLE_APP
        }

        public Status status;

        /**
         * Type of the purchase orders used for upgrading.
         */
        public String type;

        /**
         * Earliest purchased non-free, non-trial purchase order.
         */
        public PurchaseOrderAsset firstPurchaseOrder;

        /**
         * Active trial mode purchase order with the latest expiration.
         */
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;

        /**
         * Non-trial mode purchase order that is also active.
         */
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;

        /**
         * Expired trial mode purchase order with the latest expiration.
         */
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;

        public UpgradeStatus() {
            // NO_UPGRADE_AVAILABLE is the fallback. getUpgradeStatus only overwrites it for the
            // cases it recognises.
            status = Status.NO_UPGRADE_AVAILABLE;
        }

        @Override
        public String toString() {
            // Serialize this object when converting to a string for useful debug statements
            Gson gson = new Gson();
            // All public fields are serialized, including the nested purchase orders. The output
            // can be large.
            return gson.toJson(this);
        }
    }
}
