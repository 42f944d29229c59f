package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>A class that represents a Carnival device. It has its own set of attributes that are mutable.
 */
public final class Device extends PreferenceStore
{

	/**
	 * Stored under this exact key with no app key suffix, so one token is shared by every app key
	 * on the same preferences.
	 */
	private static final String PREFS_KEY_TOKEN = "CARNIVAL_KEY_TOKEN";
	/**
	 * The app key is appended to this prefix, so each app key keeps its own device id.
	 */
	private static final String PREFS_KEY_DEVICE_ID = "CARNIVAL_KEY_DEVICE_ID";
	private static final String PREFS_KEY_USER_ID = "com.belmenia.sdk.PREFS_KEY_USER_ID";
	private static final String PREFS_KEY_USER_EMAIL = "com.belmenia.sdk.PREFS_KEY_USER_EMAIL";

	/**
	 * Values returned by getNotificationsEnabled and sent as notifications_allowed; the JSON
	 * carries the number, not a boolean.
	 */
	protected static final int NOTIFICATIONS_DISABLED = 0;
	protected static final int NOTIFICATIONS_ENABLED = 1;
	protected static final int NOTIFICATIONS_QUIET = 2;

    private Map<String, Attribute> attributes = new HashMap<>();

	private int badge = 0;

	/**
	 * Starts as the inverse of the SDK's geo IP default; fillDevice overwrites it from the server
	 * response.
	 */
	private Boolean disabledGeoIpTracking = !Carnival.getInstance().isGeoIPTrackingDefaultEnabled();
	private String wrapperName;
	private String wrapperVersion;

	/**
	 * Default constructor.
	 */
	protected Device() {}

	/**
	 * Creates a device using an existing id.
	 * @param id a String representing the id of the device.
	 */
	protected Device(String id) {
		this();
		setDeviceId(id);
	}

	protected static void clearCache() {
		cachedDevice = null;
	}

	protected static Device fromCache() {
		return cachedDevice;
	}

	/**
	 * Single shared instance for the process; cache() replaces it and clearCache() drops it.
	 */
	private static Device cachedDevice;

	/**
	 * Retrieves the notification channels available for the app.
	 *
	 * @return a List of the app's available notification channels
	 */
	protected static List<NotificationChannel> getNotificationChannels() {
		return retrieveNotificationChannels(getContext());
	}

	/**
	 * Checks if the app can post notifications.
	 * <p />
	 * Returns NOTIFICATIONS_ENABLED when no context is available.
	 *
	 * If SDK >= 26, the SDK will check if the channels are enabled / enabled quietly. Will return
	 * NOTIFICATIONS_DISABLED if all channels are disabled or if notifications are disabled for the app.
	 *
	 * @param context Context
	 * @return one of NOTIFICATIONS_DISABLED, NOTIFICATIONS_ENABLED or NOTIFICATIONS_QUIET
	 */
	private static int isNotificationEnabled(@Nullable Context context) {
		// Without a context nothing can be checked, so notifications are reported as enabled.
		if (context == null) {
			return NOTIFICATIONS_ENABLED;
		}

		int result = NOTIFICATIONS_ENABLED;
		// Channels exist only from API 26; below that only the app-wide switch counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			List<NotificationChannel> channels = retrieveNotificationChannels(context);
			// An app with no channels keeps the enabled result rather than disabled.
			if (channels != null && channels.size() > 0) {
				boolean quiet = true;
				boolean disabled = true;
				for (NotificationChannel channel : channels) {
					// One channel above IMPORTANCE_NONE is enough to make the app not disabled.
					if (channel.getImportance() > NotificationManager.IMPORTANCE_NONE) {
						disabled = false;
					}
					// Quiet only when every channel is at IMPORTANCE_MIN or lower; one louder
					// channel makes it enabled.
					if (channel.getImportance() > NotificationManager.IMPORTANCE_MIN) {
						quiet = false;
					}
				}
				// Disabled is checked first because an all-NONE set of channels also satisfies the
				// quiet test.
				if (disabled) {
					result = NOTIFICATIONS_DISABLED;
				} else if (quiet) {
					result = NOTIFICATIONS_QUIET;
				}
			}
		}

		// The app-wide switch overrides the channel result; 0 is NOTIFICATIONS_DISABLED.
		return NotificationManagerCompat.from(context).areNotificationsEnabled() ? result : 0;
	}

	@TargetApi(26)
	private static List<NotificationChannel> retrieveNotificationChannels(@NonNull Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null if the notification service is unavailable; callers must handle it.
		return manager != null ? manager.getNotificationChannels() : null;	}

    /**
     * Adds a collection of attributes to the existing attributes.
     *
     * @param map an AttributeMap containing the attributes to be added.
     */
    protected void addAttributes(AttributeMap map) {
        Map<String, Device.Attribute> stagedAttributes = map.getAttributes();
        Iterator<String> iterator = stagedAttributes.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // Same keys replace existing attributes; keys not in the map are kept.
            setAttribute(key, stagedAttributes.get(key));
        }
    }

	/**
	 * Caches the current device. Sets the cached device to this device.
	 */
	protected Device cache() {
		cachedDevice = this;
		return this;
	}

    /**
     * Clears all currently set attributes.
     */
    protected void clearAttributes() {
        // The old map is kept so its attributes can be nulled after the field is replaced.
        Map<String, Attribute> stagedAttributes = this.attributes;

        // swaps in an empty map and sets the value of each previous attribute to null
        this.attributes = new HashMap<>();

        Iterator<String> iterator = stagedAttributes.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Attribute attr = stagedAttributes.get(key);
            if (attr != null) {
                // Attribute objects are nulled in place, so anyone still holding them sees a null
                // value.
                attr.setValue(null);
            }
        }

    }

	/**
	 * Retrieves the version name of the app for the device from the PackageManager.
	 *
	 * @return a String representing the version name of the app for the device.
	 */
	protected String getAppVersion() {
		Context context = getContext();
		if (context != null) {
			try {
				// The NameNotFoundException is swallowed and an empty string is returned instead.
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) { /* do nothing */}
		}

		return "";
	}

	protected Attribute getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Returns all of the attributes of a device.
	 *
	 * @return a Map containing all the attributes of a device.
	 */
	protected Map<String, Device.Attribute> getAttributes() {
		// The live map is returned, so callers' changes alter the device's attributes.
		return attributes;
	}

	/**
	 * Gets the badge number for the device.
	 *
	 * @return an integer representing the badge number for the device.
	 */
	protected int getBadge() {
		return this.badge;
	}

	/**
	 * Gets the Carnival device id.
	 *
	 * @return a string representing the Carnival device id.
	 */
	protected String getDeviceId() {
		// Move device id from default shared preferences to named shared preference if it's stored there
        String carnivalPrefsDeviceId = getDefaultPreferences().getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), null);
        // A non-empty id found in the default preferences is copied into the named preferences and
        // then removed, so the move happens once.
        if (!TextUtils.isEmpty(carnivalPrefsDeviceId)) {
            setDeviceId(carnivalPrefsDeviceId);
            getDefaultPreferences().edit().remove(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey()).apply();
        }

        // Returns null when no id has been stored for the current app key.
        return getSharedPreferences().getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), null);
	}

	/**
	 * Gets the device's hardware name based off build information.
	 *
	 * @return this ends up being the device model.
	 */
	protected String getHardwareName() {
		return Build.MODEL;
	}

	/**
	 * Gets the hardware version of a device based off build information.
	 *
	 * On Android this returns the device hardware (AKA the code name)
	 *
	 * @return a String representing the hardware version of a device.
	 */
	protected String getHardwareVersion() {
		return Build.HARDWARE;
	}

	@Nullable
	protected String getInAppMessagePath() {
		// All device paths below return null until a device id exists; "7" is the API version,
		// matching api_version in the JSON.
		return hasDeviceId() ? String.format("/v%s/devices/%s/messages/in_app_message.json", "7", getDeviceId()) : null;
	}

	/**
	 * Gets this locale of the device, based off its language and country code.
	 *
	 * @return a String containing the locale of the device.
	 */
	protected String getLocale() {
		return Locale.getDefault().toString();
	}

	@Nullable
	protected String getMessagePath(String messageId) {
		return hasDeviceId() ? String.format("/v%s/devices/%s/messages/%s.json", "7", getDeviceId(), messageId) : null;
	}

	@Nullable
	protected String getMessageUnreadCountPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s/messages/unread_count.json", "7", getDeviceId()) : null;
	}

	@Nullable
	protected String getMessagesPath(ContentType contentType) {
		// The content type name is lowercased, e.g. JSON gives "/v7/devices/<id>/messages.json".
		return hasDeviceId() ? String.format("/v%s/devices/%s/messages.%s", "7", getDeviceId(), contentType.toString().toLowerCase()) : null;
	}

	/**
	 * Relative URI for getting the in app message JSON for the notification
	 * associated with the in-app message.
	 *
	 * @param notificationId the id of the notification
	 * @return the relative URI, or null if the device has no id
	 */
	@Nullable
	protected String getNotificationMessagePath(String notificationId) {
		return hasDeviceId() ? String.format("/v%s/devices/%s/notifications/%s/message.json", "7", getDeviceId(), notificationId) : null;
	}

	/**
	 * Checks in the Application if the user has enabled or disabled notifications
	 * @see #isNotificationEnabled(Context)
	 *
	 * @return one of NOTIFICATIONS_DISABLED, NOTIFICATIONS_ENABLED or NOTIFICATIONS_QUIET
	 */
	protected int getNotificationsEnabled() {
		return isNotificationEnabled(getContext());
	}

	/**
	 * Gets the operating system version for the devices running OS.
	 *
	 * @return a String representing the device's operating system version.
	 */
	protected String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Nullable
	protected String getPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s.json", "7", getDeviceId()) : null;
	}

	@Nullable
	protected String getRecommendationsPath(String sectionId) {
		return hasDeviceId() ? String.format("/v%s/devices/%s/recommendations.json?section_id=%s", "7", getDeviceId(), sectionId) : null;
	}

	/**
	 * Gets the time zone of the device.
	 *
	 * @return a String representing the time zone of the device.
	 */
	protected String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Gets the token of the device.
	 *
	 * @return a String containing the token of the device.
	 */
	protected String getToken() {
		return getSharedPreferences().getString(PREFS_KEY_TOKEN, null);
	}

	/**
	 * Gets the URI path to track the device.
	 *
	 * @return a String containing the URI path for device tracking.
	 */
	@Nullable
	protected String getTrackPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s/track.json", "7", getDeviceId()) : null;
	}

	/**
	 * Gets the user email for the device.
	 *
	 * @return a String representing the user email of the device.
	 */
	protected String getUserEmail() {
		return getSharedPreferences().getString(PREFS_KEY_USER_EMAIL, null);
	}

	/**
	 * Gets the user ID of the device.
	 *
	 * @return a String containing the user ID of the device.
	 */
	protected String getUserId() {
		return getSharedPreferences().getString(PREFS_KEY_USER_ID, null);
	}

	protected String getWrapperName() {
		return wrapperName;
	}

	protected String getWrapperVersion() {
		return wrapperVersion;
	}

	/**
	 * Verifies if the device has a valid assigned device ID.
	 *
	 * @return a boolean representing whether or not the device has a valid device id.
	 */
	protected boolean hasDeviceId() {
		return !TextUtils.isEmpty(getDeviceId());
	}

	@Nullable
	protected Boolean isGeoIpTrackingDisabled() {
		return disabledGeoIpTracking;
	}

	@Nullable
	protected String postDeviceClearPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s/clear", "7", getDeviceId()) : null;
	}

	@Nullable
	protected String postLocationPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s/locations.json", "7", getDeviceId()) : null;
	}

	@Nullable
	protected String postMessageMarkAsReadPath(String messageId) {
		return hasDeviceId() ? String.format("/v%s/devices/%s/messages/%s/mark_as_read.json", "7", getDeviceId(), messageId) : null;
	}

	@Nullable
	protected String postMessagesMarkAsReadPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s/messages/mark_as_read.json", "7", getDeviceId()) : null;
	}

	/**
	 * Gets the URI path for POST requests with the current API VERSION included.
	 *
	 * @return a String containing the URI path for POST requests with the current API VERSION included.
	 */
	protected String postPath() {
		// The only path that needs no device id, because it creates the device.
		return String.format("/v%s/devices.json", "7");
	}

	@Nullable
	protected String postSessionPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s/sessions.json", "7", getDeviceId()) : null;
	}

    /**
     * Gets the URI path for purchase requests with the current API VERSION included.
     *
     * @return a String containing the URI path for purchase requests with the current API VERSION included.
     */
    protected
    @Nullable
    String purchasePath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/purchase", "7", getDeviceId()) : null;
    }

	/**
	 * Gets the URI path for PUT request with the current API VERSION included.
	 *
	 * @return a String containing the URI path for PUT request with the current API VERSION included.
	 */
	@Nullable
	protected String putPath() {
		return hasDeviceId() ? String.format("/v%s/devices/%s.json", "7", getDeviceId()) : null;
	}

    /**
     * Sets an attribute to the device.
     *
     * @param key String the key of the attribute to add.
     * @param value the attribute to store under the key
     */
    protected synchronized void setAttribute(String key, Device.Attribute value) {
        // Synchronized on the device, but setAttributes and clearAttributes replace the map
        // without the lock.
        this.attributes.put(key, value);
    }

    /**
     * Sets the attributes of a device with a collection of attributes.
     *
     * @param attributes a collection of attributes to set the attributes of the device with.
     */
    protected void setAttributes(AttributeMap attributes) {
        // The map from the AttributeMap becomes this device's map; earlier attributes are dropped.
        this.attributes = attributes.getAttributes();
    }

	/**
	 * Sets the badge number for the device.
	 *
	 * @param badge an integer representing the badge number for the device.
	 */
	protected void setBadge(int badge) {
		this.badge = badge;
	}

	/**
	 * Sets the device id for the device.
	 *
	 * @param id a String containing the device id for the device.
	 */
	protected void setDeviceId(String id) {
		// Without an app key the id would have no key to go under, so it is not stored.
		if (TextUtils.isEmpty(Carnival.getInstance().getAppKey())) {
			return;
		}
		// commit() writes synchronously, so getDeviceId sees the id right after this returns.
		getSharedPreferences().edit().putString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), id).commit();
	}

	protected void setDisabledGeoIpTracking(Boolean value) {
		disabledGeoIpTracking = value;
	}

	/**
	 * Sets the token for the device.
	 *
	 * @param token a String containing the token for the device.
	 */
	protected void setToken(String token) {
		// Passing null stores null, which removes the key and makes getToken return null.
		getSharedPreferences().edit().putString(PREFS_KEY_TOKEN, token).commit();
	}

	/**
	 * Sets the user email for the device.
	 *
	 * @param email a String containing the user email for the device.
	 */
	protected void setUserEmail(@Nullable String email) {
		getSharedPreferences().edit().putString(PREFS_KEY_USER_EMAIL, email).commit();
	}

	/**
	 * Sets the user ID for the device.
	 *
	 * @param id a String containing the user ID for the device.
	 */
	protected void setUserId(@Nullable String id) {
		getSharedPreferences().edit().putString(PREFS_KEY_USER_ID, id).commit();
	}

	protected void setWrapperName(String wrapperName) {
		this.wrapperName = wrapperName;
	}

	protected void setWrapperVersion(String wrapperVersion) {
		this.wrapperVersion = wrapperVersion;
	}

    @Nullable
    protected
    String varsPath() {
        return hasDeviceId() ? String.format("/v%s/devices/%s/vars", "7", getDeviceId()) : null;
    }

    /**
	 * Device attributes made up of a value and JSON label.
	 */
	protected interface Attribute<T> {

		String JSON_KEY_ATTRIBUTE_VALUE = "value";
		String JSON_KEY_ATTRIBUTE_TYPE = "type";

		T getValue();

		void setValue(T value);

		JSONObject toJson() throws JSONException;
	}

	protected static final class ArrayAttribute<T> implements Attribute<ArrayList<T>> {

		private ArrayList<T> value;
		private String type;

		public ArrayAttribute(ArrayList<T> value, Class<T> clazz) {
			this.value = value;
			// Type is the lowercased simple class name, e.g. Date gives "date" and Integer gives
			// "integer".
			this.type = clazz.getSimpleName().toLowerCase(Locale.US);
		}

		@Override
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();

			if (this.value == null) {
				json.put(Attribute.JSON_KEY_ATTRIBUTE_VALUE, JSONObject.NULL);
			} else if ("date".equals(type)) {
				JSONArray jsonArray = new JSONArray();
				// Casting to Date elements is only sound when the type is "date", which the branch
				// checks.
				for (Date item : (ArrayList<Date>) value) {
					// Dates go to the server as whole seconds; 1500 ms becomes 1.
					jsonArray.put(item.getTime() / 1000);
				}
				json.put(Attribute.JSON_KEY_ATTRIBUTE_VALUE, jsonArray);
			} else {
				json.put(Attribute.JSON_KEY_ATTRIBUTE_VALUE, new JSONArray(this.value));
			}

			json.put(Attribute.JSON_KEY_ATTRIBUTE_TYPE, this.type);
			return json;
		}

		@Override
		public ArrayList<T> getValue() {
			return value;
		}

		@Override
		public void setValue(@Nullable ArrayList<T> value) {
			this.value = value;
		}
	}

	protected static final class DateAttribute implements Attribute<Date> {

		private Date value;

		public DateAttribute(Date date) {
			this.value = date;
		}

		@Override
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			// Seconds since the epoch, truncated: 90 999 ms is sent as 90.
			json.put(Attribute.JSON_KEY_ATTRIBUTE_VALUE, this.value == null ? JSONObject.NULL : this.value.getTime() / 1000);
			// The type is fixed as "date", unlike the other attribute types, which come from the
			// class.
			json.put(Attribute.JSON_KEY_ATTRIBUTE_TYPE, "date");
			return json;
		}

		@Override
		public Date getValue() {
			return value;
		}

		@Override
		public void setValue(Date value) {
			this.value = value;
		}
	}

	protected static final class GenericAttribute<T> implements Attribute<T> {

		private T value;
		private String type;

		public GenericAttribute(T value, Class<T> clazz) {
			this.value = value;
			this.type = clazz.getSimpleName().toLowerCase(Locale.US);
		}

		@Override
		public T getValue() {
			return value;
		}

		@Override
		public void setValue(T value) {
			this.value = value;
		}

		@Override
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(Attribute.JSON_KEY_ATTRIBUTE_VALUE, this.value == null ? JSONObject.NULL : this.value);
			json.put(Attribute.JSON_KEY_ATTRIBUTE_TYPE, this.type);
			return json;
		}
	}

	protected enum ContentType {
		HTML,
		JSON
	}

	protected String getMessagesPath() {
		return getMessagesPath(ContentType.JSON);
	}

	protected String getOsName() {
		return "Android";
	}

	protected String getSdkVersion() {
		// Sent as sdk_version in the device JSON.
		return "10.1.0";
	}

	protected String getPushPlatform() {
		return "gcm-android";
	}

}
