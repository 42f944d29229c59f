/*
 * Represents a deck with a title, an icon id and a deck type, and converts it between a Cursor
 * row, a Parcel, ContentValues and single-row insert or delete operations. Two projections exist:
 * PROJECTION reads the deck columns alone, and PROJECTION_ATTACHMENTS also pulls
 * attachments.small_image_url, which the Cursor constructor picks up only when that column is
 * present. The cards list and small_image_url live only on the instance; they are not part of the
 * parcel, the content values, equals or hashCode.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseAsset {

    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        @Override
        public DeckAsset createFromParcel(Parcel source) {
            return new DeckAsset(source);
        }

        @Override
        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
    };

    /**
     * Because it names attachments.small_image_url, a query using this projection must include the
     * attachments table alongside decks.
     */
    public static final String[] PROJECTION_ATTACHMENTS = {
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
            "attachments.small_image_url"
    };

    @Expose
    private String title;
    @Expose
    private int icon_id;
    @Expose
    private String deck_type;

    /**
     * Starts as an empty list and is declared non-null, so callers can iterate without a null
     * check and setCards must not be given null.
     */
    @NonNull
    private ArrayList<CardAsset> cards = new ArrayList<>();
    private String small_image_url;

    public DeckAsset() {
    }

    /**
     * Any absent column (index -1) leaves its field at its default; with a cursor built from
     * PROJECTION, small_image_url stays null.
     */
    public DeckAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("icon_id");
        if (index != -1) {
            icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("deck_type");
        if (index != -1) {
            deck_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("small_image_url");
        if (index != -1) {
            small_image_url = cursor.getString(index);
        }
    }

    /**
     * After unparceling, cards is the empty list from its field initializer and small_image_url is
     * null, since neither is read here.
     */
    public DeckAsset(Parcel in) {
        super(in);

        title = in.readString();
        icon_id = in.readInt();
        deck_type = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        // Deletes only the deck row, matched on id.
        contentProviderOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        contentProviderOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return contentProviderOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || DeckAsset.class != object.getClass()) return false;
        // BaseAsset equality is checked before the three deck fields, so two decks with the same
        // title but different base state are not equal.
        if (!super.equals(object)) return false;
        DeckAsset other = (DeckAsset) object;
        return !(icon_id != other.icon_id
                || !Objects.equals(title, other.title)
                || !Objects.equals(deck_type, other.deck_type));
    }

    @NonNull
    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("icon_id", icon_id);
        values.put("deck_type", deck_type);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    public String getDeckType() {
        return deck_type;
    }

    public int getIconId() {
        return icon_id;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Combines the BaseAsset hash with the same three fields equals compares, keeping the two
        // consistent.
        return Objects.hash(super.hashCode(), title, icon_id, deck_type);
    }

    /**
     * Stores the given list by reference; later changes to that list show through getCards.
     */
    public void setCards(@NonNull ArrayList<CardAsset> cards) {
        this.cards = cards;
    }

    public void setDeckType(String deckType) {
        this.deck_type = deckType;
    }

    public void setIconId(int iconId) {
        this.icon_id = iconId;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.small_image_url = smallImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(icon_id);
        dest.writeString(deck_type);
    }

}
