/*
 * Wraps a push payload Bundle, built either directly or from a Firebase RemoteMessage's data map
 * plus its collapse key, and reads typed fields from it. Plain fields come straight from bundle
 * keys; the message id, image and video urls are parsed from the JSON string under "_st", and
 * actions from the JSON string under "_st_actions", with parse failures logged and turned into
 * null. Integer notification ids are derived by hashing strings. A separate remote-input Bundle is
 * only stored and returned for callers.
 */
package com.belmenia.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NotificationBundle {
    private static final String TAG = "NotificationBundle";

    private Bundle bundle;
    private Bundle remoteInputBundle;

    public static final String BUNDLE_KEY_SOUND = "sound";
    public static final String BUNDLE_KEY_BADGE = "badge";
    public static final String BUNDLE_KEY_CATEGORY = "category";
    public static final String BUNDLE_KEY_PAYLOAD = "_st";
    public static final String BUNDLE_KEY_PAYLOAD_MID = "mid";
    public static final String BUNDLE_KEY_PAYLOAD_IMAGE = "image_url";
    public static final String BUNDLE_KEY_PAYLOAD_VIDEO = "video_url";
    public static final String BUNDLE_KEY_DEEP_LINK = "_u";
    public static final String BUNDLE_KEY_ACTIONS = "_st_actions";
    public static final String BUNDLE_KEY_ALERT = "alert";
    public static final String BUNDLE_KEY_TITLE = "title";
    public static final String BUNDLE_KEY_CHANNEL_ID = "_channel_id";
    public static final String BUNDLE_KEY_COLLAPSE_KEY = "collapse_key";
    public static final String EXTRA_NOTIFICATION_ID = "_nid";

    public NotificationBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Returns null when the key is absent or its value is not valid JSON; the parse error is
     * logged rather than thrown.
     */
    @Nullable
    private JSONObject getJSONFromPayload(String key) {
        JSONObject jObj = null;
        try {
            String value = bundle.getString(key);
            if (value != null) {
                jObj = new JSONObject(value);
            }
        } catch (JSONException jsone) {
            Carnival.getLogger().e(TAG, "Unable to get" + key + " from payload: " + bundle.toString() + ".\n" + jsone.getLocalizedMessage());
        }
        return jObj;
    }

    @Nullable
    private String getStringFromST(String key) {
        // The whole "_st" string is parsed again on every call, and null comes back when "_st" is
        // missing or empty, the key is missing or JSON null, or parsing fails.
        String value = null;
        String jsonStringifiedST = bundle.getString(BUNDLE_KEY_PAYLOAD);
        if (!TextUtils.isEmpty(jsonStringifiedST)) {
            try {
                JSONObject st = new JSONObject(jsonStringifiedST);
                if (!st.isNull(key)) {
                    value = st.getString(key);
                }
            } catch (JSONException jsone) {
                Carnival.getLogger().e(TAG, "Unable to get " + key + " from '" + BUNDLE_KEY_PAYLOAD + "' payload: " + jsonStringifiedST + ".\n" + jsone.getLocalizedMessage());
            }
        }
        return value;
    }

    public int generateAndroidNotificationID() {
        // Bundle.getString with a default also falls back when the stored value is null, so the
        // order of preference is collapse_key, then "_nid", then a random UUID.
        String carnivalNID = bundle.getString(EXTRA_NOTIFICATION_ID, UUID.randomUUID().toString());
        // Check if collapse_key exists and use for the notification ID
        String sender = bundle.getString(BUNDLE_KEY_COLLAPSE_KEY, carnivalNID);
        // Without either key the UUID makes each call return a different id, so callers needing a
        // stable id should call this once.
        return sender.hashCode();
    }

    @Nullable
    public JSONObject getActions() {
        return getJSONFromPayload(BUNDLE_KEY_ACTIONS);
    }

    @Nullable
    public String getAlert() {
        return bundle.getString(BUNDLE_KEY_ALERT);
    }

    @Nullable
    public String getChannelId() {
        return bundle.getString(BUNDLE_KEY_CHANNEL_ID);
    }

    @Nullable
    public String getDeepLink() {
        return bundle.getString(BUNDLE_KEY_DEEP_LINK);
    }

    /**
     * Returned as Object because the badge may arrive as a string from RemoteMessage data or as
     * another type in a Bundle built elsewhere.
     */
    @Nullable
    public Object getBadge() {
        return bundle.get(BUNDLE_KEY_BADGE);
    }

    @Nullable
    public String getCategory() {
        return bundle.getString(BUNDLE_KEY_CATEGORY);
    }

    public void setRemoteInputBundle(Bundle b) {
        this.remoteInputBundle = b;
    }

    public Bundle getRemoteInputBundle() {
        return this.remoteInputBundle;
    }

    @Nullable
    public String getSound(String defaultSound) {
        // defaultSound is returned when the key is missing or holds null.
        return bundle.getString(BUNDLE_KEY_SOUND, defaultSound);
    }

    public int generateAndroidNotificationActionID(String id) {
        // Appending the action id to the notification id keeps action ids distinct, so "_nid" "n1"
        // with ids "a" and "b" hashes "n1a" and "n1b".
        String carnivalNID = bundle.getString(EXTRA_NOTIFICATION_ID, UUID.randomUUID().toString());
        carnivalNID += id;
        return carnivalNID.hashCode();
    }

    @Nullable
    public String getTitle() {
        return bundle.getString(BUNDLE_KEY_TITLE);
    }

    @Nullable
    public String getMessageIdFromPayload() {
        return getStringFromST(BUNDLE_KEY_PAYLOAD_MID);
    }

    @Nullable
    public String getImageUrlFromPayload() {
        return getStringFromST(BUNDLE_KEY_PAYLOAD_IMAGE);
    }

    @Nullable
    public String getVideoUrlFromPayload() {
        return getStringFromST(BUNDLE_KEY_PAYLOAD_VIDEO);
    }

    @Nullable
    public String getNotificationId() {
        return bundle.getString(EXTRA_NOTIFICATION_ID);
    }

    /**
     * Checks if the push is a deep link or if it needs to be handled.
     *
     * @return true if the push is a deep link and shouldn't be processed by the sdk
     */
    public boolean isDeepLinkNotification() {
        // Only the key's presence counts, so an empty or null deep link still marks the push as a
        // deep link.
        return bundle.containsKey(BUNDLE_KEY_DEEP_LINK);
    }

    public NotificationBundle(RemoteMessage remoteMessage) {
        this.bundle = new Bundle();
        Map<String, String> data = remoteMessage.getData();

        for (String key : data.keySet()) {
            // Every data value is stored as a String, so numeric fields such as badge arrive as
            // text.
            bundle.putString(key, data.get(key));
        }

        // Written after the data loop, this overwrites any "collapse_key" entry from the data map
        // and may store null when the message has no collapse key.
        bundle.putString(BUNDLE_KEY_COLLAPSE_KEY, remoteMessage.getCollapseKey());
    }

}
