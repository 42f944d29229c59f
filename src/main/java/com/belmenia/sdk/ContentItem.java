/*
 * Holds one read-only content item, taken from a JSON object with the same keys a PurchaseItem
 * writes. Every field is set once in the constructor; missing keys leave null, zero or an empty
 * tag list.
 */
package com.belmenia.sdk;

import androidx.annotation.Nullable;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A content item of a recommendations section, which a Purchase can also take as one of its items.
 */
@Deprecated
public class ContentItem {
    private final String title;
    @Nullable
    private final URI url;
    private final String sku;
    private final int price;
    private final int purchaseQuantity;
    private final ArrayList<String> tags = new ArrayList<>();
    @Nullable
    private final HashMap<String, Object> vars;
    @Nullable
    private final HashMap<String, Object> images;

    /**
     * Reads the keys PurchaseItem writes ("qty", "title", "price", "url", "tags", "vars",
     * "images"), with the item's SKU under "sku"; a missing quantity counts as one.
     */
    ContentItem(JSONObject json) {
        title = json.optString(PurchaseItem.JSON_KEY_TITLE, null);
        String link = json.optString(PurchaseItem.JSON_KEY_URL, null);
        // URI.create throws IllegalArgumentException on a malformed link, so a bad "url" makes the
        // whole construction fail rather than leaving the field null.
        url = link == null ? null : URI.create(link);
        sku = json.optString("sku", null);
        // A missing price reads as 0.
        price = json.optInt(PurchaseItem.JSON_KEY_PRICE);
        // For example, {"title":"A"} gives a quantity of 1, and {"qty":3} gives 3.
        purchaseQuantity = json.optInt(PurchaseItem.JSON_KEY_QUANTITY, 1);
        JSONArray tagsJson = json.optJSONArray(PurchaseItem.JSON_KEY_TAGS);
        // The null check in the loop condition leaves the list empty when there is no "tags"
        // array.
        for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
            // Each element is read as a string, so a number tag such as 5 becomes "5".
            tags.add(tagsJson.optString(i));
        }
        vars = JSONMapper.toMap(json.optJSONObject(PurchaseItem.JSON_KEY_VARS));
        images = JSONMapper.toMap(json.optJSONObject(PurchaseItem.JSON_KEY_IMAGES));
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public URI getUrl() {
        return url;
    }

    public String getSKU() {
        return sku;
    }

    public int getPrice() {
        return price;
    }

    public int getPurchaseQuantity() {
        return purchaseQuantity;
    }

    public ArrayList<String> getTags() {
        // Returns the item's own list, so anything the caller adds or removes changes this item.
        return tags;
    }

    @Nullable
    public HashMap<String, Object> getVars() {
        return vars;
    }

    @Nullable
    public HashMap<String, Object> getImages() {
        return images;
    }
}
