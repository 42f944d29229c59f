/*
 * Models one line of a purchase: quantity, title, price, ID and URL, plus optional tags, custom
 * vars and image URLs, with conversion to and from JSON. An item can be built from explicit
 * values, from a ContentItem, or from a JSON object in the shape that toJSON writes. Purchase uses
 * the last two when it builds or restores a purchase. Tags, vars and images start null and are
 * created on first add, so serialization writes them only after something was added or set. Image
 * entries nest as images.full.url and images.thumb.url.
 */
package com.belmenia.sdk;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is deprecated.
 *
 * An item as a part of a Purchase
 *
 */
@Deprecated
public class PurchaseItem {
  // JSON serialization keys
  protected static final String JSON_KEY_QUANTITY = "qty";
  protected static final String JSON_KEY_TITLE = "title";
  protected static final String JSON_KEY_PRICE = "price";
  protected static final String JSON_KEY_ID = "id";
  protected static final String JSON_KEY_URL = "url";
  protected static final String JSON_KEY_TAGS = "tags";
  protected static final String JSON_KEY_VARS = "vars";
  protected static final String JSON_KEY_IMAGES = "images";
  protected static final String JSON_KEY_FULL = "full";
  protected static final String JSON_KEY_THUMB = "thumb";
  private static final String TAG = PurchaseItem.class.getSimpleName();
  private Integer quantity;
  private String title;
  private Integer price;
  private String ID;
  private URI url;
  private ArrayList<String> tags;
  private JSONObject vars;
  /**
   * Maps an image kind, full or thumb, to an object holding its url. It is created by setImageUrl
   * or replaced as a whole by setImages.
   */
  private JSONObject images;

  public PurchaseItem(int quantity, @NonNull String title, int price, @NonNull String ID, @NonNull URI url) {
    if (title == null) {
      throw new IllegalArgumentException("Title must not be null");
    }
    if (url == null) {
      throw new IllegalArgumentException("URL must not be null");
    }
    if (ID == null) {
      throw new IllegalArgumentException("ID must not be null");
    }
    this.quantity = quantity;
    this.title = title;
    this.price = price;
    this.ID = ID;
    this.url = url;
  }

  /**
   * When initializing with a content item
   */
  public PurchaseItem(@NonNull ContentItem purchaseItem) {
    if (purchaseItem == null) {
      throw new IllegalArgumentException("Content Item must not be null");
    }
    // The content item's SKU becomes this item's ID.
    this.quantity = purchaseItem.getPurchaseQuantity();
    this.title = purchaseItem.getTitle();
    this.price = purchaseItem.getPrice();
    this.ID = purchaseItem.getSKU();
    this.url = purchaseItem.getUrl();
    this.tags = purchaseItem.getTags();
    // Vars and images are wrapped in new JSONObject instances only when the content item has them;
    // otherwise the fields stay null.
    if (purchaseItem.getVars() != null) {
      this.vars = new JSONObject(purchaseItem.getVars());
    }
    if (purchaseItem.getImages() != null) {
      this.images = new JSONObject(purchaseItem.getImages());
    }
  }

  /**
   * Add a tag to the purchase item
   */
  public void addTag(String tag) {
    // Null tags are ignored, while duplicates are kept, so adding the same tag twice lists it
    // twice.
    if (tag == null) {
      return;
    }
    if (tags == null) {
      tags = new ArrayList<>();
    }
    tags.add(tag);
  }

  /**
   * Add user-defined dynamic data
   *
   * @param key   Name of data
   * @param value Value of data. Should be JSONObject, JSONArray, String, Boolean, Integer, Long,
   *              Double, or NULL
   */
  public void addVar(String key, Object value) throws JSONException {
    // Uses the same lazy pattern as addTag: a null key is ignored, and the object is created on
    // first use.
    if (key == null) {
      return;
    }
    if (vars == null) {
      vars = new JSONObject();
    }
    vars.put(key, value);
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PurchaseItem that = (PurchaseItem) o;

    // All eight fields take part, and tags compare as ordered lists.
    if (getQuantity() != null ? !getQuantity().equals(that.getQuantity()) : that.getQuantity() != null) {
      return false;
    }
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (getPrice() != null ? !getPrice().equals(that.getPrice()) : that.getPrice() != null) {
      return false;
    }
    if (getID() != null ? !getID().equals(that.getID()) : that.getID() != null) {
      return false;
    }
    if (getURL() != null ? !getURL().equals(that.getURL()) : that.getURL() != null) {
      return false;
    }
    if (getTags() != null ? !getTags().equals(that.getTags()) : that.getTags() != null) {
      return false;
    }
    if (getVars() != null ? !getVars().equals(that.getVars()) : that.getVars() != null) {
      return false;
    }
    return getImages() != null ? getImages().equals(that.getImages()) : that.getImages() == null;

  }

  /**
   * ID of the purchased item
   */
  public String getID() {
    return ID;
  }

  public JSONObject getImages() {
    return images;
  }

  /**
   * Purchase price
   */
  public Integer getPrice() {
    return price;
  }

  /**
   * Purchase quantity
   */
  public Integer getQuantity() {
    return quantity;
  }

  /**
   * Purchase item tags
   */
  public ArrayList<String> getTags() {
    return tags;
  }

  /**
   * Purchased item title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Purchase item URL
   */
  public URI getURL() {
    return url;
  }

  public JSONObject getVars() {
    return vars;
  }

  @Override
  public int hashCode() {
    // Every field read here is also compared in equals, so equal items produce equal hashes.
    int result = getID() != null ? getID().hashCode() : 0;
    result = 31 * result + (getQuantity() != null ? getQuantity().hashCode() : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getPrice() != null ? getPrice().hashCode() : 0);
    result = 31 * result + (getID() != null ? getID().hashCode() : 0);
    result = 31 * result + (getURL() != null ? getURL().hashCode() : 0);
    result = 31 * result + (getTags() != null ? getTags().hashCode() : 0);
    result = 31 * result + (getVars() != null ? getVars().hashCode() : 0);
    result = 31 * result + (getImages() != null ? getImages().hashCode() : 0);
    return result;
  }

  public void setFullImageUrl(URI url) {
    setImageUrl(JSON_KEY_FULL, url);
  }

  /**
   * Stores {"url": ...} under the given key, replacing any earlier entry, and a null URL changes
   * nothing. For example, setThumbImageUrl(URI.create("t.png")) leaves images as
   * {"thumb":{"url":"t.png"}}.
   */
  protected void setImageUrl(String key, URI url) {

    if (url == null) {
      return;
    }


    if (images == null) {
      images = new JSONObject();
    }
    try {
      JSONObject imageObject = new JSONObject().put(JSON_KEY_URL, url.toString());
      images.put(key, imageObject);
    } catch (JSONException ex) {
      // The error is logged rather than thrown, so callers of the image setters need no try block.
      Carnival.getLogger().e(TAG, "Error adding JSON: " + ex.getLocalizedMessage());
    }
  }

  public void setImages(JSONObject images) {
    this.images = images;
  }

  public void setTags(ArrayList<String> tags) {
    this.tags = tags;
  }

  public void setThumbImageUrl(URI url) {
    setImageUrl(JSON_KEY_THUMB, url);
  }

  public void setVars(JSONObject vars) {
    this.vars = vars;
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();

    try {
      // JSONObject.put with a null value removes the key, so a null quantity, title, price or ID
      // simply leaves that key out.
      json.put(JSON_KEY_QUANTITY, this.quantity);
      json.put(JSON_KEY_TITLE, this.title);
      json.put(JSON_KEY_PRICE, this.price);
      json.put(JSON_KEY_ID, this.ID);
      // The URL is stored in its string form, and a null URL is left out in the same way.
      json.put(JSON_KEY_URL, this.url == null ? null : this.url.toString());

      if (tags != null) {
        // Tags become a JSON array in list order.
        json.put(JSON_KEY_TAGS, new JSONArray(tags));
      }

      if (vars != null) {
        json.put(JSON_KEY_VARS, vars);
      }
      if (images != null) {
        json.put(JSON_KEY_IMAGES, images);
      }
    } catch (JSONException e) {
      // The error is logged, and whatever was written before the failure is still returned.
      Carnival.getLogger().e(TAG, "Error building json: " + e.getLocalizedMessage());
    }
    return json;
  }

  @Override
  public String toString() {
    return "PurchaseItem{" +
        "quantity = " + quantity +
        ", title = '" + title + '\'' +
        ", price = " + price +
        ", ID = " + ID +
        ", url = " + url +
        ", tags = " + tags +
        ", vars = " + vars +
        ", images = " + images +
        '}';
  }

  /**
   * Reverses toJSON. The qty, price, id, title and url keys are required, and get throws
   * JSONException when one is missing. The casts need qty and price parsed as whole numbers that
   * fit an int, and id, title and url as strings; any other type throws ClassCastException. A
   * malformed url makes URI.create throw IllegalArgumentException.
   */
  protected PurchaseItem(JSONObject purchaseItem) throws JSONException {
    this.quantity = (Integer) purchaseItem.get(JSON_KEY_QUANTITY);
    this.price = (Integer) purchaseItem.get(JSON_KEY_PRICE);
    this.ID = (String) purchaseItem.get(JSON_KEY_ID);
    this.title = (String) purchaseItem.get(JSON_KEY_TITLE);
    this.url = URI.create((String) purchaseItem.get(JSON_KEY_URL));

    // Tags, vars and images are optional, and the opt methods return null for absent or wrongly
    // typed values, leaving the fields null.
    JSONArray tags = purchaseItem.optJSONArray(JSON_KEY_TAGS);

    if (tags != null) {
      this.tags = new ArrayList<>();

      for (int i = 0; i < tags.length(); i++) {
        // getString converts non-string elements to text, so a numeric tag 5 becomes "5".
        this.tags.add(tags.getString(i));
      }
    }

    this.vars = purchaseItem.optJSONObject(JSON_KEY_VARS);
    this.images = purchaseItem.optJSONObject(JSON_KEY_IMAGES);
  }
}
