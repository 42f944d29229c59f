/*
 * Plain value object for one recent search entry. equals and hashCode use id, categoryId and
 * assetDestination together, so name, extraString and owned never make two entries differ.
 */
package com.qualadex.android.model;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A search result the user opened, kept among the recent searches: the asset's id, the category it
 * was found in, the destination that opens it (e.g. "topic", "flashcard", "quiz") and whether the
 * user owns it. Two saved searches are the same when they open the same asset the same way.
 */
public class SavedSearch {

    public int id;

    public int categoryId;

    public String assetDestination;

    public boolean owned;

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SavedSearch)) {
            return false;
        }
        SavedSearch that = (SavedSearch) object;
        return id == that.id && categoryId == that.categoryId && Objects.equals(assetDestination, that.assetDestination);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, which entries used as HashMap or HashSet
        // keys require.
        return Objects.hash(id, categoryId, assetDestination);
    }

    /**
     * The text shown for it in the recent searches.
     */
    public String name;

    /**
     * What else opens it (a topic's subtopic path).
     */
    public String extraString;

    /**
     * The no-argument form leaves owned false, all text null and both ids 0.
     */
    public SavedSearch() {
    }

    /**
     * A search of an asset the user opened, so owned.
     */
    public SavedSearch(int id) {
        this.id = id;
        this.owned = true;
    }

    public SavedSearch(int id, @Nullable String name, @Nullable String assetDestination) {
        // Chains to the id constructor, so searches built this way are also marked owned, while
        // categoryId stays 0.
        this(id);
        this.name = name;
        this.assetDestination = assetDestination;
    }
}
