/*
 * Lists every stored mnemonic ordered by title, each as an item that opens it. An item is marked
 * purchased when its id is in the user's purchased mnemonic ids, and completeSection then puts
 * those first and sets the count subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashSet;

/**
 * Loads the home section of a "mnemonics" item: the mnemonics, each an item that opens it.
 */
public class HomeSectionMnemonicsLoader extends HomeSectionBaseLoader {

    public HomeSectionMnemonicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        // Loaded once per load, so each row costs only a set lookup.
        HashSet<Integer> purchasedMnemonicIds = PurchaseOrderHelper.getPurchaseMnemonicData(getContext()).purchasedMnemonicIds;
        // With no selection every mnemonic is listed, unlike attachments, which are filtered by
        // supported category.
        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.Mnemonics.CONTENT_URI, new String[]{"id", "title"},
                null, null, "title ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                data.items.add(createItem(cursor.getString(1), "mnemonic", id, purchasedMnemonicIds.contains(id)));
            }
            cursor.close();
        }
        return completeSection(data);
    }
}
