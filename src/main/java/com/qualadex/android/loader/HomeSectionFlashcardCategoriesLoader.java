/*
 * Builds the home-screen section for a navigation item whose destination names a category listing,
 * turning each root category or quiz into a child navigation item. loadSectionData loads the
 * category type and the user's purchase data, then, for each category, collects it with its
 * subcategories and splits them into purchased and available using the purchase-order id sets.
 * Those lists become counts: content totals from batched count(*) queries through
 * getCategoryFlashcardCounts and getFlashcardCount, or category counts for the two quiz
 * destinations. Each count pair goes to setupItemData and chooses where the item navigates: the
 * next category level, a content screen, or the upgrade screen. The summed counts are then applied
 * to the section's own item to produce the subtext, and purchased items are moved ahead of the
 * rest.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HomeSectionFlashcardCategoriesLoader extends HomeSectionBaseLoader {
    public HomeSectionFlashcardCategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    /**
     * Picks the content provider URI from the parent item's destination, so the same IN selection
     * counts mnemonics, web pages, attachments or topics instead of flashcards; destinations not
     * listed, such as term_categories, flashcard_categories and flashcards, keep the flashcard
     * product-association URI. The result is the integer in the first column of the first row, or
     * 0 when the query returns no cursor or an empty one.
     */
    private int getFlashcardCount(String selection, String[] selectionArgs) {
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "mnemonic_categories":
                uri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                break;
            case "web_page_categories":
                uri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
                break;
            case "attachment_categories":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                // Narrows attachment counts to supported attachments; with two ids the selection
                // reads "category_id IN(?,?) AND " followed by the clause from MediaHelper.
                selection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                break;
            case "topic_categories":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
                break;
        }
        int count = 0;
        // Only an aggregate is projected, so the cursor holds a single row with one count column.
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{"count(*) AS count"}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            // The cursor is closed whether or not it had a row.
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the total content count for all given categories by running one count query per
     * batch and adding the results. The id column has to match the URI that getFlashcardCount
     * chooses: "category_id" for the four destinations listed below and "categories.id" for the
     * flashcard default.
     */
    @SuppressWarnings({"ConstantConditions"})
    private int getCategoryFlashcardCounts(ArrayList<CategoryAsset> categoryAssets) {
        String selectionCategoryId = "categories.id";
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "mnemonic_categories":
            case "web_page_categories":
            case "attachment_categories":
            case "topic_categories":
                selectionCategoryId = "category_id";
                break;
        }
        int categoryFlashcardCount = 0;
        // Query in batches of 50 categories.
        for (List<CategoryAsset> categorySubset : Utils.split(categoryAssets, 50)) {
            // Each batch gets its own placeholder list and argument array, whose sizes match.
            int subsetSize = categorySubset.size();
            String[] selectionArgs = new String[subsetSize];
            // For a batch of three categories with ids 4, 9 and 12, the selection becomes
            // "category_id IN(?,?,?)" and the arguments become {"4", "9", "12"}.
            StringBuilder selection = new StringBuilder(selectionCategoryId).append(" ").append("IN").append("(");
            for (int i = 0; i < subsetSize; i++) {
                selectionArgs[i] = String.valueOf(categorySubset.get(i).getId());
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(")");
            // Ids are bound as selection arguments rather than written into the SQL, and each
            // batch's count is added to the running total.
            categoryFlashcardCount += getFlashcardCount(selection.toString(), selectionArgs);
        }

        Debug.v("count: %d", categoryFlashcardCount);
        return categoryFlashcardCount;
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();
        long startTime = System.currentTimeMillis();
        Context context = getContext();
        // When no category type is found for the item's resource id, the whole build is skipped
        // and only the reordering at the end runs on the items data already holds.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryTypeAsset);

        // Skip loading items when the category type is either non-existent or deleted.
        if (categoryTypeAsset != null) {
            // Show time to setup the basic data.
            Debug.v("Setup time: %s", System.currentTimeMillis() - startTime);

            // Load user's purchase order data.
            final PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseCategoryData(context);

            // Show purchase order loading time.
            Debug.v("Purchase orders time: %s", System.currentTimeMillis() - startTime);

            // Load categories and quizzes if required.
            ArrayList<CategoryAsset> categories = new ArrayList<>();
            // Both flags are set only for category destinations; for "quizzes" they stay false, so
            // subcategories are never loaded and setupItemData gets false as its purchasable-group
            // flag.
            boolean hasPurchasableGroups = false;
            boolean hasCategories = false;
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "term_categories":
                case "flashcard_categories":
                case "quiz_categories":
                case "flashcards":
                case "mnemonic_categories":
                case "web_page_categories":
                case "attachment_categories":
                case "topic_categories":
                    // Load root categories.
                    hasCategories = true;
                    hasPurchasableGroups = true;
                    // The set passed to the loader holds only this category type's id; the
                    // anonymous HashSet subclass fills it in its initializer.
                    categories.addAll(AssetHelper.loadCategories(context.getContentResolver(), new HashSet<Integer>() {{
                        add(categoryTypeAsset.getId());
                    }}, "0", null, null, false, false));
                    break;
                // Quizzes replace the list outright instead of being added to it.
                case "quizzes":
                    // Load quizzes only (Root categories are not included).
                    categories = AssetHelper.loadQuizzes(context.getContentResolver(), categoryTypeAsset);
                    break;
            }

            // Load category flashcard counts.
            int purchasedFlashcardCount = 0;
            int availableFlashcardCount = 0;
            // Each category gets its own counts and item, and both counts also go into the section
            // totals.
            for (CategoryAsset categoryAsset : categories) {
                Debug.v("Category: %s", categoryAsset.getName());

                // Add current category to list so we get counts for current category as well.
                ArrayList<CategoryAsset> childCategories = new ArrayList<>();
                // Index 0 is always the category itself, so totalSubcategoryCount - 1 below is the
                // number of descendants.
                childCategories.add(categoryAsset);

                // Load subcategories.
                if (hasCategories) {
                    if ("quiz_categories".equals(mNavigationItemAsset.getNavigationDestination())) {
                        // Quiz categories load their descendants through the CategoryInfo
                        // overload; the other category destinations load them by id.
                        childCategories.addAll(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), new CategoryInfo(categoryAsset), true));
                    } else {
                        childCategories.addAll(AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryAsset.getId()));
                    }
                }

                // Get category's purchase and available flashcard counts.
                int totalSubcategoryCount = childCategories.size();
                // Has one slot per entry in childCategories, and slots for categories that are not
                // purchased stay 0; for children A (id 5, purchased) and B (id 7, available) it
                // holds {5, 0}.
                int[] purchasedSubcategories = new int[totalSubcategoryCount];
                ArrayList<CategoryAsset> purchasedChildCategories = new ArrayList<>();
                ArrayList<CategoryAsset> availableChildCategories = new ArrayList<>();
                for (int i = 0; i < totalSubcategoryCount; i++) {
                    CategoryAsset purchasedChildCategory = childCategories.get(i);
                    // Purchased is checked first, so an id found in both sets counts only as
                    // purchased, and an id in neither set is left out of both lists.
                    if (purchaseOrderData.purchasedCategoryIds.contains(purchasedChildCategory.getId())) {
                        purchasedChildCategories.add(purchasedChildCategory);
                        purchasedSubcategories[i] = purchasedChildCategory.getId();
                    } else if (purchaseOrderData.availableCategoryIds.contains(purchasedChildCategory.getId())) {
                        availableChildCategories.add(purchasedChildCategory);
                    }
                }
                int purchased;
                int available;
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "term_categories":
                    case "flashcard_categories":
                    case "flashcards":
                    case "mnemonic_categories":
                    case "web_page_categories":
                    case "attachment_categories":
                    case "topic_categories":
                        // For content destinations, the counts are the numbers of content rows in
                        // the purchased and in the available categories, and they do not count the
                        // categories themselves.
                        purchased = getCategoryFlashcardCounts(purchasedChildCategories);
                        available = getCategoryFlashcardCounts(availableChildCategories);
                        break;
                    case "quiz_categories":
                        // For quiz_categories the counts are numbers of descendant categories, so
                        // the category itself is subtracted if it is in a list. With self and two
                        // children purchased and one child available, purchased is 2 and available
                        // is 1.
                        boolean containsPurchasedSelf = false;
                        boolean containsAvailableSelf = false;
                        if (purchasedChildCategories.contains(categoryAsset)) {
                            containsPurchasedSelf = true;
                        }
                        purchased = purchasedChildCategories.size() + (containsPurchasedSelf ? -1 : 0);

                        if (availableChildCategories.contains(categoryAsset)) {
                            containsAvailableSelf = true;
                        }
                        available = availableChildCategories.size() + (containsAvailableSelf ? -1 : 0);

                        // If only the category itself is purchased or available, both counts are
                        // 0, so the section totals get 1 here instead; the item's own count stays
                        // 0.
                        if (containsPurchasedSelf && purchased == 0 && available == 0) {
                            purchasedFlashcardCount += 1;
                        }
                        if (containsAvailableSelf && available == 0 && purchased == 0) {
                            availableFlashcardCount += 1;
                        }
                        break;
                    case "quizzes":
                        // Each quiz counts as 0 or 1, and because of the else-if above it cannot
                        // be both purchased and available.
                        purchased = purchasedChildCategories.contains(categoryAsset) ? 1 : 0;
                        available = availableChildCategories.contains(categoryAsset) ? 1 : 0;
                        break;
                    default:
                        purchased = 0;
                        available = 0;
                        break;
                }
                purchasedFlashcardCount += purchased;
                availableFlashcardCount += available;
                // The item's total, used both as the count passed to setupItemData and as the test
                // for whether the item is shown.
                int category = purchased + available;

                // Create item.
                NavigationItemAsset item = new NavigationItemAsset();
                item.setId(mNavigationItemAsset.getId());
                item.setName(categoryAsset.getName());
                item.setExtraParcelable(categoryAsset);

                switch (mNavigationItemAsset.getNavigationDestination()) {
                    // Quiz category items are always added, even when both counts are 0.
                    case "quiz_categories":
                        // Check to see if there are subcategories.
                        if (totalSubcategoryCount - 1 > 0) { // Return value from this method includes the current category as well.
                            // Navigate to next level.
                            item.setNavigationDestination("quiz_categories");
                            item.setResourceId(mNavigationItemAsset.getResourceId());
                            item.setExtraInt(categoryAsset.getId());

                            // Setup item.
                            setupItemData(item, categoryTypeAsset, category, purchased, available, (hasPurchasableGroups && category > 0), true, true);
                        } else {
                            // Quiz category does not have subcategories. Navigate to quiz.
                            // Check to see if we need to hide quiz option.
                            if (setupItemData(item, categoryTypeAsset, 1, purchasedChildCategories.contains(categoryAsset) ? 1 : 0, 0, (hasPurchasableGroups && category > 0), true, true)) {
                                item.setNavigationDestination("quiz");
                            } else {
                                item.setNavigationDestination("upgrade");
                                // The upgrade source text is formatted with the category id, so
                                // the upgrade screen can tell which home-screen category sent the
                                // user.
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }
                            // Both leaf outcomes use the category id as the resource id.
                            item.setResourceId(categoryAsset.getId());
                        }

                        // Add item.
                        data.items.add(item);
                        break;
                    case "term_categories":
                    case "flashcard_categories":
                    case "mnemonic_categories":
                    case "web_page_categories":
                    case "attachment_categories":
                    case "topic_categories":
                        // Check to see if there are any categories available to the user.
                        if (category > 0) {
                            // Setup item.
                            boolean setItemData = setupItemData(item, categoryTypeAsset, category, purchased, available, (hasPurchasableGroups && category > 0), true, true);

                            // Check to see if there are any subcategories available for user to navigate to.
                            if (totalSubcategoryCount - 1 > 0) { // Return value from this method includes the current category as well.
                                // Navigate to next level.
                                item.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                item.setExtraInt(categoryAsset.getId());
                            } else {
                                // Check to see if we need to navigate to a specific screen.
                                if (setItemData || "topic_categories".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
                                    // Purchased ids, with zeros for slots that are not purchased,
                                    // become the default extra ints; the attachment branch
                                    // replaces them.
                                    item.setExtraInts(purchasedSubcategories);
                                    switch (mNavigationItemAsset.getNavigationDestination()) {
                                        case "term_categories":
                                            item.setNavigationDestination("terminology");
                                            break;
                                        case "mnemonic_categories":
                                            // With more than one mnemonic the item opens the list.
                                            // With exactly one, the single mnemonic is loaded and
                                            // opened directly; if the load does not return exactly
                                            // one, no destination is set here.
                                            if (category > 1) {
                                                item.setNavigationDestination("mnemonics");
                                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                                item.setExtraInt(categoryAsset.getId());
                                            } else {
                                                // Check to see if we need to directly navigate to mnemonic.
                                                ArrayList<MnemonicAsset> mnemonicAssets = AssetHelper.loadMnemonics(context.getContentResolver(), String.valueOf(categoryAsset.getId()));
                                                if (mnemonicAssets.size() == 1) {
                                                    MnemonicAsset mnemonicAsset = mnemonicAssets.get(0);
                                                    item.setNavigationDestination("internal_mnemonic_viewpager");
                                                    item.setResourceId(mnemonicAsset.getId());
                                                    item.setExtraInts(new int[]{mnemonicAsset.getId()});
                                                }
                                            }
                                            break;
                                        case "flashcard_categories":
                                            item.setNavigationDestination("flashcards");
                                            break;
                                        case "web_page_categories":
                                            item.setNavigationDestination("web_pages");
                                            break;
                                        case "attachment_categories":
                                            item.setNavigationDestination("attachments");
                                            // Attachments get only this category's id as extra
                                            // ints, not the purchased-id array.
                                            item.setExtraInts(new int[]{categoryAsset.getId()});
                                            break;
                                        case "topic_categories":
                                            item.setNavigationDestination("topics");
                                            item.setExtraInt(categoryAsset.getId());
                                            // Check to see if we need to directly navigate to topic page.
                                            if (category == 1) {
                                                if (purchased == 1) {
                                                    ArrayList<TopicAsset> topicAssets = AssetHelper.loadTopicsForCategoryId(context, categoryAsset.getId(), purchaseOrderData);
                                                    if (topicAssets.size() == 1) {
                                                        TopicAsset topicAsset = topicAssets.get(0);
                                                        if (topicAsset.isPurchased()) {
                                                            item.setNavigationDestination("topic");
                                                            item.setResourceId(topicAsset.getId());
                                                        }
                                                    }
                                                } else {
                                                    // Navigate to upgrade learn more screen.
                                                    item.setNavigationDestination("upgrade");
                                                    item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                                                }
                                            }
                                            break;
                                    }
                                } else {
                                    // Navigate to upgrade learn more screen.
                                    item.setNavigationDestination("upgrade");
                                    item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                                }
                            }
                            // The item is added only inside the category > 0 branch.
                            data.items.add(item);
                        }
                        break;
                    case "quizzes":
                        // Check to see if there are any quizzes available to the user.
                        if (category > 0) {
                            // Check to see if we need to hide quiz option.
                            boolean setItemData = setupItemData(item, categoryTypeAsset, category, purchased, available, (hasPurchasableGroups && category > 0), true, true);
                            // A false result sends the user to upgrade instead of opening the
                            // quiz.
                            if (setItemData) {
                                item.setNavigationDestination("quiz");
                                item.setResourceId(categoryAsset.getId());
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }
                            data.items.add(item);
                        }
                        break;
                    case "flashcards":
                        // Check to see if there are any flashcards available to the user.
                        if (category > 0) {
                            // Setup item.
                            // Check to see if we need to hide flashcard option.
                            boolean setItemData = setupItemData(item, categoryTypeAsset, category, purchased, available, (hasPurchasableGroups && category > 0), true, true);
                            // Flashcards open with the parent's resource id, and the purchased
                            // subcategory ids (with zeros) narrow the deck.
                            if (setItemData) {
                                item.setNavigationDestination("flashcards");
                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                item.setExtraInts(purchasedSubcategories);
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, categoryAsset.getId()));
                            }
                            data.items.add(item);
                        }
                        break;
                }
            }

            // Setup group section item.
            int groupCount = purchasedFlashcardCount + availableFlashcardCount;
            if (groupCount > 0) {
                // Setup item.
                setupItemData(mNavigationItemAsset, categoryTypeAsset, groupCount, purchasedFlashcardCount, availableFlashcardCount, (hasPurchasableGroups && groupCount > 0), false, false);
                data.subtext = mNavigationItemAsset.getExtraString();
                Debug.v("subtext: %s", data.subtext);
            }
        }

        // Move all the purchased items to the top of the array list.
        ArrayList<NavigationItemAsset> purchasedItems = new ArrayList<>();
        ArrayList<NavigationItemAsset> nonPurchasedItems = new ArrayList<>();
        for (Asset asset : data.items) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) asset;
            if (navigationItemAsset.isPurchased()) {
                purchasedItems.add(navigationItemAsset);
            } else {
                nonPurchasedItems.add(navigationItemAsset);
            }
        }
        data.items.clear();
        data.items.addAll(purchasedItems);
        data.items.addAll(nonPurchasedItems);

        // Show loading time.
        Debug.v("Loading time: %dms", System.currentTimeMillis() - startTime);

        return data;
    }
}
