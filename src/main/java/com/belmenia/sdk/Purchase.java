/*
 * Holds a purchase as a list of purchase items plus an optional status, custom vars, and referrer
 * message and notification IDs, and converts it to and from JSON. The public constructor
 * normalizes a mixed list into PurchaseItem objects. The protected constructor rebuilds a purchase
 * from the JSON that toJSON writes, and both directions share the same key constants. Both
 * constructors take the notification ID from the current session tracker rather than from the
 * caller or the JSON, so it reflects the session active when the object is created.
 */
package com.belmenia.sdk;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is deprecated.
 *
 * Represents a purchase with one or more purchase items.
 */
@Deprecated
public class Purchase {
  // JSON serialization keys
  protected static final String JSON_KEY_VARS = "vars";
  protected static final String JSON_KEY_MESSAGE_ID = "message_id";
  protected static final String JSON_KEY_NOTIFICATION_ID = "notification_id";
  protected static final String JSON_KEY_ITEMS = "items";
  protected static final String JSON_KEY_INCOMPLETE = "incomplete";

  /**
   * Set to a non-null list by both constructors and never reassigned, so toJSON can iterate it
   * directly.
   */
  private ArrayList<PurchaseItem> purchaseItems;
  /**
   * Null means the status was never set, and toJSON then omits the incomplete key.
   */
  private Boolean incomplete;
  /**
   * Created lazily by addVar or replaced by setVars; while null, no vars key is written.
   */
  private JSONObject vars;
  private String messageId;
  private String notificationId;

  /**
   * Constructor with a list of purchase items or content items
   *
   * @param purchaseItems information about purchased items
   */
  public Purchase(@NonNull ArrayList purchaseItems) {
    if (purchaseItems == null) {
      throw new IllegalArgumentException("Purchase Items must not be null");
    }

    this.purchaseItems = new ArrayList<>();
    // The raw list lets callers mix PurchaseItem and ContentItem entries. Entries of any other
    // type, including null, are dropped silently, so a list of three where one is a String yields
    // two items.
    for (Object item : purchaseItems) {
      if (item instanceof PurchaseItem) {
        this.purchaseItems.add((PurchaseItem) item);
      } else if (item instanceof ContentItem) {
        PurchaseItem purchaseItem = new PurchaseItem((ContentItem) item);
        this.purchaseItems.add(purchaseItem);
      }
    }
    // There is no setter for this field, so the ID is whatever the session tracker reports at the
    // moment of construction.
    this.notificationId = Carnival.getInstance().getSessionTracker().getSessionNotificationId();
  }


  /**
   * Add user-defined dynamic data
   *
   * @param key   Name of data
   * @param value Value of data. Should be JSONObject, JSONArray, String, Boolean, Integer, Long,
   *              Double, or NULL
   */
  public void addVar(String key, Object value) throws JSONException {
    // A null key is ignored, and no vars object is created for it.
    if (key == null) {
      return;
    }
    if (vars == null) {
      vars = new JSONObject();
    }
    // Replaces any earlier value stored under the same key.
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

    Purchase purchase = (Purchase) o;

    // Item lists compare element by element through PurchaseItem.equals, so the same items in a
    // different order are not equal.
    if (getPurchaseItems() != null ? !getPurchaseItems().equals(purchase.getPurchaseItems()) : purchase.getPurchaseItems() != null) {
      return false;
    }
    if (getIncomplete() != null ? !getIncomplete().equals(purchase.getIncomplete()) : purchase.getIncomplete() != null) {
      return false;
    }
    if (getVars() != null ? !getVars().equals(purchase.getVars()) : purchase.getVars() != null) {
      return false;
    }
    if (getMessageId() != null ? !getMessageId().equals(purchase.getMessageId()) : purchase.getMessageId() != null) {
      return false;
    }
    return getNotificationId() != null ? getNotificationId().equals(purchase.getNotificationId()) : purchase.getNotificationId() == null;

  }

  /**
   * Purchase status
   */
  Boolean getIncomplete() {
    return incomplete;
  }

  /**
   * Referrer notification message ID
   */
  public String getMessageId() {
    return messageId;
  }

  /**
   * Referrer notification ID
   */
  String getNotificationId() {
    return notificationId;
  }

  /**
   * Get purchase items for this purchase
   */
  public ArrayList<PurchaseItem> getPurchaseItems() {
    return purchaseItems;
  }

  public JSONObject getVars() {
    return vars;
  }

  @Override
  public int hashCode() {
    // Combines the same five fields that equals compares, with a multiply-by-31 step, so equal
    // purchases hash alike.
    int result = getPurchaseItems() != null ? getPurchaseItems().hashCode() : 0;
    result = 31 * result + (getIncomplete() != null ? getIncomplete().hashCode() : 0);
    result = 31 * result + (getVars() != null ? getVars().hashCode() : 0);
    result = 31 * result + (getMessageId() != null ? getMessageId().hashCode() : 0);
    result = 31 * result + (getNotificationId() != null ? getNotificationId().hashCode() : 0);
    return result;
  }

  /**
   * Set purchase status
   */
  void setIncomplete(Boolean incomplete) {
    this.incomplete = incomplete;
  }

  /**
   * Specify referrer notification message
   */
  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }


  public void setVars(JSONObject vars) {
    this.vars = vars;
  }


  public JSONObject toJSON() {
    JSONObject json = new JSONObject();

    try {
      JSONArray purchaseItems = new JSONArray();
      // Each item serializes itself, and an empty item list still produces an array, giving
      // {"items":[]}.
      for (PurchaseItem purchaseItem : this.purchaseItems) {
        purchaseItems.put(purchaseItem.toJSON());
      }
      json.put(JSON_KEY_ITEMS, purchaseItems);


      // Written only when set, since a null Boolean cannot be unboxed.
      if (incomplete != null) {
        json.put(JSON_KEY_INCOMPLETE, incomplete.booleanValue());
      }
      // putOpt skips null values, so unset vars and IDs leave their keys out instead of writing
      // null.
      json.putOpt(JSON_KEY_VARS, vars);
      json.putOpt(JSON_KEY_MESSAGE_ID, messageId);
      json.putOpt(JSON_KEY_NOTIFICATION_ID, notificationId);
    } catch (JSONException e) {
      // The error is logged rather than thrown, and the partly built object is still returned.
      Carnival.getLogger().e(Purchase.class.getSimpleName(), "Error building json: " + e.getLocalizedMessage());
    }
    return json;
  }

  @Override
  public String toString() {
    return "Purchase{" +
        "purchase items = " + purchaseItems +
        ", incomplete = " + incomplete +
        ", vars = " + vars +
        ", message id = " + messageId +
        ", notification id = " + notificationId +
        '}';
  }

  /**
   * The items key is required, and getJSONArray throws JSONException if it is missing or not an
   * array. The incomplete, vars and message_id keys are optional.
   */
  protected Purchase(JSONObject purchase) throws JSONException {
    this.purchaseItems = new ArrayList<>();

    JSONArray purchaseItemsJSON = purchase.getJSONArray(JSON_KEY_ITEMS);
    for (int i = 0; i < purchaseItemsJSON.length(); i++) {
      PurchaseItem item = new PurchaseItem(purchaseItemsJSON.getJSONObject(i));
      this.purchaseItems.add(item);
    }
    if (purchase.has(JSON_KEY_INCOMPLETE)) {
      // getBoolean also accepts the strings true and false, and throws for any other value.
      this.incomplete = purchase.getBoolean(JSON_KEY_INCOMPLETE);
    }

    this.vars = purchase.optJSONObject(JSON_KEY_VARS);

    if (purchase.has(JSON_KEY_MESSAGE_ID)) {
      this.messageId = purchase.getString(JSON_KEY_MESSAGE_ID);
    }

    // Any notification_id in the JSON is not read; the current session's ID is used instead, so a
    // round trip can change it.
    this.notificationId = Carnival.getInstance().getSessionTracker().getSessionNotificationId();
  }

}
