package com.belmenia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app message that has been received from Carnival.
 */
@Deprecated
public final class Message implements Comparable<Message>, Parcelable {
    /**
     * The last known total of unread messages.
     */
    private static int unreadMessageCount = 0;


    /**
     * Various Carnival message types
     */
    public static final String TYPE_TEXT = "text_message";
    public static final String TYPE_LINK = "link_message";
    public static final String TYPE_PUSH = "push_message";
    public static final String TYPE_IMAGE = "image_message";
    public static final String TYPE_VIDEO = "video_message";
    public static final String TYPE_FAKE_CALL_MESSAGE = "fake_call_message";

    private String title;
    private String messageID;
    private String text;
    private String htmlText;
    private String appId;
    private String type;
    private String contentURL;
    private String imageURL;
    private String mediaURL;
    private boolean shareable;
    private String foregroundColour;
    private String backgroundColour;
    private boolean read;
    private ArrayList<String> notifications;
    private Date createdAt;
    private HashMap<String, String> attributes;

    private static DateFormat dateFormat = new DateFormat();


    protected Message(String json) throws JSONException {
        this(new JSONObject(json));
    }

    protected Message(JSONObject json) {
        notifications = new ArrayList<String>();

        // isNull also covers JSON null, so an explicit null gets the default instead of the string
        // "null" that optString would give.
        title = jsonOptStringProperNull(json, "title", null);
        messageID = jsonOptStringProperNull(json, "id", null);
        // Text and HTML text default to the empty string and the other strings to null.
        text = jsonOptStringProperNull(json, "text", "");
        htmlText = jsonOptStringProperNull(json,"html_text","");
        appId = jsonOptStringProperNull(json, "app_id", null);
        type = jsonOptStringProperNull(json, "type", null);
        contentURL = jsonOptStringProperNull(json, "url", null);
        imageURL = jsonOptStringProperNull(json, "card_image_url", null);
        mediaURL = jsonOptStringProperNull(json, "card_media_url", null);
        shareable = json.optBoolean(JSON_KEY_SHARE, false);
        foregroundColour = jsonOptStringProperNull(json, JSON_KEY_FOREGROUND, null);
        backgroundColour = jsonOptStringProperNull(json, JSON_KEY_BACKGROUND, null);
        // Missing is_read means unread.
        read = json.optBoolean("is_read");
        // Without a "custom" object, attributes stay null; this constructor sets no empty map.
        setAttributes(json.optJSONObject("custom"));
        String dateString = json.optString(JSON_KEY_CREATED_AT, null);
        try {
            // An unparseable created_at becomes the epoch instead of failing the whole message.
            createdAt = dateFormat.parse(dateString);
        } catch (ParseException e) {
            createdAt = new Date(0);
        }

        // Missing "notifications" leaves optJSONArray null, so the loop needs the key present.
        JSONArray notifications = json.optJSONArray(JSON_KEY_NOTIFICATIONS);
        for (int i = 0; i < notifications.length(); i++) {
            // Each entry must be an object; entries without an ID add null to the list.
            String notificationId = notifications.optJSONObject(i).optString(JSON_KEY_NOTIFICATION_ID, null);
            this.notifications.add(notificationId);
        }
    }

    /**
     * Defaults for the no-argument Builder, including two sample attributes and the current time
     * as creation date.
     */
    private Message() {
        this.title = "";
        this.messageID = null;
        this.text = "";
        this.htmlText = "";
        this.appId = null;
        this.type = TYPE_TEXT;
        this.contentURL = null;
        this.imageURL = null;
        this.mediaURL = null;
        this.shareable = false;
        this.foregroundColour = "ffffff";
        this.backgroundColour = "000000";
        this.notifications = new ArrayList<String>();
        this.createdAt = new Date();
        this.attributes = new HashMap<String, String>();

        this.attributes.put("Test", "Test Value");
        this.attributes.put("Test2", "Test Value 2");
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; media URL comes before
     * image URL in both.
     */
    private Message(Parcel in) {
        title = in.readString();
        messageID = in.readString();
        text = in.readString();
        htmlText = in.readString();
        appId = in.readString();
        type = in.readString();
        contentURL = in.readString();
        mediaURL = in.readString();
        imageURL = in.readString();
        foregroundColour = in.readString();
        backgroundColour = in.readString();
        shareable = in.readByte() != 0;
        read = in.readByte() != 0;
        notifications = new ArrayList<>();
        in.readStringList(notifications);
        createdAt = new Date(in.readLong());
        // The string class loader is enough here because attribute keys and values are all
        // strings.
        attributes = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Get the current total unread message count.
     *
     * @return Unread Message Count.
     */
    protected static int getUnreadMessageCount() {
        // Make a request to update the count
        RequestRunnable.GetMessageUnreadCountRunnable countRunnable = new RequestRunnable.GetMessageUnreadCountRunnable(null);
        Carnival.getInstance().getExecutorQueue().submit(countRunnable);
        return Message.unreadMessageCount;
    }

    /**
     * Get the current total unread message count from the server
     *
     * @param handler Handler for the request to the server
     */
    protected static void getUnreadMessageCount(@Nullable final Carnival.CarnivalHandler<Integer> handler) {
        // Both callbacks skip a null handler, so passing null only starts the refresh.
        RequestRunnable.GetMessageUnreadCountRunnable countRunnable = new RequestRunnable.GetMessageUnreadCountRunnable(new RequestRunnable.ResponseHandler<Integer>() {
            @Override
            public void onFailure(int statusCode, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Integer unreadMessageCount) {
                if (handler != null) {
                    handler.onSuccess(unreadMessageCount);
                }
            }
        });
        Carnival.getInstance().getExecutorQueue().submit(countRunnable);
    }

    private static String jsonOptStringProperNull(JSONObject jsonObject, String key, String defaultObject) {
        // Same null handling as the constructor: absent keys and JSON null both yield the default.
        String def = defaultObject;
        if (!jsonObject.isNull(key)) {
            def = jsonObject.optString(key, defaultObject);
        }
        return def;
    }

    protected static void setUnreadMessageCount(int count) {
        Context appContext = Carnival.getInstance().getApplicationContext();

        // The broadcast goes out only on a real change and only with a context; the cached value
        // is updated regardless.
        if (Message.unreadMessageCount != count && appContext != null) {
            // We have a new variable to notify
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
            Intent intent = new Intent("com.belmenia.sdk.MESSAGE_COUNT_UPDATE");
            intent.putExtra("UNREAD_MESSAGE_COUNT", count);
            manager.sendBroadcast(intent);
        }

        Message.unreadMessageCount = count;
    }

    @Override
    public boolean equals(Object b) {
        if (b == null || !(b instanceof Message)) {
            return false;
        }
        if (b == this) {
            return true;
        }

        // Equality only compares hash codes, so two different messages with colliding hashes count
        // as equal.
        return this.hashCode() == b.hashCode();
    }

    /**
     * @return Additional attributes and data that is associated with the message.
     */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    protected String getBackgroundColour() {
        return backgroundColour;
    }

    /**
     * @return The url that has been associated with the message.
     */
    public String getContentURL() {
        return contentURL;
    }

    /**
     * @return A date with the point in time that this Message was created on the server.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    protected String getForegroundColour() {
        return foregroundColour;
    }

    /**
     * @return The message text as an html string. Might be null, or empty.
     */
    public String getHtmlText() {
        return htmlText;
    }

    /**
     * @return The url of an image that has been sent with the message.
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * @return The url of a media file that has been sent with the message.
     */
    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * @return The Carnival unique identifier of the message.
     */
    public String getMessageID() {
        return messageID;
    }

    protected ArrayList<String> getNotifications() {
        return notifications;
    }

    /**
     * @return The title of the message.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The message text as a plain string. Might be null, or empty.
     */
    public String getText() {
        return text;
    }

    /**
     * @return The internal type of the message. Carnival internal use only.
     */
    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Standard 17/31 combination over every field except attributes; null fields count as 0
        // and booleans as 0 or 1.
        int result = 17;
        result = 31 * result + ((title == null) ? 0 : title.hashCode());
        result = 31 * result + ((messageID == null) ? 0 : messageID.hashCode());
        result = 31 * result + ((text == null) ? 0 : text.hashCode());
        result = 31 * result + ((htmlText == null) ? 0 : htmlText.hashCode());
        result = 31 * result + ((appId == null) ? 0 : appId.hashCode());
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        result = 31 * result + ((contentURL == null) ? 0 : contentURL.hashCode());
        result = 31 * result + ((mediaURL == null) ? 0 : mediaURL.hashCode());
        result = 31 * result + ((imageURL == null) ? 0 : imageURL.hashCode());
        result = 31 * result + ((foregroundColour == null) ? 0 : foregroundColour.hashCode());
        result = 31 * result + ((backgroundColour == null) ? 0 : backgroundColour.hashCode());
        result = 31 * result + (shareable ? 1 : 0);
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (notifications == null ? 0 : notifications.hashCode());
        result = 31 * result + (createdAt == null ? 0 : createdAt.hashCode());

        return result;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * @return Whether the message is shareable.
     */
    public boolean isShareable() {
        return shareable;
    }

    /**
     * Sets the attributes user information associated with the message
     *
     * @param attributes JSONObject with the attributes associated with the message.
     */
    protected void setAttributes(JSONObject attributes) {
        if (attributes == null) {
            return;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Values that aren't strings are turned into their string form; a key that can't
                // be read is logged and skipped.
                String item = attributes.getString(key);
                result.put(key, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The old attribute map is replaced, not merged.
        this.attributes = result;
    }

    protected void setRead(boolean isRead) {
        this.read = isRead;
    }

    /**
     * @return A JSON representation of the message
     */
    protected JSONObject toJSON() {
        // Share is not written here, so it comes back false after a round trip through JSON.
        JSONObject messageJSON = new JSONObject();
        try {
            JSONArray notificationsJSON = new JSONArray();
            messageJSON.put(JSON_KEY_TITLE, title);
            messageJSON.put(JSON_KEY_ID, messageID);
            messageJSON.put(JSON_KEY_TEXT, text);
            messageJSON.put(JSON_KEY_APP_ID, appId);
            messageJSON.put(JSON_KEY_TYPE, type);
            messageJSON.put(JSON_KEY_URL, contentURL);
            messageJSON.put(JSON_KEY_IMAGE_URL, imageURL);
            messageJSON.put(JSON_KEY_MEDIA_URL, mediaURL);
            messageJSON.put(JSON_KEY_BACKGROUND, backgroundColour);
            messageJSON.put(JSON_KEY_FOREGROUND, foregroundColour);
            messageJSON.put(JSON_KEY_READ, read);
            messageJSON.put(JSON_KEY_HTML_TEXT, htmlText);
            // Throws if createdAt is null; the date must be in the form DateFormat parses in the
            // constructor.
            messageJSON.put(JSON_KEY_CREATED_AT, dateFormat.format(createdAt));

            JSONObject customJSON = new JSONObject();
            // Throws if attributes is null, as after parsing JSON without a "custom" object.
            for (String key : this.attributes.keySet()) {
                customJSON.put(key, this.attributes.get(key));
            }
            messageJSON.put(JSON_KEY_CUSTOM, customJSON);

            for (String notification : this.notifications) {
                JSONObject notificationJSON = new JSONObject();
                notificationJSON.put(JSON_KEY_NOTIFICATION_ID, notification);
                notificationsJSON.put(notificationJSON);
            }
            messageJSON.put(JSON_KEY_NOTIFICATIONS, notificationsJSON);

        } catch (JSONException e) {
            // Errors are logged and the object built so far is still returned.
            Carnival.getLogger().e(Message.class.getSimpleName(), "Error building json: " + e.getLocalizedMessage());
        }
        return messageJSON;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(messageID);
        dest.writeString(text);
        dest.writeString(htmlText);
        dest.writeString(appId);
        dest.writeString(type);
        dest.writeString(contentURL);
        dest.writeString(mediaURL);
        dest.writeString(imageURL);
        dest.writeString(foregroundColour);
        dest.writeString(backgroundColour);
        dest.writeByte((byte) (shareable ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeStringList(notifications);
        // The creation date is stored as epoch milliseconds and must not be null here.
        dest.writeLong(createdAt.getTime());
        dest.writeMap(attributes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(@NonNull Message m) {
        // A message with no creation date ranks equal to all others.
        if (getCreatedAt() != null && m.getCreatedAt() != null) {
            return getCreatedAt().compareTo(m.getCreatedAt());
        } else {
            return 0;
        }
    }

    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_TEXT = "text";
    private static final String JSON_KEY_HTML_TEXT = "html_text";
    private static final String JSON_KEY_APP_ID = "app_id";
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_IMAGE_URL = "card_image_url";
    private static final String JSON_KEY_MEDIA_URL = "card_media_url";
    private static final String JSON_KEY_SHARE = "share";
    private static final String JSON_KEY_FOREGROUND = "fg";
    private static final String JSON_KEY_BACKGROUND = "bg";
    private static final String JSON_KEY_CUSTOM = "custom";
    private static final String JSON_KEY_READ = "is_read";
	/**
	 * The notification list and its entries both use the key "id", as messages do, but at
	 * different levels.
	 */
	private static final String JSON_KEY_NOTIFICATIONS = "notifications";
	private static final String JSON_KEY_NOTIFICATION_ID = "id";
    private static final String JSON_KEY_CREATED_AT = "created_at";

    /**
     * Setters change the wrapped Message directly, and build() returns that same object, so later
     * setter calls still affect it.
     */
    protected static class Builder {

        Message message;

        public Builder() {
            message = new Message();
        }

        public Builder(String json) throws JSONException {
            message = new Message(new JSONObject(json));
        }

        public Builder(JSONObject json) {
            message = new Message(json);
        }

        public Builder(Parcel in) {
            message = new Message(in);
        }

        public Message build() {
            return message;
        }

        public Builder setAppId(String appId) {
            message.appId = appId;
            return this;
        }

        public Builder setBackgroundColour(String backgroundColour) {
            message.backgroundColour = backgroundColour;
            return this;
        }

        public Builder setContentURL(String contentURL) {
            message.contentURL = contentURL;
            return this;
        }

        public Builder setCreatedAt(Date createdAt) {
            message.createdAt = createdAt;
            return this;
        }

        public Builder setForegroundColour(String foregroundColour) {
            message.foregroundColour = foregroundColour;
            return this;
        }

        public Builder setHtmlText(String htmlText) {
            message.htmlText = htmlText;
            return this;
        }


        public Builder setImageURL(String imageURL) {
            message.imageURL = imageURL;
            return this;
        }

        public Builder setMediaURL(String mediaURL) {
            message.mediaURL = mediaURL;
            return this;
        }

        public Builder setMessageID(String messageID) {
            message.messageID = messageID;
            return this;
        }

        public Builder setNotifications(ArrayList<String> notifications) {
            message.notifications = notifications;
            return this;
        }

        public Builder setShareable(boolean shareable) {
            message.shareable = shareable;
            return this;
        }

        public Builder setText(String text) {
            message.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            message.title = title;
            return this;
        }

        public Builder setType(String type) {
            message.type = type;
            return this;
        }

    }

}
