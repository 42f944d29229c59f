/*
 * Translates between a Device and JSON that holds its fields under a "device" key. The static
 * fillDevice reads such JSON into an existing Device, replacing its custom attributes and storing
 * id, user id, email and token through the Device setters. An instance holds one Device and one
 * growing JSONObject. Each add method reads a value from the device and writes it as a key,
 * attribute adds merge into the "custom" object, and toJson wraps the result.
 */
package com.belmenia.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceJSONBuilder {

    private static final String TAG = Device.class.getSimpleName();
    private static final String JSON_KEY_DEVICE = "device";
    private static final String JSON_KEY_TIME_ZONE = "time_zone";
    private static final String JSON_KEY_TOKEN = "token";
    private static final String JSON_KEY_LOCALE = "locale";
    private static final String JSON_KEY_HARDWARE_NAME = "hardware_name";
    private static final String JSON_KEY_HARDWARE_VERSION = "hardware_version";
    private static final String JSON_KEY_OS_NAME = "os_name";
    private static final String JSON_KEY_OS_VERSION = "os_version";
    private static final String JSON_KEY_SDK_VERSION = "sdk_version";
    private static final String JSON_KEY_PLATFORM = "platform";
    private static final String JSON_KEY_PUSH_PLATFORM = "push_platform";
    private static final String JSON_KEY_USER_ID = "user_id";
    private static final String JSON_KEY_EMAIL = "user_email";
    private static final String JSON_KEY_BADGE = "badge";
    private static final String JSON_KEY_ATTRIBUTES = "custom";
    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_APP_VERSION = "app_version";
    private static final String JSON_KEY_API_VERSION = "api_version";
    private static final String JSON_KEY_DISABLED_GEOIP = "disabled_geoip_tracking";
    private static final String JSON_KEY_NOTIFICATION_ENABLED = "notifications_allowed";
    private static final String JSON_KEY_WRAPPER_NAME = "wrapper_name";
    private static final String JSON_KEY_WRAPPER_VERSION = "wrapper_version";


    private Device device = null;
    private JSONObject deviceJson = null;


    private DeviceJSONBuilder() {}

    /**
     * Returns the builder unchanged when key is null or the device holds no attribute under it.
     * Otherwise it wraps that one attribute in a map, so the merge below adds it to "custom"
     * without touching entries already there.
     */
    private DeviceJSONBuilder addAttributeJson(String key) throws JSONException {
        if (key != null && device.getAttribute(key) != null) {
            Map<String, Device.Attribute> singleAttribute = new HashMap<>();
            singleAttribute.put(key, device.getAttribute(key));
            return addAttributeJson(singleAttribute);
        }
        return this;
    }

    /**
     * Chooses the Attribute kind by the shape of "value": JSON null gives a GenericAttribute
     * holding null, an array gives an ArrayAttribute, and anything else gives a GenericAttribute.
     * Values are kept as org.json returns them and clazz only sets the type label, so
     * {"type":"integer","value":[1,2]} becomes an ArrayAttribute of [1, 2] labelled "integer".
     */
    @NonNull
    private static Device.Attribute getAttributeFromJson(JSONObject attr, Class clazz) throws JSONException {
        Device.Attribute attribute;
        // get throws JSONException when "value" is missing, so the isNull test below only sees an
        // explicit JSON null.
        Object value = attr.get(Device.Attribute.JSON_KEY_ATTRIBUTE_VALUE);
        if (attr.isNull(Device.Attribute.JSON_KEY_ATTRIBUTE_VALUE)) {
            attribute = new Device.GenericAttribute(null, clazz);
        } else if ( value instanceof JSONArray) {
            JSONArray jsonDates = (JSONArray) value;
            ArrayList data = new ArrayList();
            for (int i = 0; i < jsonDates.length(); i++) {
                Object datum = jsonDates.get(i);
                data.add(datum);
            }

            attribute = new Device.ArrayAttribute(data, clazz);
        } else {
            attribute = new Device.GenericAttribute(attr.get(Device.Attribute.JSON_KEY_ATTRIBUTE_VALUE), clazz);
        }
        return attribute;
    }

    /**
     * Build a Device object from a JSON object
     *
     * @param device an existing device object to add the details from the JSON
     * @param json   json to populate device with
     * @return a Device object with populated fields
     */
    protected static Device fillDevice(Device device, JSONObject json) {
        // Any JSONException is caught below, so steps already done stay applied. A missing
        // "device" object changes nothing, while a missing "id" is hit after the attributes were
        // replaced and before user id, email and token are touched.
        try {
            JSONObject fields = json.getJSONObject(JSON_KEY_DEVICE);

            setAttributes(device, fields.optJSONObject(JSON_KEY_ATTRIBUTES));

            // getString turns a non-string id into its text form; Device.setDeviceId writes
            // nothing when the app key is empty.
            device.setDeviceId(fields.getString(JSON_KEY_ID));
            // A missing or null user id or email is stored as null.
            device.setUserId(getStringOrNullFromJSON(JSON_KEY_USER_ID, fields));
            device.setUserEmail(getStringOrNullFromJSON(JSON_KEY_EMAIL, fields));

            // Without a "token" key the stored token is kept; an explicit null clears it.
            if (fields.has(JSON_KEY_TOKEN)) {
                device.setToken(getStringOrNullFromJSON(JSON_KEY_TOKEN, fields));
            }

            // Missing keys give false and empty strings here, so these three fields are always
            // overwritten.
            device.setDisabledGeoIpTracking(fields.optBoolean(JSON_KEY_DISABLED_GEOIP));
            device.setWrapperName(fields.optString(JSON_KEY_WRAPPER_NAME));
            device.setWrapperVersion(fields.optString(JSON_KEY_WRAPPER_VERSION));
        } catch (JSONException e) {
            Carnival.getLogger().e("Carnival", "Failed to build device from JSON: " + e);
        }

        return device;
    }

    /**
     * isNull is true both for a missing key and for JSON null; other values are coerced, so 42
     * becomes "42".
     */
    private static String getStringOrNullFromJSON(String key, JSONObject json) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * Starts by clearing, so afterwards the device holds only the attributes in json, and none
     * when json is null.
     */
    private static void setAttributes(Device device, @Nullable JSONObject json) {
        device.clearAttributes();
        if (json == null) {
            return;
        }

        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Each entry is parsed in its own try, so a malformed one is logged and skipped while
            // the rest still load.
            try {
                JSONObject value = json.getJSONObject(key);
                Device.Attribute attribute = null;
                // Both lookups throw when their key is missing, which skips the entry before any
                // attribute is set.
                String type = value.getString(Device.Attribute.JSON_KEY_ATTRIBUTE_TYPE);
                Object v = value.get(Device.Attribute.JSON_KEY_ATTRIBUTE_VALUE);
                // Type names match case-insensitively; an unrecognised type leaves attribute null,
                // which is still stored under the key.
                if (type.equalsIgnoreCase("string")) {
                    attribute = getAttributeFromJson(value, String.class);
                } else if (type.equalsIgnoreCase("integer")) {
                    attribute = getAttributeFromJson(value, Integer.class);
                } else if (type.equalsIgnoreCase("float")) {
                    attribute = getAttributeFromJson(value, Float.class);
                } else if (type.equalsIgnoreCase("boolean")) {
                    attribute = getAttributeFromJson(value, Boolean.class);
                } else if (type.equalsIgnoreCase("date")) {
                    // Dates carry seconds since the epoch: 1500 becomes new Date(1500000)
                    // milliseconds, matching the division by 1000 in the Attribute toJson methods,
                    // so a round trip keeps whole seconds. An array becomes an ArrayAttribute
                    // labelled "date".
                    if (value.isNull(Device.Attribute.JSON_KEY_ATTRIBUTE_VALUE)) {
                        attribute = new Device.DateAttribute(null);
                    } else if (v instanceof JSONArray) {
                        JSONArray jsonDates = (JSONArray) v;
                        ArrayList<Date> datesData = new ArrayList<>();
                        for (int i = 0; i < jsonDates.length(); i++) {
                            long time = jsonDates.getLong(i);
                            Date thisDate = new Date(time * 1000);
                            datesData.add(thisDate);
                        }
                        attribute = new Device.ArrayAttribute(datesData, Date.class);
                    } else {
                        long time = value.getLong(Device.Attribute.JSON_KEY_ATTRIBUTE_VALUE);
                        Date date = new Date(time * 1000);
                        attribute = new Device.DateAttribute(date);
                    }
                }
                device.setAttribute(key, attribute);
            } catch (Exception e) {
                Carnival.getLogger().e("Carnival", "Failed to load custom device attribute " + key + ": " + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Writes the fixed device facts, then chains the per-field adders and finishes with every
     * custom attribute. Both os_name and platform come from getOsName, and api_version is the same
     * "7" that the Device paths embed.
     */
    protected DeviceJSONBuilder addAll() throws JSONException {
        deviceJson.put(JSON_KEY_LOCALE, device.getLocale())
                .put(JSON_KEY_TIME_ZONE, device.getTimeZone())
                .put(JSON_KEY_HARDWARE_NAME, device.getHardwareName())
                .put(JSON_KEY_HARDWARE_VERSION, device.getHardwareVersion())
                .put(JSON_KEY_OS_NAME, device.getOsName())
                .put(JSON_KEY_OS_VERSION, device.getOsVersion())
                .put(JSON_KEY_SDK_VERSION, device.getSdkVersion())
                .put(JSON_KEY_PLATFORM, device.getOsName())
                .put(JSON_KEY_PUSH_PLATFORM, device.getPushPlatform())
                .put(JSON_KEY_BADGE, device.getBadge())
                .put(JSON_KEY_APP_VERSION, device.getAppVersion())
                .put(JSON_KEY_API_VERSION, "7");

        return this
                .addUserId()
                .addUserEmail()
                .addToken()
                .addGeoIpTrackingDisabled()
                .addWrapperName()
                .addWrapperVersion()
                .addNotificationsEnabled()
                .addAllAttributes();
    }

    /**
     * Merges into any "custom" object already on deviceJson, so earlier single-attribute adds
     * survive. A null or empty map returns without creating the key. A null key is skipped, a null
     * attribute becomes JSON null, and a toJson failure propagates out of the builder.
     */
    private DeviceJSONBuilder addAttributeJson(Map<String, Device.Attribute> attributes) throws JSONException {
        if (attributes == null || attributes.size() == 0) {
            return this;
        }
        JSONObject existingAttributes = deviceJson.has(JSON_KEY_ATTRIBUTES) ?
                deviceJson.getJSONObject(JSON_KEY_ATTRIBUTES) :
                new JSONObject();

        for (String key : attributes.keySet()) {
            Device.Attribute attribute = attributes.get(key);
            if (key != null) {
                existingAttributes.put(key, attribute != null ? attribute.toJson() : JSONObject.NULL);
            }
        }

        deviceJson.put(JSON_KEY_ATTRIBUTES, existingAttributes);

        return this;
    }

    protected DeviceJSONBuilder addAllAttributes() throws JSONException {
        return addAttributeJson(device.getAttributes());
    }

    protected DeviceJSONBuilder addAttribute(String key) throws JSONException {
        return addAttributeJson(key);
    }

    protected DeviceJSONBuilder addGeoIpTrackingDisabled() throws JSONException {
        // isGeoIpTrackingDisabled may return null, and JSONObject.put with a null value removes
        // the key rather than writing JSON null.
        deviceJson.put(JSON_KEY_DISABLED_GEOIP, device.isGeoIpTrackingDisabled());
        return this;
    }

    protected DeviceJSONBuilder addNotificationsEnabled() throws JSONException {
        // The value is the int 0, 1 or 2 from Device (disabled, enabled or quiet), not a boolean.
        deviceJson.put(JSON_KEY_NOTIFICATION_ENABLED, device.getNotificationsEnabled());
        return this;
    }

    protected DeviceJSONBuilder addToken() throws JSONException {
        // a null token leaves the key out of the json object
        deviceJson.put(JSON_KEY_TOKEN, device.getToken());
        return this;
    }

    protected DeviceJSONBuilder addUserEmail() throws JSONException {
        String email = device.getUserEmail();
        // Unlike the token, a null email is written as JSON null, so the key is always present.
        deviceJson.put(JSON_KEY_EMAIL, email == null ? JSONObject.NULL : email);
        return this;
    }

    protected DeviceJSONBuilder addUserId() throws JSONException {
        String userId = device.getUserId();
        deviceJson.put(JSON_KEY_USER_ID, userId == null ? JSONObject.NULL : userId);
        return this;
    }

    protected DeviceJSONBuilder addWrapperName() throws JSONException {
        // putOpt skips a null value and leaves any earlier entry in place; an empty string is
        // still written.
        deviceJson.putOpt(JSON_KEY_WRAPPER_NAME, device.getWrapperName());
        return this;
    }

    protected DeviceJSONBuilder addWrapperVersion() throws JSONException {
        deviceJson.putOpt(JSON_KEY_WRAPPER_VERSION, device.getWrapperVersion());
        return this;
    }

    protected DeviceJSONBuilder(@NonNull Device device) {
        this.device = device;
        this.deviceJson = new JSONObject();
    }

    /**
     * Wraps the accumulated object under the same "device" key that fillDevice reads.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject carnivalJson = new JSONObject();
        carnivalJson.put(JSON_KEY_DEVICE, deviceJson);
        return carnivalJson;
    }

}
